package se.tg3.dagsalmanackan;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Restyles one placed widget. The widget's tap names it in the action:
 * "se.tg3.dagsalmanackan.config.day_cal.<id>" or "se.tg3.dagsalmanackan.config.week_no.<id>".
 */
public class ConfigInstalledWidget extends AppCompatActivity
{
	private void onSettingsChanged(int widgetId, boolean weekNo, CalendarSettings settings)
	{
		// pushUpdate saves the settings before it redraws the widget.
		if (weekNo)
			WeekNoWidgetProvider.pushUpdate(this, widgetId, settings);
		else
			DayCalWidgetProvider.pushUpdate(this, widgetId, settings);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String action = getIntent().getAction();
		final boolean weekNo = action.startsWith("se.tg3.dagsalmanackan.config.week_no.");
		final int widgetId = Integer.parseInt(action.substring(action.lastIndexOf('.') + 1));
		CalendarSettings settings = CalendarRenderer.loadWidgetSettings(this, widgetId);

		setContentView(R.layout.calendar_style_editor);

		new CalendarStyleEditor(this, settings,
				weekNo ? CalendarRenderer.weekNoSections : CalendarRenderer.dayCalSections,
				() -> onSettingsChanged(widgetId, weekNo, settings)).bindViews();
	}
}
