/*
 * Checks WeekNumbers against java.time's ISO week for every day across four decades. It also
 * checks SwedishHolidays' names for fixed and Easter-based days, and the bounds of NameDays'
 * per-month table. easter() supplies an independent Easter Sunday from which the movable dates are
 * derived.
 */
package se.tg3.dagsalmanackan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.time.LocalDate;
import java.time.temporal.IsoFields;

import org.junit.Test;

public class CalendarRulesTest {

    private static String holiday(LocalDate d) {
        // The weekday is passed as ISO 1 (Monday) to 7 (Sunday).
        return SwedishHolidays.holidayName(d.getYear(), d.getMonthValue(), d.getDayOfMonth(), d.getDayOfWeek().getValue());
    }

    /** Easter Sunday by the anonymous Gregorian computus. */
    private static LocalDate easter(int y) {
        int a = y % 19, b = y / 100, c = y % 100, d = b / 4, e = b % 4, f = (b + 8) / 25, g = (b - f + 1) / 3;
        int h = (19 * a + b - d - g + 15) % 30, i = c / 4, k = c % 4, l = (32 + 2 * e + 2 * i - h - k) % 7;
        int m = (a + 11 * h + 22 * l) / 451;
        // For 2026, a=12, h=12, l=2 and m=0, so 12+2+114=128 gives month 128/31=4 and day
        // 128%31+1=5. That is April 5, the Påskdagen date tested below.
        return LocalDate.of(y, (h + l - 7 * m + 114) / 31, (h + l - 7 * m + 114) % 31 + 1);
    }

    @Test
    public void weekNumberIsTheIsoWeekOnEveryDay() {
        // Runs from December 1999 through 2040, covering every year end where ISO weeks 52, 53 and
        // 1 cross the calendar year; the date is the failure message.
        for (LocalDate d = LocalDate.of(1999, 12, 1); d.getYear() < 2041; d = d.plusDays(1))
            assertEquals(d.toString(), d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR),
                    WeekNumbers.weekNumber(d.getYear(), d.getMonthValue(), d.getDayOfMonth()));
    }

    @Test
    public void holidaysOfOneYearByName() {
        assertEquals("Nyårsdagen", holiday(LocalDate.of(2026, 1, 1)));
        assertEquals("Långfredagen", holiday(LocalDate.of(2026, 4, 3)));
        assertEquals("Påskdagen", holiday(LocalDate.of(2026, 4, 5)));
        assertEquals("Annandag påsk", holiday(LocalDate.of(2026, 4, 6)));
        assertEquals("Kristi himmelsfärdsdag", holiday(LocalDate.of(2026, 5, 14)));
        assertEquals("Pingstdagen", holiday(LocalDate.of(2026, 5, 24)));
        assertEquals("Midsommardagen", holiday(LocalDate.of(2026, 6, 20)));
        // The Friday before Midsommardagen has no name.
        assertEquals("", holiday(LocalDate.of(2026, 6, 19)));
        assertEquals("Alla helgons dag", holiday(LocalDate.of(2026, 10, 31)));
        // In 2026 Alla helgons dag falls on 31 October, so 1 November is unnamed.
        assertEquals("", holiday(LocalDate.of(2026, 11, 1)));
        assertEquals("Annandag jul", holiday(LocalDate.of(2026, 12, 26)));
        assertEquals("", holiday(LocalDate.of(2026, 12, 16)));
        // Ascension falls on the first of May in 2008; the fixed holiday is named first.
        assertEquals("Första maj", holiday(LocalDate.of(2008, 5, 1)));
        // The Easter table ends with 2100.
        assertEquals("", holiday(easter(2101)));
        assertEquals("Juldagen", holiday(LocalDate.of(2101, 12, 25)));
    }

    @Test
    public void everyYearsEasterHolidaysAreNamed() {
        // The offsets from Easter Sunday are -2 Långfredagen, 0 Påskdagen, +1 Annandag påsk, +39
        // Kristi himmelsfärdsdag and +49 Pingstdagen, matching the 2026 dates above.
        for (int year = 2001; year <= 2100; year++)
            for (int offset : new int[] {-2, 0, 1, 39, 49})
                assertNotEquals(year + " " + offset, "", holiday(easter(year).plusDays(offset)));
    }

    @Test
    public void nameDaysCoverEachMonthExactly() {
        // 2024 is a leap year, so 29 February is reached. The call alone checks that every real
        // date stays inside the table.
        for (LocalDate d = LocalDate.of(2024, 1, 1); d.getYear() == 2024; d = d.plusDays(1)) {
            NameDays.nameOf(d.getMonthValue(), d.getDayOfMonth());
            if (d.getDayOfMonth() == d.lengthOfMonth()) {
                int month = d.getMonthValue(), next = d.getDayOfMonth() + 1;
                // The day after each month's last day must be out of bounds, so each month's row
                // holds exactly its leap-year length.
                assertThrows(d.toString(), ArrayIndexOutOfBoundsException.class, () -> NameDays.nameOf(month, next));
            }
        }
        assertEquals("Svea", NameDays.nameOf(1, 2));
        assertEquals("Skottdagen", NameDays.nameOf(2, 29));
        assertEquals("Eva", NameDays.nameOf(12, 24));
        assertEquals("Sylvester", NameDays.nameOf(12, 31));
    }
}
