/*
 * Tests CalendarRenderer's pure helpers: date and month text for each format, month stepping,
 * Monday-based weekdays and same-day checks. It also covers the gradient builders and the
 * per-widget settings store, run under Robolectric so drawables, bitmaps and shared preferences
 * are real. Expectations for the current year are built from thisYear, so they hold in any year.
 */
package se.tg3.dagsalmanackan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static se.tg3.dagsalmanackan.WidgetsTest.context;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarRendererTest {

    /**
     * Formats 1, 3 and 5 drop the year when it equals this value, while the 2005 rows keep it.
     */
    private static final int thisYear = Calendar.getInstance().get(Calendar.YEAR);

    @Test
    public void dateFormatsLeaveOutOnlyTheCurrentYear() {
        // The index is the format number 0..7. In 2005 every format keeps the year, and the pairs
        // 0/1, 2/3 and 4/5 give the same text.
        String[] past = {"7 mar 2005", "7 mar 2005", "7 mars 2005", "7 mars 2005", "7/3 2005", "7/3 2005", "2005-03-07", "050307"};
        for (int format = 0; format < past.length; format++)
            assertEquals(past[format], CalendarRenderer.formatDate(format, 2005, 3, 7));
        assertEquals("7 mar", CalendarRenderer.formatDate(1, thisYear, 3, 7));
        // Format 2 keeps the current year, while its twin 3 drops it.
        assertEquals("7 mars " + thisYear, CalendarRenderer.formatDate(2, thisYear, 3, 7));
        assertEquals("7 mars", CalendarRenderer.formatDate(3, thisYear, 3, 7));
        assertEquals("7/3", CalendarRenderer.formatDate(5, thisYear, 3, 7));
        // A format outside 0..7 gives the same text as formats 0 and 1.
        assertEquals("7 dec 2005", CalendarRenderer.formatDate(99, 2005, 12, 7));
    }

    @Test
    public void monthNamesAndMonthSteps() {
        // Here the month name is capitalised, unlike in formatDate, and formats 6 and 7 give the
        // numeric forms yyyy-MM and yyMM.
        String[] past = {"Mar 2005", "Mar 2005", "Mars 2005", "Mars 2005", "Mar 2005", "Mar 2005", "2005-03", "0503"};
        for (int format = 0; format < past.length; format++)
            assertEquals(past[format], CalendarRenderer.formatMonthYear(format, 2005, 3));
        assertEquals("Mar", CalendarRenderer.formatMonthYear(1, thisYear, 3));
        assertEquals("Mars", CalendarRenderer.formatMonthYear(3, thisYear, 3));
        // For month and year, format 4 keeps the current year, while 1 and 3 drop it.
        assertEquals("Mar " + thisYear, CalendarRenderer.formatMonthYear(4, thisYear, 3));
        // The first argument picks the long name (1) or the short one (2).
        assertEquals("mars", CalendarRenderer.getMonthName(1, 3));
        assertEquals("mar", CalendarRenderer.getMonthName(2, 3));

        // Stepping past December wraps to 1 and adds one to the year. Stepping back from January
        // wraps to 12 and takes one from it. Other months keep the year.
        assertEquals(1, CalendarRenderer.nextMonth(12));
        assertEquals(2006, CalendarRenderer.nextMonthYear(2005, 12));
        assertEquals(2005, CalendarRenderer.nextMonthYear(2005, 11));
        assertEquals(12, CalendarRenderer.previousMonth(1));
        assertEquals(2004, CalendarRenderer.previousMonthYear(2005, 1));
        assertEquals(2005, CalendarRenderer.previousMonthYear(2005, 2));
    }

    @Test
    public void weekdaysCountFromMonday() {
        // 2026-12-13 is a Sunday.
        assertEquals(7, CalendarRenderer.getMondayBasedWeekday(new GregorianCalendar(2026, Calendar.DECEMBER, 13)));
        assertEquals(1, CalendarRenderer.getMondayBasedWeekday(new GregorianCalendar(2026, Calendar.DECEMBER, 14)));
        // The same calendar day at different times counts as the same day, but the same month and
        // day in another year does not.
        assertTrue(CalendarRenderer.isSameDay(new GregorianCalendar(2026, 11, 14, 0, 1), new GregorianCalendar(2026, 11, 14, 23, 59)));
        assertFalse(CalendarRenderer.isSameDay(new GregorianCalendar(2026, 11, 14), new GregorianCalendar(2025, 11, 14)));
    }

    @Test
    public void gradientsTakeOpaqueColoursTheDirectionAndAlpha() {
        // The arguments are the two colours, the direction index, alpha and corner radius.
        // 0x123456 has no alpha byte and comes back as 0xff123456.
        GradientDrawable drawable = (GradientDrawable) CalendarRenderer.createGradientDrawable(0x123456, 0xff654321, 5, 77, 9f);
        assertArrayEquals(new int[] {0xff123456, 0xff654321}, drawable.getColors());
        // Direction 5 maps to top-right to bottom-left.
        assertEquals(GradientDrawable.Orientation.TR_BL, drawable.getOrientation());
        assertEquals(77, drawable.getAlpha());
        assertEquals(9f, drawable.getCornerRadius(), 0f);

        Bitmap bitmap = CalendarRenderer.createGradientBitmap(0x123456, 0, 7, 204);
        // For these arguments the bitmap is 1000 by 1000 pixels.
        assertEquals(1000, bitmap.getWidth());
        assertEquals(1000, bitmap.getHeight());
    }

    @Test
    public void settingsKeepEveryFieldPerWidgetAndDefaultWhenUnsaved() {
        // Nothing has been saved for id 21, so these are the defaults; 8900346 is 0x87cefa.
        CalendarSettings s = CalendarRenderer.loadWidgetSettings(context(), 21);
        assertEquals(18, s.textSize);
        assertEquals(1, s.dateFormat);
        assertEquals(23, s.colorScheme);
        assertFalse(s.customSchemeShown);
        assertEquals(8900346, s.gradientColor1);
        assertEquals(1, s.direction);
        assertEquals(204, s.alpha);
        assertEquals(0xff0000, s.sundayColor);

        // There are twelve distinct values, one per int field, so two fields swapped on save or
        // load would fail the array comparison.
        int[] values = {11, 2, 3, 0x10, 0x20, 4, 99, 0x30, 0x40, 0x50, 0x60, 0x70};
        s.textSize = values[0]; s.dateFormat = values[1]; s.colorScheme = values[2];
        s.gradientColor1 = values[3]; s.gradientColor2 = values[4]; s.direction = values[5]; s.alpha = values[6];
        s.weekdayColor = values[7]; s.sundayColor = values[8]; s.weekNumberColor = values[9];
        s.todayColor = values[10]; s.todayBackgroundColor = values[11];
        s.customSchemeShown = true;
        CalendarRenderer.saveWidgetSettings(context(), 21, s);

        CalendarSettings t = CalendarRenderer.loadWidgetSettings(context(), 21);
        assertArrayEquals(values, new int[] {t.textSize, t.dateFormat, t.colorScheme, t.gradientColor1, t.gradientColor2,
                t.direction, t.alpha, t.weekdayColor, t.sundayColor, t.weekNumberColor, t.todayColor, t.todayBackgroundColor});
        assertTrue(t.customSchemeShown);
        // Id 22 still loads the defaults, which shows that settings are kept per widget id.
        assertEquals(18, CalendarRenderer.loadWidgetSettings(context(), 22).textSize);

        CalendarRenderer.deleteWidgetPreferences(context(), 21);
        // After deletion, id 21 falls back to the defaults.
        assertEquals(18, CalendarRenderer.loadWidgetSettings(context(), 21).textSize);
    }
}
