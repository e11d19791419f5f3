/*
 * Activity that shows the app title with its version and, on every resume, a news dialog until the
 * user chooses "don't show again". That choice is stored as saved_version in the common_prefs
 * preferences, and showNewsDialog returns early once it equals "3.0". onPause dismisses any open
 * dialog and finishes the activity, so each return to the app starts again from onCreate.
 */
package se.tg3.dagsalmanackan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class Main extends AppCompatActivity
{
	/**
	 * Kept so onPause can dismiss the dialog; it stays null when the dialog was skipped.
	 */
	private AlertDialog newsDialog;

	private void onDontShowClicked(SharedPreferences preferences,
	                               DialogInterface di, int which)
	{
		saveVersion(preferences);
	}

	private void saveVersion(SharedPreferences preferences)
	{
		// This literal must match the one compared in showNewsDialog, or the dialog returns after
		// the user turned it off.
		final String version = "3.0";
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("saved_version", version);
		editor.apply();
	}

	private void showNewsDialog()
	{
		SharedPreferences preferences = this.getSharedPreferences(
				"common_prefs", Context.MODE_PRIVATE);

		// A missing key reads as the empty string, which never equals "3.0", so a first run shows
		// the dialog.
		String savedVersion = preferences.getString("saved_version", "");
		if (savedVersion.equals("3.0"))
			return;

		// The null positive listener makes OK just close the dialog; the neutral button also
		// closes it, after storing the version.
		newsDialog = new AlertDialog.Builder(this)

				.setIcon(R.drawable.info)

				.setTitle(R.string.news_title)

				.setMessage(R.string.news)

				.setPositiveButton(android.R.string.ok, null)

				.setNeutralButton(R.string.dont_show_again, (d, which) ->
				                  onDontShowClicked(preferences, d, which))

				.create();

		newsDialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_layout);

		String title = getString(R.string.app_name) + " v3.0";
		((TextView) findViewById(R.id.main_title)).setText(title);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		if (newsDialog != null)
			newsDialog.dismiss();

		// Finishing here removes the activity whenever it leaves the foreground.
		finish();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		showNewsDialog();
	}
}
