/*
 * Tests the screen that restyles a placed widget, reached as a user reaches it: place the widget,
 * tap it, and start whatever activity that tap launched. Preset taps save and close at once, and
 * text size and date format step within limits. Section titles swap the presets for the custom
 * gradient editor, and Apply saves the gradient, direction and alpha. The helpers are shared with
 * ColorPickerDialogTest.
 */
package se.tg3.dagsalmanackan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.tg3.dagsalmanackan.WidgetsTest.backgroundColor;
import static se.tg3.dagsalmanackan.WidgetsTest.context;
import static se.tg3.dagsalmanackan.WidgetsTest.drawn;
import static se.tg3.dagsalmanackan.WidgetsTest.gradient;
import static se.tg3.dagsalmanackan.WidgetsTest.place;
import static se.tg3.dagsalmanackan.WidgetsTest.schemeColor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfigInstalledWidgetTest {

    /** Places the widget, taps it, and opens the screen that the tap starts. */
    static Activity openEditor(boolean weekNo, int id) {
        View widget = weekNo ? place(new WeekNoWidgetProvider(), id) : place(new DayCalWidgetProvider(), id);
        // The day widget is tapped on its date and the week widget on its number.
        widget.findViewById(weekNo ? R.id.week_no : R.id.day_cal_date).performClick();
        // Robolectric records the started intent instead of launching it. Its action carries the
        // widget kind and id that the activity parses.
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ConfigInstalledWidget.class, tap).setup().get();
    }

    static void click(Activity activity, int id, int times) {
        for (int i = 0; i < times; i++)
            activity.findViewById(id).performClick();
        // Idling lets posted work, such as closing dialogs, run before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void presetSchemeTapSavesRedrawsAndCloses() {
        Activity editor = openEditor(false, 3);
        // The red preset is scheme 4. A single tap saves it, redraws the widget in that colour and
        // finishes, with no Apply.
        click(editor, R.id.button_color_scheme_red, 1);

        CalendarSettings saved = CalendarRenderer.loadWidgetSettings(context(), 3);
        assertEquals(4, saved.colorScheme);
        assertFalse(saved.customSchemeShown);
        assertEquals(schemeColor(4), backgroundColor(drawn(3)));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void textSizeAndDateFormatStayInRangeAndAreSavedWithTheScheme() {
        CalendarSettings settings = CalendarRenderer.loadWidgetSettings(context(), 3);
        // Saving a non-default size first shows that the editor starts from the widget's stored
        // settings.
        settings.textSize = 11;
        CalendarRenderer.saveWidgetSettings(context(), 3, settings);
        Activity editor = openEditor(false, 3);
        assertEquals("Textstorlek 11", text(editor, R.id.text_size_caption));

        // Two taps from 11 stop at the lower limit of 10.
        click(editor, R.id.text_size_decrease, 2);
        assertEquals("Textstorlek 10", text(editor, R.id.text_size_caption));
        // Forty-five taps would pass 50, but the size stops there.
        click(editor, R.id.text_size_increase, 45);
        assertEquals("Textstorlek 50", text(editor, R.id.text_size_caption));

        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR), month = today.get(Calendar.MONTH) + 1, day = today.get(Calendar.DAY_OF_MONTH);
        // From the default format 1, two steps back stop at 0.
        click(editor, R.id.date_format_previous, 2);
        assertEquals(CalendarRenderer.formatDate(0, year, month, day), text(editor, R.id.date_format_caption));
        // Nine steps forward stop at 7, the six-digit yyMMdd form; year − 2000 gives the two
        // digits for years 2000 to 2099.
        click(editor, R.id.date_format_next, 9);
        assertEquals(String.format("%02d%02d%02d", year - 2000, month, day), text(editor, R.id.date_format_caption));

        // This one tap stores the text size and date format together with the scheme.
        click(editor, R.id.button_color_scheme_bw, 1);
        CalendarSettings saved = CalendarRenderer.loadWidgetSettings(context(), 3);
        assertEquals(50, saved.textSize);
        assertEquals(7, saved.dateFormat);
        assertEquals(0, saved.colorScheme);
    }

    @Test
    public void titlesSwitchBetweenPresetsAndTheCustomSection() {
        Activity editor = openEditor(false, 3);
        assertEquals(View.VISIBLE, visibility(editor, R.id.button_color_scheme_bw));
        assertEquals(View.INVISIBLE, visibility(editor, R.id.custom_color_apply_button));
        assertEquals(View.INVISIBLE, visibility(editor, R.id.custom_color_preview_weekday));

        click(editor, R.id.custom_color_scheme_title, 1);
        // isShown is false when the button or any ancestor is not visible.
        assertFalse(editor.findViewById(R.id.button_color_scheme_bw).isShown());
        assertEquals(View.VISIBLE, visibility(editor, R.id.custom_color_apply_button));
        assertEquals(View.VISIBLE, visibility(editor, R.id.custom_color_preview_weekday));
        assertEquals(View.VISIBLE, visibility(editor, R.id.custom_color_preview_sunday));
        // The day widget has no week number, so its preview is removed from the layout.
        assertEquals(View.GONE, visibility(editor, R.id.custom_color_preview_week_number));

        click(editor, R.id.color_schemes_title, 1);
        assertTrue(editor.findViewById(R.id.button_color_scheme_bw).isShown());
        assertEquals(View.INVISIBLE, visibility(editor, R.id.custom_color_apply_button));
    }

    @Test
    public void customGradientIsEditedAndApplied() {
        Activity editor = openEditor(true, 9);
        // The week widget shows no date, so the date format controls are gone.
        assertEquals(View.GONE, visibility(editor, R.id.date_format_group));
        click(editor, R.id.custom_color_scheme_title, 1);
        ImageView preview = editor.findViewById(R.id.custom_color_preview);
        // The bitmap object is kept to show that a colour change puts a new bitmap in the preview.
        Object before = ((BitmapDrawable) preview.getDrawable()).getBitmap();

        click(editor, R.id.custom_color_1_caption, 1);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Preset 6 arrives as 0xffff0000 and sets the first swatch without Apply.
        picker.findViewById(R.id.colorpicker_preset_color_6).performClick();
        assertEquals(0xffff0000, ((ColorDrawable) editor.findViewById(R.id.custom_color_1).getBackground()).getColor());
        assertNotSame(before, ((BitmapDrawable) preview.getDrawable()).getBitmap());

        click(editor, R.id.custom_color_direction, 9);
        // The button's icon follows the direction, here direction_east for 2.
        assertEquals(R.drawable.direction_east, shadowOf(((ImageView) editor.findViewById(R.id.custom_color_direction))
                .getDrawable()).getCreatedFromResId());
        click(editor, R.id.custom_color_alpha_100, 1);
        // The default alpha 204 is 80% of 255, and one tap moves the bar to 81. 81% of 255 is
        // 206.55, which rounds to the 207 saved below.
        assertEquals(81, ((LabeledSeekBar) editor.findViewById(R.id.custom_color_alpha)).getProgress());

        // Only the week number's colour is editable on the week widget.
        assertEquals(View.GONE, visibility(editor, R.id.custom_color_preview_weekday));
        // Tapping that preview opens a new picker dialog.
        click(editor, R.id.custom_color_preview_week_number, 1);
        assertNotSame(picker, ShadowDialog.getLatestDialog());

        click(editor, R.id.custom_color_apply_button, 1);
        CalendarSettings saved = CalendarRenderer.loadWidgetSettings(context(), 9);
        assertTrue(saved.customSchemeShown);
        assertEquals(0xff0000, saved.gradientColor1);
        // From the default 1 (north-east), nine steps wrap round to 2 (east).
        assertEquals(2, saved.direction);
        assertEquals(207, saved.alpha);
        // With the custom scheme, the widget's root loses its plain colour and the gradient sits
        // in the week number's background view.
        assertNull(drawn(9).getBackground());
        assertNotNull(gradient(drawn(9), R.id.week_no_background));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void todayTextOptionOpensItsPickerOnlyWhenTapped() {
        Activity editor = openEditor(false, 3);
        // Rebinds the same layout with allSections so that the today preview is present. The no-op
        // callback means nothing is saved and the activity is not finished.
        new CalendarStyleEditor(editor, CalendarRenderer.loadWidgetSettings(editor, 3),
                CalendarRenderer.allSections, () -> { }).bindViews();
        click(editor, R.id.custom_color_scheme_title, 1);
        int shown = ShadowDialog.getShownDialogs().size();
        click(editor, R.id.custom_color_preview_today, 1);
        Dialog options = ShadowDialog.getLatestDialog();
        // Tapping the today preview shows exactly one dialog, the options, not a picker.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

        options.findViewById(R.id.today_option_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.colorpicker_preset_color_6).performClick();
        assertEquals(0xffff0000, ((TextView) editor.findViewById(R.id.custom_color_preview_today)).getCurrentTextColor());
        // Picking a colour for the text colours the today preview's text and also closes the
        // options dialog.
        assertFalse(options.isShowing());
    }

    @Test
    public void opacityBarDrawsItsValueInTheTextStyle() {
        LabeledSeekBar bar = openEditor(false, 3).findViewById(R.id.custom_color_alpha);
        bar.setProgress(40);
        // Laying out the bar gives it a size, so draw has room for its label.
        bar.layout(0, 0, 300, 48);
        List<String> texts = new ArrayList<>();
        // This Canvas subclass records each drawText call with its paint colour instead of
        // drawing.
        bar.draw(new Canvas(Bitmap.createBitmap(300, 48, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text + " " + Integer.toHexString(paint.getColor()));
            }
        });
        // There is one label, the progress as a percentage, drawn in 0xff212121.
        assertEquals(List.of("40% ff212121"), texts);
    }
}
