/*
 * Robolectric tests that drive the day-calendar and week-number widget providers through their
 * broadcasts and check what they draw, which alarm they schedule, which settings files survive
 * deletion and what a tap starts. A widget is placed by binding its id to the provider class in
 * the shadow AppWidgetManager and sending the launcher's update broadcast; the pushed views are
 * then read back as a View. Settings are loaded, changed and saved per widget id before placing,
 * so the provider reads them during that update. Several tests end by checking the after-midnight
 * alarm that the provider has scheduled.
 */
package se.tg3.dagsalmanackan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.IsoFields;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Places a widget and sends it the update that the launcher sends. */
    static View place(BroadcastReceiver provider, int id) {
        // Binding the id to the provider's component lets the shadow manager keep the views the
        // provider pushes for that id, which drawn reads back.
        shadowOf(AppWidgetManager.getInstance(context())).bindAppWidgetId(id, new ComponentName(context(), provider.getClass()));
        provider.onReceive(context(), new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        return drawn(id);
    }

    static View drawn(int id) {
        return shadowOf(AppWidgetManager.getInstance(context())).getViewFor(id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int textColor(View root, int id) {
        return ((TextView) root.findViewById(id)).getCurrentTextColor();
    }

    /** The solid colour of a preset scheme's rounded rectangle. */
    static int schemeColor(int scheme) {
        // Reads the solid colour of the preset's own drawable resource, so tests compare against
        // the resource rather than a hard-coded number.
        return ((GradientDrawable) context().getDrawable(CalendarRenderer.roundedRectDrawables[scheme]))
                .getColor().getDefaultColor();
    }

    static int backgroundColor(View root) {
        return ((GradientDrawable) root.getBackground()).getColor().getDefaultColor();
    }

    static Bitmap gradient(View root, int id) {
        return ((BitmapDrawable) ((ImageView) root.findViewById(id)).getDrawable()).getBitmap();
    }

    static boolean hasSettings(int id) {
        // Each widget's settings live in shared_prefs/widget<id>.xml next to the files directory,
        // so id 2 maps to widget2.xml; the file's existence shows whether settings are still kept.
        return new File(context().getFilesDir().getParent(), "shared_prefs/widget" + id + ".xml").exists();
    }

    /** The intent that the after-midnight alarm will send. */
    static Intent assertAlarmTomorrow(String action) {
        // Only the next scheduled alarm is checked, so the most recently armed provider alarm must
        // be the earliest one.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context().getSystemService(
                Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(action, intent.getAction());
        // The expected trigger is three seconds after the coming local midnight, converted to
        // epoch milliseconds in the default zone.
        LocalDateTime expected = LocalDate.now().plusDays(1).atTime(0, 0, 3);
        assertEquals(expected.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), alarm.getTriggerAtMs());
        return intent;
    }

    @Test
    public void dayWidgetDrawsTodayFromItsOwnSettings() {
        // Loading first keeps every field not set below at its stored or default value. Format 6
        // is expected to give zero-padded year-month-day.
        CalendarSettings settings = CalendarRenderer.loadWidgetSettings(context(), 4);
        settings.dateFormat = 6;
        settings.colorScheme = 0;
        CalendarRenderer.saveWidgetSettings(context(), 4, settings);

        View root = place(new DayCalWidgetProvider(), 4);

        LocalDate today = LocalDate.now();
        assertEquals(String.format("%d-%02d-%02d", today.getYear(), today.getMonthValue(), today.getDayOfMonth()),
                text(root, R.id.day_cal_date));
        // weekdayNames is indexed by the ISO day-of-week minus one, so Monday (1) reads index 0.
        assertEquals(CalendarRenderer.weekdayNames[today.getDayOfWeek().getValue() - 1] + ", v "
                + today.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR), text(root, R.id.day_cal_day_and_week_no));
        assertEquals(NameDays.nameOf(today.getMonthValue(), today.getDayOfMonth()), text(root, R.id.day_cal_nameday));

        // A red day is a Sunday or a day for which holidayName returns a non-empty name.
        boolean redDay = today.getDayOfWeek() == DayOfWeek.SUNDAY || !SwedishHolidays.holidayName(
                today.getYear(), today.getMonthValue(), today.getDayOfMonth(), today.getDayOfWeek().getValue()).isEmpty();
        // The colour arrays hold RGB without alpha, so 0xff000000 is ORed in to match the opaque
        // colour the TextView reports.
        int dateColor = 0xff000000 | (redDay ? CalendarRenderer.colorsSecondary[0] : CalendarRenderer.colorsPrimary[0]);
        assertEquals(dateColor, textColor(root, R.id.day_cal_date));
        assertEquals(dateColor, textColor(root, R.id.day_cal_day_and_week_no));
        assertEquals(0xff000000 | CalendarRenderer.colorsPrimary[0], textColor(root, R.id.day_cal_nameday));
        assertEquals(schemeColor(0), backgroundColor(root));
        // With a preset scheme the background image view holds no bitmap, so gradient returns
        // null.
        assertNull(gradient(root, R.id.day_cal_background));

        assertAlarmTomorrow("se.tg3.dagsalmanackan.day_cal.after_midnight");
    }

    @Test
    public void customGradientReplacesThePresetBackground() {
        CalendarSettings settings = CalendarRenderer.loadWidgetSettings(context(), 5);
        settings.customSchemeShown = true;
        settings.weekdayColor = 0x123456;
        settings.weekNumberColor = 0x654321;
        CalendarRenderer.saveWidgetSettings(context(), 5, settings);
        // Saving the same settings under id 6 makes the week widget use the custom scheme as well.
        CalendarRenderer.saveWidgetSettings(context(), 6, settings);

        View day = place(new DayCalWidgetProvider(), 5);
        // A custom scheme clears the root background and draws a bitmap into the image view
        // instead.
        assertNull(day.getBackground());
        assertNotNull(gradient(day, R.id.day_cal_background));
        // weekdayColor 0x123456 shows up opaque on the name-day text, as 0xff123456.
        assertEquals(0xff123456, textColor(day, R.id.day_cal_nameday));

        View week = place(new WeekNoWidgetProvider(), 6);
        assertNull(week.getBackground());
        assertNotNull(gradient(week, R.id.week_no_background));
        assertEquals(0xff654321, textColor(week, R.id.week_no));
    }

    @Test
    public void weekWidgetDrawsTheIsoWeek() {
        // No settings are saved for id 8, so the widget draws with its defaults.
        View root = place(new WeekNoWidgetProvider(), 8);

        assertEquals("v " + LocalDate.now().get(IsoFields.WEEK_OF_WEEK_BASED_YEAR), text(root, R.id.week_no));
        // The default scheme is 23.
        assertEquals(schemeColor(23), backgroundColor(root));
        assertEquals(0xff000000 | CalendarRenderer.colorsPrimary[23], textColor(root, R.id.week_no));
        assertAlarmTomorrow("se.tg3.dagsalmanackan.week_no.after_midnight");
    }

    @Test
    public void afterMidnightRedrawsEveryPlacedWidget() {
        DayCalWidgetProvider provider = new DayCalWidgetProvider();
        place(provider, 1);
        place(provider, 2);
        // The scheme is changed after both widgets are placed, so only the redraw can show it: id
        // 1 keeps scheme 23 and id 2 must switch to scheme 3.
        CalendarSettings settings = CalendarRenderer.loadWidgetSettings(context(), 2);
        settings.colorScheme = 3;
        CalendarRenderer.saveWidgetSettings(context(), 2, settings);

        // Handing the alarm's saved intent back to the provider stands in for the alarm firing.
        provider.onReceive(context(), assertAlarmTomorrow("se.tg3.dagsalmanackan.day_cal.after_midnight"));

        assertEquals(schemeColor(23), backgroundColor(drawn(1)));
        assertEquals(schemeColor(3), backgroundColor(drawn(2)));
    }

    @Test
    public void enabledArmsTheAlarm() {
        // The enabled broadcast alone, with no widget placed, must arm the alarm.
        new WeekNoWidgetProvider().onReceive(context(), new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        assertAlarmTomorrow("se.tg3.dagsalmanackan.week_no.after_midnight");
    }

    @Test
    public void deletedForgetsOnlyThatWidgetsSettings() {
        // Saving the loaded settings for ids 1 and 2 creates both settings files.
        for (int id = 1; id <= 2; id++)
            CalendarRenderer.saveWidgetSettings(context(), id, CalendarRenderer.loadWidgetSettings(context(), id));

        // A delete broadcast without an id extra must leave every settings file in place.
        new DayCalWidgetProvider().onReceive(context(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED));
        assertTrue(hasSettings(1));

        new DayCalWidgetProvider().onReceive(context(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
        assertFalse(hasSettings(1));
        assertTrue(hasSettings(2));

        // The week provider removes settings by id from the same file naming, even for a file
        // saved before any widget was placed.
        new WeekNoWidgetProvider().onReceive(context(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 2));
        assertFalse(hasSettings(2));
    }

    @Test
    public void tapOpensTheStyleEditorForThatWidget() {
        // performClick fires the pending intent the provider set on the date text, which
        // Robolectric records as a started activity.
        place(new DayCalWidgetProvider(), 12).findViewById(R.id.day_cal_date).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConfigInstalledWidget.class.getName(), started.getComponent().getClassName());
        // The action carries the widget kind and id, so widget 12 of the day calendar yields
        // config.day_cal.12.
        assertEquals("se.tg3.dagsalmanackan.config.day_cal.12", started.getAction());

        place(new WeekNoWidgetProvider(), 13).findViewById(R.id.week_no).performClick();
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("se.tg3.dagsalmanackan.config.week_no.13", started.getAction());
    }
}
