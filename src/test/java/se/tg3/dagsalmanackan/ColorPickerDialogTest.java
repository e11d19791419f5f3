/*
 * Drives the colour picker through the style editor of a placed day widget. It covers preset taps,
 * the all-colours mode with its hue bar, saturation/value square and hex field, and the OK, Cancel
 * and mode buttons. Each test checks what reaches the editor's first gradient swatch.
 */
package se.tg3.dagsalmanackan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.tg3.dagsalmanackan.ConfigInstalledWidgetTest.click;
import static se.tg3.dagsalmanackan.ConfigInstalledWidgetTest.openEditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerDialogTest {

    private Activity editor;

    /** Opens the picker for the gradient's first colour, as the style editor does. */
    private AlertDialog openPicker() {
        // Day widget id 2 has unsaved defaults, so the swatch starts at 0xff87cefa.
        editor = openEditor(false, 2);
        // Opens the custom section first, where the swatch sits.
        click(editor, R.id.custom_color_scheme_title, 1);
        click(editor, R.id.custom_color_1, 1);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private int swatch() {
        return ((ColorDrawable) editor.findViewById(R.id.custom_color_1).getBackground()).getColor();
    }

    /**
     * Idling the main looper makes any work the click posted, such as the dismissal checked
     * afterwards, run first.
     */
    private static void press(AlertDialog picker, int button) {
        picker.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, float x, float y) {
        // Only ACTION_DOWN is sent; the assertions after each touch show that it alone moves the
        // colour.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private static String newRgb(AlertDialog picker) {
        return ((TextView) picker.findViewById(R.id.colorpicker_view_new_rgb_val)).getText().toString();
    }

    @Test
    public void presetTapReportsThatColourAndCloses() {
        AlertDialog picker = openPicker();
        picker.findViewById(R.id.colorpicker_preset_color_14).performClick();

        // Preset 14 arrives as this opaque value without any OK tap.
        assertEquals(0xff0000ff, swatch());
        assertFalse(picker.isShowing());
    }

    @Test
    public void allColoursChoosesByHueSquareAndHex() {
        AlertDialog picker = openPicker();
        View hue = picker.findViewById(R.id.colorpicker_view_hue);
        View satVal = picker.findViewById(R.id.colorpicker_view_sat_val);
        // The picker opens in preset mode with the hue bar hidden.
        assertEquals(View.INVISIBLE, hue.getVisibility());

        press(picker, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(picker.isShowing());
        assertEquals(View.VISIBLE, hue.getVisibility());
        assertFalse(picker.findViewById(R.id.colorpicker_preset_color_0).isShown());
        // The neutral button now names the mode it leads back to.
        assertEquals("Förvalda färger", picker.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

        // A quarter down the bar is hue 270; saturation and value stay those of the old colour.
        touch(hue, 1, hue.getHeight() / 4f);
        float[] hsv = new float[3];
        Color.colorToHSV(0x87cefa, hsv);
        hsv[0] = 270;
        // The hue runs from 360 at the top of the bar to 0 at the bottom, so a quarter down gives
        // 360 × 0.75 = 270. The expected text keeps the old colour's saturation and value.
        assertEquals(String.format("#%06x", Color.HSVToColor(hsv) & 0xffffff), newRgb(picker));

        // The top right corner of the square is the pure hue.
        touch(satVal, satVal.getWidth(), 0);
        // The square's top right is full saturation and value, so both the hex label and the
        // new-colour patch show the pure hue.
        assertEquals(String.format("#%06x", Color.HSVToColor(new float[] {270, 1, 1}) & 0xffffff), newRgb(picker));
        assertEquals(Color.HSVToColor(new float[] {270, 1, 1}),
                ((ColorDrawable) picker.findViewById(R.id.colorpicker_view_new_color).getBackground()).getColor());

        // Six hex digits set the colour and move the hue cursor to a third of the way up.
        ((EditText) picker.findViewById(R.id.colorpicker_view_edit_rgb_val)).setText("00ff00");
        // The label echoes the field as '#' followed by six lowercase digits.
        assertEquals("#00ff00", newRgb(picker));
        ConstraintLayout.LayoutParams cursor = (ConstraintLayout.LayoutParams)
                picker.findViewById(R.id.colorpicker_view_hue_cursor).getLayoutParams();
        int cursorHeight = picker.findViewById(R.id.colorpicker_view_hue_cursor).getHeight();
        // Hue 120 sits (1 − 120/360) = 2/3 of the bar's height below its top, so a 300-pixel bar
        // gives 200. The margin subtracts half the cursor's height so the cursor is centred on
        // that point.
        assertEquals(hue.getTop() - cursorHeight / 2 + (int) (hue.getHeight() * (1 - 120f / 360)), cursor.topMargin);

        press(picker, DialogInterface.BUTTON_POSITIVE);
        // OK reports the edited colour with full alpha.
        assertEquals(0xff00ff00, swatch());
    }

    @Test
    public void okInPresetModeAndCancelReportNothing() {
        AlertDialog picker = openPicker();
        // OK while still in preset mode closes the picker and leaves the swatch unchanged.
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertFalse(picker.isShowing());
        assertEquals(0xff87cefa, swatch());

        click(editor, R.id.custom_color_1, 1);
        picker = (AlertDialog) ShadowDialog.getLatestDialog();
        press(picker, DialogInterface.BUTTON_NEUTRAL);
        // Two neutral taps return to the presets, and the label then reads "Alla färger"; a third
        // tap goes back to all colours before a hue is touched.
        press(picker, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Alla färger", picker.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        press(picker, DialogInterface.BUTTON_NEUTRAL);
        touch(picker.findViewById(R.id.colorpicker_view_hue), 1, 0);
        // Cancel drops the touched hue, and the swatch keeps its starting colour.
        press(picker, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(picker.isShowing());
        assertEquals(0xff87cefa, swatch());
    }
}
