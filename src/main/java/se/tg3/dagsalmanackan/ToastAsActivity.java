/*
 * Shows up to three colored text lines from intent extras in a transparent window styled like a
 * widget, then closes itself. onCreate binds each line through bindLine, finishes at once when
 * none has text, and picks the background from the settings stored for the widget_id extra. A tap
 * on the root, the background or any line finishes the activity, and onResume posts autoDismiss to
 * close it after 3.5 seconds, which onPause cancels.
 */
package se.tg3.dagsalmanackan;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ToastAsActivity extends AppCompatActivity
{
	/**
	 * Created in onResume and read in onPause; it is null until the first resume.
	 */
	private Handler handler;
	private final Runnable autoDismiss = this::finish;

	private void onRootClick(View v)
	{
		finish();
	}

	private void onBackgroundClick(View v)
	{
		finish();
	}

	private void onLine1Click(View v)
	{
		finish();
	}

	private void onLine2Click(View v)
	{
		finish();
	}

	private void onLine3Click(View v)
	{
		finish();
	}

	/**
	 * Null or empty text hides the view with GONE so it takes no space; the result tells whether
	 * the line is visible.
	 */
	private boolean bindLine(TextView view, String text, int color)
	{
		if (text == null || text.isEmpty()) {
			view.setVisibility(View.GONE);
			return false;
		}
		else {
			view.setText(text);
			view.setTextColor(color);
			view.setVisibility(View.VISIBLE);
			return true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		/* Transparent window background. */
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.toast_layout);

		View root = findViewById(R.id.toast_layout_root);
		ImageView background = findViewById(
				R.id.toast_layout_background);
		TextView line1 = findViewById(R.id.toast_line_1);
		TextView line2 = findViewById(R.id.toast_line_2);
		TextView line3 = findViewById(R.id.toast_line_3);

		Intent it = getIntent();

		String line1Text = it.getStringExtra("toast_1");
		// A missing color extra yields 0, fully transparent black.
		int line1Color = it.getIntExtra("toast_color_1", 0);

		String line2Text = it.getStringExtra("toast_2");
		int line2Color = it.getIntExtra("toast_color_2", 0);

		String line3Text = it.getStringExtra("toast_3");
		int line3Color = it.getIntExtra("toast_color_3", 0);

		boolean shownAny = bindLine(line1, line1Text, line1Color);
		shownAny |= bindLine(line2, line2Text, line2Color);
		shownAny |= bindLine(line3, line3Text, line3Color);

		// finish() only requests closing; the rest of onCreate still runs.
		if (!shownAny)
			finish();

		root.setOnClickListener(v -> onRootClick(v));
		background.setOnClickListener(v -> onBackgroundClick(v));
		line1.setOnClickListener(v -> onLine1Click(v));
		line2.setOnClickListener(v -> onLine2Click(v));
		line3.setOnClickListener(v -> onLine3Click(v));

		final int widgetId = it.getIntExtra("widget_id",
		                                     AppWidgetManager.INVALID_APPWIDGET_ID);
		CalendarSettings settings = CalendarRenderer.loadWidgetSettings(this, widgetId);

		if (settings.customSchemeShown) {
			root.setBackgroundResource(0);

			float r;
			// API 31 and later use the system widget inner radius; older releases use 8dp
			// converted to pixels, e.g. 22 px at density 2.75.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
				r = getResources().getDimension(
							android.R.dimen.system_app_widget_inner_radius);
			else
				r = 8.0f * getResources().getDisplayMetrics().density;

			Drawable transparentRounded = CalendarRenderer.createGradientDrawable(
					settings.gradientColor1, settings.gradientColor2,
					settings.direction, settings.alpha, r);
			background.setImageDrawable(transparentRounded);
		}
		else {
			// With the image cleared, the theme's rounded drawable on the root is the only
			// background.
			background.setImageDrawable(null);
			root.setBackgroundResource(CalendarRenderer.roundedRectDrawables[settings.colorScheme]);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Removing the callback stops the timer from finishing the activity while it is paused.
		if (handler != null)
			handler.removeCallbacks(autoDismiss);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		handler = new Handler(Looper.getMainLooper());
		// Posting again on each resume restarts the full 3500 ms countdown after every return to
		// the foreground.
		handler.postDelayed(autoDismiss, 3500);
	}
}
