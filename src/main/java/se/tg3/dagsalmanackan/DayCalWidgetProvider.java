/*
 * Renders and refreshes home-screen widgets that show today's date, the weekday with week number,
 * and the day's name, driven by widget broadcasts and by its own after-midnight alarm. onReceive
 * routes update broadcasts to updateWidgets, which loads each widget's stored settings, builds
 * RemoteViews with buildViews and hands them to AppWidgetManager. Deletion removes a widget's
 * stored preferences. Every rebuild ends with scheduleMidnightUpdate arming a one-shot alarm whose
 * broadcast returns to onReceive and runs updateAllWidgets, so the refresh repeats nightly while
 * instances exist. pushUpdate lets other code save new settings and redraw one widget at once.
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

public class DayCalWidgetProvider extends BroadcastReceiver
{
	/**
	 * Asks the manager for every instance of this provider; when none remain, nothing is redrawn
	 * and no new alarm is set, so the nightly chain stops there.
	 */
	private void updateAllWidgets(Context context)
	{
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		ComponentName thisWidget = new ComponentName(context, DayCalWidgetProvider.class);
		int[] appWidgetIds = widgetManager.getAppWidgetIds(thisWidget);
		if (appWidgetIds.length != 0)
			updateWidgets(context, widgetManager, appWidgetIds);
	}

	/**
	 * Only the stored preferences are removed; an already armed midnight alarm stays set and
	 * simply finds fewer widgets when it fires.
	 */
	private void deleteWidgets(Context context, int[] widgetIds)
	{
		for (int widgetId : widgetIds)
			CalendarRenderer.deleteWidgetPreferences(context, widgetId);
	}

	/**
	 * Arms the first alarm as soon as the first instance is added, without waiting for an update
	 * broadcast.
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

		// updated is true only when the id array was non-empty, so an empty array schedules no
		// alarm.
		if (updated)
			scheduleMidnightUpdate(context);
	}

	/**
	 * Builds a fresh view tree on each call, which appears only once the caller passes it to
	 * AppWidgetManager. Colors come either from the custom scheme (gradient bitmap plus stored
	 * colors) or from the theme arrays indexed by colorScheme, and all text is computed from the
	 * current clock.
	 */
	private static RemoteViews buildViews(Context context, int widgetId,
	                              CalendarSettings settings)
	{
		RemoteViews views = new RemoteViews(context.getPackageName(),
		                                    R.layout.day_cal_layout);

		int textColor, detailsColor;
		if (settings.customSchemeShown) {
			// Clearing the root's background resource leaves the gradient bitmap as the widget's
			// only background.
			views.setInt(R.id.day_cal_layout_root, "setBackgroundResource", 0);
			// OR-ing with 0xff000000 forces full opacity: a stored 0x336699 becomes 0xff336699
			// whatever its top byte held.
			textColor = 0xff000000 | settings.weekdayColor;
			detailsColor = 0xff000000 | settings.sundayColor;

			Bitmap bitmap = CalendarRenderer.createGradientBitmap(
					settings.gradientColor1, settings.gradientColor2,
					settings.direction, settings.alpha);
			views.setImageViewBitmap(R.id.day_cal_background, bitmap);
		}
		else {
			// A null bitmap clears any gradient image, so only the theme drawable set below forms
			// the background.
			views.setImageViewBitmap(R.id.day_cal_background, null);
			// settings.colorScheme indexes the theme arrays and must be within their length.
			textColor = 0xff000000 | CalendarRenderer.colorsPrimary[settings.colorScheme];
			detailsColor = 0xff000000 | CalendarRenderer.colorsSecondary[settings.colorScheme];
			views.setInt(R.id.day_cal_layout_root, "setBackgroundResource",
					CalendarRenderer.roundedRectDrawables[settings.colorScheme]);
		}

		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so March gives 2 and month becomes 3.
		int month = now.get(Calendar.MONTH) + 1;
		int day = now.get(Calendar.DAY_OF_MONTH);
		// Must be 1..7, since it indexes weekdayNames[dayWeek - 1].
		int dayWeek = CalendarRenderer.getMondayBasedWeekday(now);

		/* Ordinary days (no holiday, not the 7th weekday) use the normal text
		 * color for the date lines. */
		String holiday = SwedishHolidays.holidayName(year, month, day, dayWeek);
		// Example: weekday 4 with no holiday uses textColor on both date lines, while weekday 7 or
		// any named holiday keeps detailsColor, which is sundayColor or the secondary theme color.
		if (holiday.isEmpty() && dayWeek != 7)
			detailsColor = textColor;

		String date = CalendarRenderer.formatDate(settings.dateFormat, year, month, day);
		// For weekday 3 in week 10 this yields weekdayNames[2] followed by ", v 10".
		String dayAndWeek = CalendarRenderer.weekdayNames[dayWeek - 1] + ", v " +
		                    WeekNumbers.weekNumber(year, month, day);
		String nameDay = NameDays.nameOf(month, day);

		views.setTextViewText(R.id.day_cal_date, date);
		views.setInt(R.id.day_cal_date, "setTextColor", detailsColor);
		views.setTextViewTextSize(R.id.day_cal_date, TypedValue.COMPLEX_UNIT_SP,
		                          settings.textSize);

		views.setTextViewText(R.id.day_cal_day_and_week_no, dayAndWeek);
		views.setInt(R.id.day_cal_day_and_week_no, "setTextColor", detailsColor);
		views.setTextViewTextSize(R.id.day_cal_day_and_week_no,
		                          TypedValue.COMPLEX_UNIT_SP, settings.textSize);

		views.setTextViewText(R.id.day_cal_nameday, nameDay);
		// The name-day line always uses textColor, whatever the holiday rule chose for the date
		// lines.
		views.setInt(R.id.day_cal_nameday, "setTextColor", textColor);
		views.setTextViewTextSize(R.id.day_cal_nameday,
		                          TypedValue.COMPLEX_UNIT_SP, settings.textSize);

		/* On click, launch configuration activity. */
		Intent it = new Intent(context, ConfigInstalledWidget.class);
		// Putting the widget id into the action makes each widget's Intent differ under
		// Intent.filterEquals, so with the shared request code 0 every widget still gets its own
		// PendingIntent.
		it.setAction("se.tg3.dagsalmanackan.config.day_cal." + widgetId);

		PendingIntent pi = PendingIntent.getActivity(context, 0, it,
				CalendarRenderer.pendingIntentFlags);
		// Only the date view receives the click intent here.
		views.setOnClickPendingIntent(R.id.day_cal_date, pi);

		return views;
	}

	/**
	 * Saves the settings first, then redraws this one widget from the same settings and re-arms
	 * the alarm, so the next midnight refresh reads back the values stored here.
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

	/**
	 * Setting today to 00:00:03 and adding one day gives the next night's 00:00:03: at 22:15 on 5
	 * March the alarm fires at 00:00:03 on 6 March, and at 00:00:01 on 6 March it targets 7 March.
	 */
	private static void scheduleMidnightUpdate(Context context)
	{
		/* Schedule update a few seconds after midnight. */
		Intent it = new Intent(context, DayCalWidgetProvider.class);
		it.setAction("se.tg3.dagsalmanackan.day_cal.after_midnight");
		// The component, action and request code stay the same on every call, so AlarmManager.set
		// replaces the earlier alarm for this matching PendingIntent and only one refresh stays
		// pending.
		PendingIntent pi = PendingIntent.getBroadcast(context, 1018, it,
				CalendarRenderer.pendingIntentFlags);
		Calendar when = Calendar.getInstance();
		when.set(Calendar.HOUR_OF_DAY, 0);
		when.set(Calendar.MINUTE, 0);
		when.set(Calendar.SECOND, 3);
		when.set(Calendar.MILLISECOND, 0);
		when.add(Calendar.DAY_OF_MONTH, 1);
		AlarmManager manager = (AlarmManager) context.getSystemService(
				Context.ALARM_SERVICE);
		// RTC does not wake the device; if it is asleep at that time, the broadcast is delivered
		// when it next wakes.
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
				// An update broadcast with no id array, or an empty one, redraws nothing and arms
				// no alarm.
				if (appWidgetIds != null && appWidgetIds.length > 0) {
					AppWidgetManager appWidgetManager =
							AppWidgetManager.getInstance(context);
					updateWidgets(context, appWidgetManager, appWidgetIds);
				}
			}
		}
		else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			Bundle extras = it.getExtras();
			// The containsKey check keeps getInt's default of 0 from being treated as a real
			// widget id.
			if (extras != null  && extras.containsKey(
				AppWidgetManager.EXTRA_APPWIDGET_ID)
						) {
				int appWidgetId = extras.getInt(
						AppWidgetManager.EXTRA_APPWIDGET_ID);
				deleteWidgets(context, new int[] { appWidgetId });
			}
		}
		else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
			onWidgetEnabled(context);
		}
		else if ("se.tg3.dagsalmanackan.day_cal.after_midnight".equals(action)) {
			// The provider's own alarm: refreshing every instance also schedules the following
			// night's alarm.
			updateAllWidgets(context);
		}
	}
}
