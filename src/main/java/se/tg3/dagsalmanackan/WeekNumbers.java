package se.tg3.dagsalmanackan;

import java.util.Calendar;

class WeekNumbers {
  static int weekNumber(int year, int month , int day) {
    // Late December days may already belong to week 1 of the next year.
    if (month == 12 && day > jan1WeekdayOffset(year + 1) + 31) {
      return 1;
    }

    int dow = jan1WeekdayOffset(year);

    // Early January days may still belong to the last week of the previous year.
    if (month == 1 && day <= dow) {
      int ldow = jan1WeekdayOffset(year - 1);
      Calendar ldec31 = Calendar.getInstance();
      ldec31.set(year - 1, Calendar.DECEMBER, 31, 12, 0);
      final int ldecdow = ldec31.get(Calendar.DAY_OF_YEAR);
      // This is the week of the day just before week 1, which every early January day shares. With
      // a 366-day previous year starting Wednesday (-2) and this year starting Friday (3): 366 - 1
      // + 2 + 3 = 370, giving week 53.
      final int ndays = ldecdow - 1 - ldow + dow;
      return ndays / 7 + 1;
    }

    Calendar curCal = Calendar.getInstance();
    // month is 1-based, while Calendar months are 0-based.
    curCal.set(year, month - 1, day, 12, 0);
    final int curdoy = curCal.get(Calendar.DAY_OF_YEAR);
    final int ndays = curdoy - 1 - dow;
    return ndays / 7 + 1;
  }

  // Days from January 1 to the Monday that starts week 1 (negative when that Monday is in December).
  private static int jan1WeekdayOffset(int year) {
    Calendar y0 = Calendar.getInstance();
    y0.set(year, Calendar.JANUARY, 1, 12, 0);
    final int dow = y0.get(Calendar.DAY_OF_WEEK);
    switch (dow) {
    case Calendar.SUNDAY:    return  1;
    case Calendar.MONDAY:    return  0;
    case Calendar.TUESDAY:   return  -1;
    case Calendar.WEDNESDAY: return  -2;
    case Calendar.THURSDAY:  return  -3;
    case Calendar.FRIDAY:    return  3;
    case Calendar.SATURDAY:  return  2;
    }
    return 0;
  }
}
