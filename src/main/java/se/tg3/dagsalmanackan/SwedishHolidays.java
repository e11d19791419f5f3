/*
 * Names Swedish public holidays for a given date and returns an empty string for ordinary days.
 * holidayName tries the fixed-date holidays first, then two holidays found by a seven-day window
 * and weekday, then the Easter-based ones, and returns the first match. Easter-based days are
 * computed as day offsets from a table of Easter Sundays covering 2001 to 2100. Outside that span
 * the Easter-based days never match.
 */
package se.tg3.dagsalmanackan;

import java.util.Calendar;

class SwedishHolidays {
    /**
     * Entries are (month, day, name). EasterDate takes its arguments in the opposite order, (day,
     * month).
     */
    private static final Holiday[] fixedHolidays = {
            new Holiday(1, 1, "Nyårsdagen"),
            new Holiday(1, 6, "Trettondedag jul"),
            new Holiday(5, 1, "Första maj"),
            new Holiday(6, 6, "Sveriges nationaldag"),
            new Holiday(12, 25, "Juldagen"),
            new Holiday(12, 26, "Annandag jul"),
    };

    /**
     * Indexed by year minus 2001, with one entry per year in order. The 100 entries cover
     * 2001–2100, and an entry's position alone defines its year.
     */
    private static final EasterDate[] easterDates = {
            new EasterDate(15, 4), // 2001
            new EasterDate(31, 3), // 2002
            new EasterDate(20, 4), // 2003
            new EasterDate(11, 4), // 2004
            new EasterDate(27, 3), // 2005
            new EasterDate(16, 4), // 2006
            new EasterDate(8, 4),  // 2007
            new EasterDate(23, 3), // 2008
            new EasterDate(12, 4), // 2009
            new EasterDate(4, 4),  // 2010
            new EasterDate(24, 4), // 2011
            new EasterDate(8, 4),  // 2012
            new EasterDate(31, 3), // 2013
            new EasterDate(20, 4), // 2014
            new EasterDate(5, 4),  // 2015
            new EasterDate(27, 3), // 2016
            new EasterDate(16, 4), // 2017
            new EasterDate(1, 4),  // 2018
            new EasterDate(21, 4), // 2019
            new EasterDate(12, 4), // 2020
            new EasterDate(4, 4),  // 2021
            new EasterDate(17, 4), // 2022
            new EasterDate(9, 4),  // 2023
            new EasterDate(31, 3), // 2024
            new EasterDate(20, 4), // 2025
            new EasterDate(5, 4),  // 2026
            new EasterDate(28, 3), // 2027
            new EasterDate(16, 4), // 2028
            new EasterDate(1, 4),  // 2029
            new EasterDate(21, 4), // 2030
            new EasterDate(13, 4), // 2031
            new EasterDate(28, 3), // 2032
            new EasterDate(17, 4), // 2033
            new EasterDate(9, 4),  // 2034
            new EasterDate(25, 3), // 2035
            new EasterDate(13, 4), // 2036
            new EasterDate(5, 4),  // 2037
            new EasterDate(25, 4), // 2038
            new EasterDate(10, 4), // 2039
            new EasterDate(1, 4),  // 2040
            new EasterDate(21, 4), // 2041
            new EasterDate(6, 4),  // 2042
            new EasterDate(29, 3), // 2043
            new EasterDate(17, 4), // 2044
            new EasterDate(9, 4),  // 2045
            new EasterDate(25, 3), // 2046
            new EasterDate(14, 4), // 2047
            new EasterDate(5, 4),  // 2048
            new EasterDate(18, 4), // 2049
            new EasterDate(10, 4), // 2050
            new EasterDate(2, 4),  // 2051
            new EasterDate(21, 4), // 2052
            new EasterDate(6, 4),  // 2053
            new EasterDate(29, 3), // 2054
            new EasterDate(18, 4), // 2055
            new EasterDate(2, 4),  // 2056
            new EasterDate(22, 4), // 2057
            new EasterDate(14, 4), // 2058
            new EasterDate(30, 3), // 2059
            new EasterDate(18, 4), // 2060
            new EasterDate(10, 4), // 2061
            new EasterDate(26, 3), // 2062
            new EasterDate(15, 4), // 2063
            new EasterDate(6, 4),  // 2064
            new EasterDate(29, 3), // 2065
            new EasterDate(11, 4), // 2066
            new EasterDate(3, 4),  // 2067
            new EasterDate(22, 4), // 2068
            new EasterDate(14, 4), // 2069
            new EasterDate(30, 3), // 2070
            new EasterDate(19, 4), // 2071
            new EasterDate(10, 4), // 2072
            new EasterDate(26, 3), // 2073
            new EasterDate(15, 4), // 2074
            new EasterDate(7, 4),  // 2075
            new EasterDate(19, 4), // 2076
            new EasterDate(11, 4), // 2077
            new EasterDate(3, 4),  // 2078
            new EasterDate(23, 4), // 2079
            new EasterDate(7, 4),  // 2080
            new EasterDate(30, 3), // 2081
            new EasterDate(19, 4), // 2082
            new EasterDate(4, 4),  // 2083
            new EasterDate(26, 3), // 2084
            new EasterDate(15, 4), // 2085
            new EasterDate(31, 3), // 2086
            new EasterDate(20, 4), // 2087
            new EasterDate(11, 4), // 2088
            new EasterDate(3, 4),  // 2089
            new EasterDate(16, 4), // 2090
            new EasterDate(8, 4),  // 2091
            new EasterDate(30, 3), // 2092
            new EasterDate(12, 4), // 2093
            new EasterDate(4, 4),  // 2094
            new EasterDate(24, 4), // 2095
            new EasterDate(15, 4), // 2096
            new EasterDate(31, 3), // 2097
            new EasterDate(20, 4), // 2098
            new EasterDate(12, 4), // 2099
            new EasterDate(28, 3), // 2100
    };

    private static class Holiday {
        private final int month;
        private final int day;
        private final String name;

        Holiday(int month, int day, String name) {
            this.month = month;
            this.day = day;
            this.name = name;
        }

        private int getDay() {
            return day;
        }

        private int getMonth() {
            return month;
        }

        private String getName() {
            return name;
        }
    }

    private static class EasterDate {
        private final int day;
        private final int month;

        EasterDate(int day, int month) {
            this.day = day;
            this.month = month;
        }

        private int getDay() {
            return day;
        }

        private int getMonth() {
            return month;
        }
    }

    /**
     * Places Easter Sunday of the given year at midday and lets Calendar add the offset, which
     * rolls across month ends. With Easter on 31 March 2024, offset 1 gives 1 April and -2 gives
     * 29 March. Only month and day are compared, and a year with no table entry never matches.
     */
    private static boolean matchesEasterOffset(int year, int month, int day, int offset) {
        EasterDate easterDate = easterForYear(year);
        if (easterDate == null) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        // Table months are 1-based and Calendar months are 0-based, hence the minus one.
        calendar.set(year, easterDate.getMonth() - 1, easterDate.getDay(), 12, 0);
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return month == calendar.get(Calendar.MONTH) + 1
                && day == calendar.get(Calendar.DAY_OF_MONTH);
    }

    private static EasterDate easterForYear(int year) {
        // Year 2001 maps to index 0 and year 2100 to index 99; earlier or later years return null.
        int index = year - 2001;
        return index >= 0 && index < easterDates.length ? easterDates[index] : null;
    }

    private static String ascensionDay(int year, int month, int day) {
        return matchesEasterOffset(year, month, day, 39) ? "Kristi himmelsfärdsdag" : "";
    }

    private static String easterSunday(int year, int month, int day) {
        // Compares directly against the table entry, since Easter Sunday itself needs no offset.
        EasterDate easterDate = easterForYear(year);
        if (easterDate == null) {
            return "";
        }
        return month == easterDate.getMonth() && day == easterDate.getDay()
                ? "Påskdagen"
                : "";
    }

    private static String easterMonday(int year, int month, int day) {
        return matchesEasterOffset(year, month, day, 1) ? "Annandag påsk" : "";
    }

    private static String fixedHolidayName(int month, int day) {
        // Linear scan on month and day only, so these holidays match in every year, including
        // years outside the Easter table.
        for (Holiday holiday : fixedHolidays) {
            if (month == holiday.getMonth() && day == holiday.getDay()) {
                return holiday.getName();
            }
        }
        return "";
    }

    private static String goodFriday(int year, int month, int day) {
        return matchesEasterOffset(year, month, day, -2) ? "Långfredagen" : "";
    }

    private static String allSaintsDay(int month, int day, int dayOfWeek) {
        // 31 October through 6 November spans seven days, so exactly one date in it has any given
        // dayOfWeek. The date whose dayOfWeek is 6, in the caller's numbering, gets the name.
        return dayOfWeek == 6
                && (month == 10 && day >= 31
                    || month == 11 && day <= 6)
                ? "Alla helgons dag" : "";
    }

    /**
     * Returns the first non-empty name in a fixed order, so an overlap resolves to the earlier
     * check. In 2008 Easter was 23 March and the day 39 later is 1 May, but the result is Första
     * maj because fixed dates are tried first. dayOfWeek is used only by the midsummer and All
     * Saints checks.
     */
    static String holidayName(int year, int month, int day, int dayOfWeek) {
        String nameHoliday = fixedHolidayName(month, day);
        if (nameHoliday.length() != 0) {
            return nameHoliday;
        }
        nameHoliday = midsummerDay(month, day, dayOfWeek);
        if (nameHoliday.length() != 0) {
            return nameHoliday;
        }
        nameHoliday = allSaintsDay(month, day, dayOfWeek);
        if (nameHoliday.length() != 0) {
            return nameHoliday;
        }
        nameHoliday = goodFriday(year, month, day);
        if (nameHoliday.length() != 0) {
            return nameHoliday;
        }
        nameHoliday = easterSunday(year, month, day);
        if (nameHoliday.length() != 0) {
            return nameHoliday;
        }
        nameHoliday = easterMonday(year, month, day);
        if (nameHoliday.length() != 0) {
            return nameHoliday;
        }
        nameHoliday = ascensionDay(year, month, day);
        if (nameHoliday.length() != 0) {
            return nameHoliday;
        }
        nameHoliday = whitsunday(year, month, day);
        if (nameHoliday.length() != 0) {
            return nameHoliday;
        }
        return "";
    }

    private static String midsummerDay(int month, int day, int dayOfWeek) {
        // 20–26 June is also seven days long, so at most one date per year matches dayOfWeek 6.
        return month == 6 && day >= 20 && day <= 26 && dayOfWeek == 6
                ? "Midsommardagen" : "";
    }

    private static String whitsunday(int year, int month, int day) {
        return matchesEasterOffset(year, month, day, 49) ? "Pingstdagen" : "";
    }
}
