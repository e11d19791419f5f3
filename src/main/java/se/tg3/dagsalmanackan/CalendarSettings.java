package se.tg3.dagsalmanackan;

/**
 * One widget's look, as CalendarRenderer loads and saves it. Colours are 24-bit RGB; alpha
 * (0..255) applies to the whole custom gradient.
 */
class CalendarSettings {
    int textSize;
    int dateFormat;
    /**
     * Indexes the preset scheme arrays in CalendarRenderer.
     */
    int colorScheme;
    /**
     * True when the custom gradient is drawn instead of the preset scheme.
     */
    boolean customSchemeShown;
    int gradientColor1;
    int gradientColor2;
    /**
     * 0..7, indexing CalendarRenderer.gradientOrientations.
     */
    int direction;
    int alpha;
    int weekdayColor;
    int sundayColor;
    int weekNumberColor;
    int todayColor;
    int todayBackgroundColor;
}
