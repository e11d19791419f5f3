/*
 * Renders and refreshes widgets that show only the current week number, driven by widget
 * broadcasts and by its own after-midnight alarm. onReceive sends update broadcasts to
 * updateWidgets, which loads each widget's stored settings, builds RemoteViews through buildViews,
 * posts them via AppWidgetManager and then arms the next alarm with scheduleMidnightUpdate. That
 * alarm's broadcast returns to onReceive and refreshes every instance, repeating nightly while
 * instances exist. Deletion drops a widget's stored preferences, and pushUpdate saves new settings
 * and redraws one widget immediately.
 */
package se.tg3.dagsalmanackan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.RemoteViews;

import java.util.Calendar;

public class WeekNoWidgetProvider extends BroadcastReceiver
{
	/**
	 * Looks up every instance of this provider; with none left it neither redraws nor re-arms the
	 * alarm, ending the nightly chain.
	 */
	private void updateAllWidgets(Context context)
	{
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		ComponentName thisWidget = new ComponentName(context, WeekNoWidgetProvider.class);
		int[] appWidgetIds = widgetManager.getAppWidgetIds(thisWidget);
		if (appWidgetIds.length != 0)
			updateWidgets(context, widgetManager, appWidgetIds);
	}

	/**
	 * Removes stored preferences only; a pending midnight alarm still fires and finds fewer
	 * widgets.
	 */
	private void deleteWidgets(Context context, int[] widgetIds)
	{
		for (int widgetId : widgetIds)
			CalendarRenderer.deleteWidgetPreferences(context, widgetId);
	}

	/**
	 * The first added instance arms the alarm without waiting for an update broadcast.
	 */
	private void onWidgetEnabled(Context context)
	{
		scheduleMidnightUpdate(context);
	}

	private void updateWidgets(Context context, AppWidgetManager manager, int[] widgetIds)
	{
		boolean updated = false;
		for (int widgetId : widgetIds) {
			CalendarSettings settings = CalendarRenderer.loadWidgetSettings(context, widgetId);
			RemoteViews views = buildViews(context, widgetId, settings);
			manager.updateAppWidget(widgetId, views);
			updated = true;
		}

		// An empty id array leaves updated false, so no alarm is scheduled.
		if (updated)
			scheduleMidnightUpdate(context);
	}

	/**
	 * Returns a new view tree that becomes visible only when the caller hands it to
	 * AppWidgetManager; the text comes from the current date and the colors from either the custom
	 * scheme or the theme arrays.
	 */
	private static RemoteViews buildViews(Context context, int widgetId,
	                              CalendarSettings settings)
	{
		RemoteViews views = new RemoteViews(context.getPackageName(),
		                                    R.layout.week_no_layout);

		int textColor;
		if (settings.customSchemeShown) {
			// With the root background cleared, the gradient bitmap alone forms the background.
			views.setInt(R.id.week_no_layout_root, "setBackgroundResource", 0);
			// The OR sets the top byte to ff, so a stored 0x204080 is drawn as opaque 0xff204080.
			textColor = 0xff000000 | settings.weekNumberColor;

			Bitmap bitmap = CalendarRenderer.createGradientBitmap(
					settings.gradientColor1, settings.gradientColor2,
					settings.direction, settings.alpha);
			views.setImageViewBitmap(R.id.week_no_background, bitmap);
		}
		else {
			// Clearing the bitmap leaves the theme's rounded drawable as the background.
			views.setImageViewBitmap(R.id.week_no_background, null);
			// settings.colorScheme must be a valid index into the theme arrays.
			textColor = 0xff000000 | CalendarRenderer.colorsPrimary[settings.colorScheme];
			views.setInt(R.id.week_no_layout_root, "setBackgroundResource",
					CalendarRenderer.roundedRectDrawables[settings.colorScheme]);
		}

		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 turns December's 11 into 12.
		int month = now.get(Calendar.MONTH) + 1;
		int day = now.get(Calendar.DAY_OF_MONTH);

		// Week 1 gives "v 1" and week 52 gives "v 52".
		String weekNo = "v " + WeekNumbers.weekNumber(year, month, day);

		views.setTextViewText(R.id.week_no, weekNo);
		views.setTextColor(R.id.week_no, textColor);
		views.setTextViewTextSize(R.id.week_no, TypedValue.COMPLEX_UNIT_SP,
		                          settings.textSize);

		/* On click, launch configuration activity. */
		Intent it = new Intent(context, ConfigInstalledWidget.class);
		// The widget id in the action keeps each widget's Intent distinct, so under the shared
		// request code 0 each widget gets its own PendingIntent.
		it.setAction("se.tg3.dagsalmanackan.config.week_no." + widgetId);

		PendingIntent pi = PendingIntent.getActivity(context, 0, it,
				CalendarRenderer.pendingIntentFlags);
		views.setOnClickPendingIntent(R.id.week_no, pi);

		return views;
	}

	/**
	 * Stores the settings before redrawing, so the next midnight refresh reloads exactly these
	 * values, then re-arms the alarm.
	 */
	static void pushUpdate(Context context, int widgetId,
	                              CalendarSettings settings)
	{
		CalendarRenderer.saveWidgetSettings(context, widgetId, settings);

		RemoteViews views = buildViews(context, widgetId, settings);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(widgetId, views);

		scheduleMidnightUpdate(context);
	}

	private static void scheduleMidnightUpdate(Context context)
	{
		/* Schedule update a few seconds after midnight. */
		Intent it = new Intent(context, WeekNoWidgetProvider.class);
		it.setAction("se.tg3.dagsalmanackan.week_no.after_midnight");
		// Its request code 1017 and its action differ from the day-calendar provider's, and
		// because each call builds a matching PendingIntent, AlarmManager.set replaces this
		// provider's previous alarm instead of adding another.
		PendingIntent pi = PendingIntent.getBroadcast(context, 1017, it,
				CalendarRenderer.pendingIntentFlags);
		// Setting 00:00:03 today and adding one day targets the next night: called at 18:40 on 31
		// December, it fires at 00:00:03 on 1 January.
		Calendar when = Calendar.getInstance();
		when.set(Calendar.HOUR_OF_DAY, 0);
		when.set(Calendar.MINUTE, 0);
		when.set(Calendar.SECOND, 3);
		when.set(Calendar.MILLISECOND, 0);
		when.add(Calendar.DAY_OF_MONTH, 1);
		AlarmManager manager = (AlarmManager) context.getSystemService(
				Context.ALARM_SERVICE);
		// RTC does not wake the device; a sleeping device gets the broadcast when it next wakes.
		manager.set(AlarmManager.RTC, when.getTimeInMillis(), pi);
	}

	@Override
	public void onReceive(Context context, Intent it)
	{
		final String action = it.getAction();
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			Bundle extras = it.getExtras();
			if (extras != null) {
				int[] appWidgetIds = extras.getIntArray(
						AppWidgetManager.EXTRA_APPWIDGET_IDS);
				// No id array, or an empty one, means no redraw and no alarm.
				if (appWidgetIds != null && appWidgetIds.length > 0) {
					AppWidgetManager appWidgetManager =
							AppWidgetManager.getInstance(context);
					updateWidgets(context, appWidgetManager, appWidgetIds);
				}
			}
		}
		else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			Bundle extras = it.getExtras();
			// Checking containsKey first stops getInt's default 0 from being used as a widget id.
			if (extras != null &&
					extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
				int appWidgetId = extras.getInt(
						AppWidgetManager.EXTRA_APPWIDGET_ID);
				deleteWidgets(context, new int[] { appWidgetId });
			}
		}
		else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
			onWidgetEnabled(context);
		}
		else if ("se.tg3.dagsalmanackan.week_no.after_midnight".equals(action)) {
			// The provider's own alarm: refreshing all instances schedules the following night's
			// alarm too.
			updateAllWidgets(context);
		}
	}
}
