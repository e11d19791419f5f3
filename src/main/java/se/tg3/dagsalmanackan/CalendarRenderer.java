/*
 * Static helpers for a calendar widget: lookup tables indexed by a color-scheme number, Swedish
 * month and weekday names, date and month-title formatting, month stepping, gradient backgrounds,
 * and per-widget settings. Settings live in a SharedPreferences file named "widget" plus the
 * widget id. loadWidgetSettings and saveWidgetSettings use the same keys, so a saved
 * CalendarSettings reads back unchanged, and deleteWidgetPreferences removes that file. Month
 * arguments are 1-based (1..12) and index the name arrays at month - 1.
 */
package se.tg3.dagsalmanackan;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

class CalendarRenderer {

    // FLAG_UPDATE_CURRENT, plus FLAG_IMMUTABLE on API 23+
    static final int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

    /**
     * Both id tables hold 32 entries: eight named schemes, then 24 hue steps from 000 to 345 in
     * steps of 15. The color tables that follow are meant to be read at the same index, and
     * loadWidgetSettings defaults that index to 23. Colors are stored as 0xRRGGBB with no alpha
     * byte.
     */
    static final int[] colorSchemeButtonIds = {R.id.button_color_scheme_bw, R.id.button_color_scheme_silver, R.id.button_color_scheme_gray, R.id.button_color_scheme_bw_inv, R.id.button_color_scheme_red, R.id.button_color_scheme_green, R.id.button_color_scheme_blue, R.id.button_color_scheme_yellow, R.id.button_color_scheme_000, R.id.button_color_scheme_015, R.id.button_color_scheme_030, R.id.button_color_scheme_045, R.id.button_color_scheme_060, R.id.button_color_scheme_075, R.id.button_color_scheme_090, R.id.button_color_scheme_105, R.id.button_color_scheme_120, R.id.button_color_scheme_135, R.id.button_color_scheme_150, R.id.button_color_scheme_165, R.id.button_color_scheme_180, R.id.button_color_scheme_195, R.id.button_color_scheme_210, R.id.button_color_scheme_225, R.id.button_color_scheme_240, R.id.button_color_scheme_255, R.id.button_color_scheme_270, R.id.button_color_scheme_285, R.id.button_color_scheme_300, R.id.button_color_scheme_315, R.id.button_color_scheme_330, R.id.button_color_scheme_345};
    static final int[] roundedRectDrawables = {R.drawable.rounded_rect_bw, R.drawable.rounded_rect_silver, R.drawable.rounded_rect_gray, R.drawable.rounded_rect_bw_inv, R.drawable.rounded_rect_red, R.drawable.rounded_rect_green, R.drawable.rounded_rect_blue, R.drawable.rounded_rect_yellow, R.drawable.rounded_rect_000, R.drawable.rounded_rect_015, R.drawable.rounded_rect_030, R.drawable.rounded_rect_045, R.drawable.rounded_rect_060, R.drawable.rounded_rect_075, R.drawable.rounded_rect_090, R.drawable.rounded_rect_105, R.drawable.rounded_rect_120, R.drawable.rounded_rect_135, R.drawable.rounded_rect_150, R.drawable.rounded_rect_165, R.drawable.rounded_rect_180, R.drawable.rounded_rect_195, R.drawable.rounded_rect_210, R.drawable.rounded_rect_225, R.drawable.rounded_rect_240, R.drawable.rounded_rect_255, R.drawable.rounded_rect_270, R.drawable.rounded_rect_285, R.drawable.rounded_rect_300, R.drawable.rounded_rect_315, R.drawable.rounded_rect_330, R.drawable.rounded_rect_345};
    static final int[] colorsPrimary = {0, 0, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF};
    static final int[] colorsSecondary = {0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000, 0xFF0000};
    static final int[] textColorsA = {0xFFFFFF, 0xFFFFFF, 0, 0, 0, 0, 0, 0x8B4513, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    static final int[] grayTints = {0, 0, 0xFFFFFF, 0xFFFFFF, 0xCCCCCC, 0xCCCCCC, 0xCCCCCC, 0xCCCCCC, 0xCCCCCC, 0xCCCCCC, 0xCCCCCC, 0xCCCCCC, 0xCCCCCC, 0xCCCCCC, 0xCCCCCC, 0xCCCCCC, 0xCCCCCC, 0xCCCCCC, 0xCCCCCC, 0xCCCCCC, 0xCCCCCC, 0xCCCCCC, 0xCCCCCC, 0xCCCCCC, 0xCCCCCC, 0xCCCCCC, 0xCCCCCC, 0xCCCCCC, 0xCCCCCC, 0xCCCCCC, 0xCCCCCC, 0xCCCCCC};
    static final int[] textColorsB = {0, 0, 0xFFFFFF, 0xFFFFFF, 0, 0, 0, 0x8B4513, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Every month table is read at month - 1, so a month outside 1..12 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] monthNames = {"Januari", "Februari", "Mars", "April", "Maj", "Juni", "Juli", "Augusti", "September", "Oktober", "November", "December"};
    private static final String[] monthNamesLower = {"januari", "februari", "mars", "april", "maj", "juni", "juli", "augusti", "september", "oktober", "november", "december"};
    private static final String[] monthAbbrevLower = {"jan", "feb", "mar", "apr", "maj", "jun", "jul", "aug", "sep", "okt", "nov", "dec"};
    private static final String[] monthAbbrevCapitalized = {"Jan", "Feb", "Mar", "Apr", "Maj", "Jun", "Jul", "Aug", "Sep", "Okt", "Nov", "Dec"};
    /**
     * The list starts on Monday, so getMondayBasedWeekday(c) - 1 is its index.
     */
    static final String[] weekdayNames = {"Måndag", "Tisdag", "Onsdag", "Torsdag", "Fredag", "Lördag", "Söndag"};

    /**
     * Each step turns the gradient 45 degrees clockwise, from bottom-to-top round to
     * bottom-right-to-top-left. The stored direction setting is the index, so it must be 0..7; the
     * default of 1 gives BL_TR.
     */
    static final GradientDrawable.Orientation[] gradientOrientations = new GradientDrawable.Orientation[]{GradientDrawable.Orientation.BOTTOM_TOP, GradientDrawable.Orientation.BL_TR, GradientDrawable.Orientation.LEFT_RIGHT, GradientDrawable.Orientation.TL_BR, GradientDrawable.Orientation.TOP_BOTTOM, GradientDrawable.Orientation.TR_BL, GradientDrawable.Orientation.RIGHT_LEFT, GradientDrawable.Orientation.BR_TL};
    /**
     * Each of these flag arrays has five entries. weekNoSections sets only index 3, and
     * dayCalSections sets indexes 0 to 2.
     */
    static final boolean[] weekNoSections = {false, false, false, true, false};
    static final boolean[] dayCalSections = {true, true, true, false, false};
    static final boolean[] allSections = {true, true, true, true, true};

    /**
     * Calendar numbers days Sunday=1 to Saturday=7, and subtracting 1 gives 0..6. Sunday's 0 is
     * then mapped to 7. Example: Monday 2 becomes 1, and Sunday 1 becomes 0 and then 7.
     */
    static int getMondayBasedWeekday(Calendar calendar) {
        int dow = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return dow != 0 ? dow : 7;
    }

    /**
     * On API 24 and later the platform call removes the file. Older versions build the path by
     * hand beside the app's files directory.
     */
    static void deleteWidgetPreferences(Context context, int id) {
        String sharedPrefsFileName = "widget" + id;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.deleteSharedPreferences(sharedPrefsFileName);
            return;
        }
        File sharedPrefsFile = new File(context.getFilesDir().getParent() + "/shared_prefs/" + sharedPrefsFileName + ".xml");
        if (sharedPrefsFile.exists()) {
            // Clearing through the editor before deleting also empties the SharedPreferences
            // object the Context keeps in memory, so a later getSharedPreferences for the same id
            // in this process does not return the old values.
            context.getSharedPreferences(sharedPrefsFileName, Context.MODE_PRIVATE).edit().clear().apply();
            sharedPrefsFile.delete();
            // SharedPreferences can leave a .bak copy next to the XML file, so it is deleted as
            // well.
            File backup = new File(context.getFilesDir().getParent() + "/shared_prefs/" + sharedPrefsFileName + ".bak");
            if (backup.exists()) {
                backup.delete();
            }
        }
    }

    /**
     * dateFormat selects one of seven layouts, and any other value falls to default. Locale.US
     * keeps digits ASCII whatever the device locale is. Cases 1, 3 and 5 drop the year when it
     * equals the current year. Example: in case 5, day 5 of month 3 in the current year gives
     * "5/3".
     */
    static String formatDate(int dateFormat, int year, int month, int day) {
        switch (dateFormat) {
            case 1:
                // The current year is read from a fresh Calendar in the device's default time zone
                // on every call.
                if (year == Calendar.getInstance().get(Calendar.YEAR)) {
                    return String.format(Locale.US, "%d %s", day, monthAbbrevLower[month - 1]);
                }
                return String.format(Locale.US, "%d %s %d", day, monthAbbrevLower[month - 1], year);
            case 2:
                return String.format(Locale.US, "%d %s %d", day, monthNamesLower[month - 1], year);
            case 3:
                if (year == Calendar.getInstance().get(Calendar.YEAR)) {
                    return String.format(Locale.US, "%d %s", day, monthNamesLower[month - 1]);
                }
                return String.format(Locale.US, "%d %s %d", day, monthNamesLower[month - 1], year);
            case 4:
                return String.format(Locale.US, "%d/%d %d", day, month, year);
            case 5:
                if (year == Calendar.getInstance().get(Calendar.YEAR)) {
                    return String.format(Locale.US, "%d/%d", day, month);
                }
                return String.format(Locale.US, "%d/%d %d", day, month, year);
            case 6:
                // Zero-padded year-month-day. Example: month 3, day 5 gives "<year>-03-05".
                return String.format(Locale.US, "%d-%02d-%02d", year, month, day);
            case 7:
                // The year is shown as year - 2000, padded to two digits. Only years 2000..2099
                // give exactly six digits.
                return String.format(Locale.US, "%02d%02d%02d", year - 2000, month, day);
            default:
                // This matches case 1's full form, but it always shows the year.
                return String.format(Locale.US, "%d %s %d", day, monthAbbrevLower[month - 1], year);
        }
    }

    /**
     * Value 1 selects the full lowercase name, and any other value selects the three-letter
     * lowercase abbreviation.
     */
    static String getMonthName(int monthFormat, int month) {
        if (monthFormat == 1) {
            return monthNamesLower[month - 1];
        }
        return monthAbbrevLower[month - 1];
    }

    /**
     * This builds a capitalized month title. Cases 3, 5 and 1 drop the year when it equals the
     * current year. Unknown values use case 4's form, because default shares that branch; the
     * order of case labels does not affect matching.
     */
    static String formatMonthYear(int monthFormat, int year, int month) {
        switch (monthFormat) {
            case 2:
                return String.format(Locale.US, "%s %d", monthNames[month - 1], year);
            case 3:
                if (year == Calendar.getInstance().get(Calendar.YEAR)) {
                    return String.format(Locale.US, "%s", monthNames[month - 1]);
                }
                return String.format(Locale.US, "%s %d", monthNames[month - 1], year);
            case 4:
            default:
                return String.format(Locale.US, "%s %d", monthAbbrevCapitalized[month - 1], year);
            case 5:
            case 1:
                if (year == Calendar.getInstance().get(Calendar.YEAR)) {
                    return String.format(Locale.US, "%s", monthAbbrevCapitalized[month - 1]);
                }
                return String.format(Locale.US, "%s %d", monthAbbrevCapitalized[month - 1], year);
            case 6:
                return String.format(Locale.US, "%d-%02d", year, month);
            case 7:
                // Example: month 3 gives the two-digit year followed by "03".
                return String.format(Locale.US, "%02d%02d", year - 2000, month);
        }
    }

    /**
     * Each missing key falls back to its literal default, so a widget with no saved file still
     * gets a complete settings object. Examples: text size 18, date format 1, alpha 204 out of
     * 255, and color scheme 23. The keys here must stay in step with saveWidgetSettings.
     */
    static CalendarSettings loadWidgetSettings(Context context, int id) {
        SharedPreferences sp = context.getSharedPreferences("widget" + id, Context.MODE_PRIVATE);
        CalendarSettings s = new CalendarSettings();
        s.textSize = sp.getInt("key_text_size", 18);
        s.dateFormat = sp.getInt("key_date_format_index", 1);
        s.customSchemeShown = sp.getBoolean("key_is_custom_config", false);
        s.gradientColor1 = sp.getInt("key_custom_color_1", 0x87CEFA);
        s.gradientColor2 = sp.getInt("key_custom_color_2", 0);
        s.direction = sp.getInt("key_custom_direction", 1);
        s.alpha = sp.getInt("key_custom_alpha", 204);
        s.weekdayColor = sp.getInt("key_custom_text_color_weekday", 0);
        s.sundayColor = sp.getInt("key_custom_text_color_sunday", 0xFF0000);
        s.todayColor = sp.getInt("key_custom_text_color_today", 0xDDDDDD);
        s.todayBackgroundColor = sp.getInt("key_custom_background_color_today", 0x444444);
        s.weekNumberColor = sp.getInt("key_custom_text_color_week_number", 0);
        s.colorScheme = sp.getInt("key_color_index", 23);
        return s;
    }

    /**
     * Both colors are ORed with 0xff000000 so the gradient ends are opaque, and transparency comes
     * only from setAlpha. The result is rasterized into a fixed 1000x1000 ARGB_8888 bitmap, about
     * 4,000,000 bytes per call, which the caller has to scale to the widget.
     */
    static Bitmap createGradientBitmap(int color1, int color2, int direction, int alpha) {
        GradientDrawable gradientDrawable = new GradientDrawable(gradientOrientations[direction], new int[]{color1 | 0xff000000, color2 | 0xff000000});
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setAlpha(alpha);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        Bitmap b = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        gradientDrawable.setBounds(0, 0, c.getWidth(), c.getHeight());
        gradientDrawable.draw(c);
        return b;
    }

    /**
     * This takes the same inputs as createGradientBitmap plus a corner radius. It returns the
     * drawable itself, unrasterized, so the gradient fills whatever bounds the view gives it.
     */
    static Drawable createGradientDrawable(int color1, int color2, int direction, int alpha, float radius) {
        GradientDrawable gradientDrawable = new GradientDrawable(gradientOrientations[direction], new int[]{color1 | 0xff000000, color2 | 0xff000000});
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setAlpha(alpha);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }

    static boolean isSameDay(Calendar a, Calendar b) {
        // Each field is read in its own Calendar's time zone, and the time of day is ignored.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH)
                && a.get(Calendar.DAY_OF_MONTH) == b.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Pair this with nextMonthYear on the same, unchanged month. Example: month 12 gives month 1,
     * and nextMonthYear(y, 12) gives y + 1.
     */
    static int nextMonth(int month) {
        return month == 12 ? 1 : month + 1;
    }

    static int nextMonthYear(int year, int month) {
        if (month == 12) {
            return year + 1;
        }
        return year;
    }

    /**
     * Pair this with previousMonthYear on the same month. Example: month 1 gives 12, and
     * previousMonthYear(y, 1) gives y - 1.
     */
    static int previousMonth(int month) {
        return month == 1 ? 12 : month - 1;
    }

    static int previousMonthYear(int year, int month) {
        if (month == 1) {
            return year - 1;
        }
        return year;
    }

    /**
     * All thirteen values go through one editor and are committed together. apply() updates the
     * in-memory preferences at once and writes to disk in the background, so loadWidgetSettings
     * called right afterwards already sees the new values.
     */
    static void saveWidgetSettings(Context context, int id, CalendarSettings s) {
        SharedPreferences sp = context.getSharedPreferences("widget" + id, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("key_text_size", s.textSize).putInt("key_date_format_index", s.dateFormat).putBoolean("key_is_custom_config", s.customSchemeShown).putInt("key_custom_color_1", s.gradientColor1).putInt("key_custom_color_2", s.gradientColor2).putInt("key_custom_direction", s.direction).putInt("key_custom_alpha", s.alpha).putInt("key_custom_text_color_weekday", s.weekdayColor).putInt("key_custom_text_color_sunday", s.sundayColor).putInt("key_custom_text_color_today", s.todayColor).putInt("key_custom_background_color_today", s.todayBackgroundColor).putInt("key_custom_text_color_week_number", s.weekNumberColor).putInt("key_color_index", s.colorScheme);
        editor.apply();
    }
}
