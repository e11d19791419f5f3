/*
 * Shows a color chooser in an AlertDialog with two panels: a grid of preset swatches and an HSV
 * picker made of a vertical hue bar, a saturation/value square and a hex text field. The shared
 * hsv array holds the working color; touch handlers and the text watcher write into it, then
 * placeHueCursor, placeSatValCursor and updateColorViews redraw from it. Cursor offsets and view
 * sizes are captured once, in the first global layout callback, so cursor placement depends on
 * that pass having run. The listener is called either at once when a swatch is clicked, which also
 * dismisses the dialog, or on OK, but only while the all-colors panel is showing.
 */
package se.tg3.dagsalmanackan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

public class ColorPickerDialog {

    /**
     * Receives a full ARGB int: a swatch's background color, or the HSV result converted with
     * Color.HSVToColor, which sets alpha to 0xFF.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int colorHex);
    }

    private final View hueView;
    private final ColorPickerSelectionView satValView;
    private final ImageView hueCursor;
    private final ImageView satValCursor;
    private final View newColorView;
    private final TextView newRgbText;
    private final InputMethodManager inputMethodManager;
    private final EditText rgbEdit;
    /**
     * Hue in degrees 0..360 at index 0, saturation and value as 0..1 at indexes 1 and 2, the
     * layout Color.colorToHSV fills.
     */
    private final float[] hsv = new float[3];
    /**
     * 1 while the preset panel is visible, 0 while the all-colors panel is visible;
     * onPositiveClick reads it to decide whether OK reports a color.
     */
    private int mode;
    /**
     * These offsets and sizes stay zero until the layout callback fills them.
     */
    private int hueLeft;
    private int hueTop;
    private int satValLeft;
    private int satValTop;
    private float hueHeight;
    private float satValHeight;
    private float satValWidth;

    public ColorPickerDialog(Context context, String title, int colorHex, OnColorSelectedListener listener) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View dialogLayout = layoutInflater.inflate(R.layout.colorpicker_dialog, null);
        hueView = dialogLayout.findViewById(R.id.colorpicker_view_hue);
        satValView = dialogLayout.findViewById(R.id.colorpicker_view_sat_val);
        hueCursor = dialogLayout.findViewById(R.id.colorpicker_view_hue_cursor);
        satValCursor = dialogLayout.findViewById(R.id.colorpicker_view_sat_val_cursor);
        View oldColorView = dialogLayout.findViewById(R.id.colorpicker_view_old_color);
        newColorView = dialogLayout.findViewById(R.id.colorpicker_view_new_color);
        TextView oldRgbText = dialogLayout.findViewById(R.id.colorpicker_view_old_rgb_val);
        newRgbText = dialogLayout.findViewById(R.id.colorpicker_view_new_rgb_val);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        rgbEdit = dialogLayout.findViewById(R.id.colorpicker_view_edit_rgb_val);

        // Start from the given color
        Color.colorToHSV(colorHex, hsv);

        // Update view
        satValView.setHue(hsv[0]);
        // The mask drops alpha so exactly six hex digits print, e.g. 0xFF336699 gives "#336699".
        oldRgbText.setText(String.format("#%06x", colorHex & 0xFFFFFF));
        newRgbText.setText(String.format("#%06x", colorHex & 0xFFFFFF));
        oldColorView.setBackgroundColor(colorHex);
        newColorView.setBackgroundColor(colorHex);

        // Wait until layout is complete (can't reliably get view sizes until it has executed at least one cycle)
        ViewTreeObserver vto = dialogLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Store properties from the views that will help us calculate positions
                hueHeight = hueView.getHeight();
                // Shifts the hue cursor left by an eighth of its width, so a 40 px cursor sits 5
                // px left of the bar, unlike the satVal cursor, which is centered.
                hueLeft = hueView.getLeft() - hueCursor.getWidth() / 8;
                // Subtracting half the cursor height centers it vertically on the hue position.
                hueTop = hueView.getTop() - hueCursor.getHeight() / 2;
                placeHueCursor();

                satValWidth = satValView.getWidth();
                satValHeight = satValView.getHeight();
                satValLeft = satValView.getLeft() - satValCursor.getWidth() / 2;
                satValTop = satValView.getTop() - satValCursor.getHeight() / 2;
                placeSatValCursor();

                // Removing the listener keeps later layout passes, including those caused by
                // moving the cursors, from re-running this setup.
                dialogLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Listen to touches within color bars and set color accordingly
        hueView.setOnTouchListener((v, evt) -> onHueTouch(v, evt));
        satValView.setOnTouchListener((v, evt) -> onSatValTouch(v, evt));

        rgbEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pastedHex = s.toString();
                // Acts only at exactly six characters and parses them in base 16; the parsed value
                // has no alpha bits, which colorToHSV ignores anyway.
                if (pastedHex.length() == 6) {
                    // set color
                    int pastedColorHex = Integer.parseInt(pastedHex, 16);
                    Color.colorToHSV(pastedColorHex, hsv);
                    satValView.setHue(hsv[0]);
                    placeHueCursor();
                    placeSatValCursor();
                    // updateColorViews clears this field, which fires onTextChanged again with
                    // empty text; that second call is ignored because its length is not 6.
                    updateColorViews();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Switch between "Preset colors" and "All colors"
        mode = 1;
        Group allColorsGroup = dialogLayout.findViewById(R.id.color_picker_all_colors_group);
        Group presetColorsGroup = dialogLayout.findViewById(R.id.color_picker_preset_colors_group);
        allColorsGroup.setVisibility(View.INVISIBLE);
        presetColorsGroup.setVisibility(View.VISIBLE);

        // The neutral button gets a null listener here; its toggle handler is attached to the
        // button itself in onDialogShow, because AlertDialog dismisses the dialog after its own
        // button listeners run.
        AlertDialog alertDialog = new AlertDialog.Builder(context).setView(dialogLayout).setTitle(title)
                .setPositiveButton(android.R.string.ok, (dialog, id) -> onPositiveClick(listener, dialog, id))
                .setNegativeButton(android.R.string.cancel, null).setNeutralButton(R.string.color_picker_all_colors, null).create();
        alertDialog.setOnShowListener(dialogInterface -> onDialogShow(allColorsGroup, presetColorsGroup, dialogInterface));
        alertDialog.show();

        // If it's a preset color that is clicked, update the color and dismiss the dialog
        int[] presetColorIds = {
                R.id.colorpicker_preset_color_0,
                R.id.colorpicker_preset_color_1,
                R.id.colorpicker_preset_color_2,
                R.id.colorpicker_preset_color_3,
                R.id.colorpicker_preset_color_4,
                R.id.colorpicker_preset_color_5,
                R.id.colorpicker_preset_color_6,
                R.id.colorpicker_preset_color_7,
                R.id.colorpicker_preset_color_8,
                R.id.colorpicker_preset_color_9,
                R.id.colorpicker_preset_color_10,
                R.id.colorpicker_preset_color_11,
                R.id.colorpicker_preset_color_12,
                R.id.colorpicker_preset_color_13,
                R.id.colorpicker_preset_color_14,
                R.id.colorpicker_preset_color_15,
                R.id.colorpicker_preset_color_16,
                R.id.colorpicker_preset_color_17,
                R.id.colorpicker_preset_color_18,
                R.id.colorpicker_preset_color_19,
                R.id.colorpicker_preset_color_20,
                R.id.colorpicker_preset_color_21,
                R.id.colorpicker_preset_color_22,
                R.id.colorpicker_preset_color_23
        };
        // Every swatch shares one handler, which reads the chosen color from that swatch's
        // background.
        for (int presetColorId : presetColorIds) {
            dialogLayout.findViewById(presetColorId).setOnClickListener(v -> onPresetClick(listener, alertDialog, v));
        }

        // Use white borders on dark mode
        int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Masking uiMode with UI_MODE_NIGHT_MASK isolates the night bits before comparing with
        // UI_MODE_NIGHT_YES.
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            dialogLayout.findViewById(R.id.colorpicker_preset_border_left).setBackgroundColor(Color.WHITE);
            dialogLayout.findViewById(R.id.colorpicker_preset_border_right).setBackgroundColor(Color.WHITE);
            dialogLayout.findViewById(R.id.colorpicker_preset_border_top).setBackgroundColor(Color.WHITE);
            dialogLayout.findViewById(R.id.colorpicker_preset_border_bottom).setBackgroundColor(Color.WHITE);
        }
    }

    private static void onPresetClick(OnColorSelectedListener listener, AlertDialog alertDialog, View v) {
        // Requires each swatch background to be a ColorDrawable; any other drawable type makes
        // this cast throw.
        ColorDrawable colorDrawable = (ColorDrawable) v.getBackground();
        int presetColor = colorDrawable.getColor();
        listener.onColorSelected(presetColor);
        alertDialog.dismiss();
    }

    private void placeHueCursor() {
        // Use custom placement so that the position is relative to the hueView
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) hueCursor.getLayoutParams();
        layoutParams.leftMargin = hueLeft;
        // Hue 360 is at the top of the bar and 0 at the bottom: with hueHeight 300 and hue 120,
        // the cursor sits 300 * (1 - 1/3) = 200 px below hueTop.
        layoutParams.topMargin = hueTop + (int) (hueHeight * (1 - hsv[0] / 360));
        hueCursor.setLayoutParams(layoutParams);
    }

    private void placeSatValCursor() {
        // Use custom placement so that the position is relative to the satValView
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) satValCursor.getLayoutParams();
        // Saturation grows left to right and value grows bottom to top: with width 200 and
        // saturation 0.5 the cursor is 100 px right of satValLeft.
        layoutParams.leftMargin = satValLeft + (int) (hsv[1] * satValWidth);
        layoutParams.topMargin = satValTop + (int) ((1 - hsv[2]) * satValHeight);
        satValCursor.setLayoutParams(layoutParams);
    }

    private void updateColorViews() {
        newColorView.setBackgroundColor(Color.HSVToColor(hsv));
        // Same mask as the initial labels, so the new hex text also shows six digits without
        // alpha.
        newRgbText.setText(String.format("#%06x", Color.HSVToColor(hsv) & 0xFFFFFF));

        rgbEdit.setText("");
        // Hides the soft keyboard after each color change, whether it came from touch or typed
        // hex.
        inputMethodManager.hideSoftInputFromWindow(rgbEdit.getWindowToken(), 0);
    }

    private boolean onHueTouch(View v, MotionEvent evt) {
        // Only down, move and up are consumed; any other action returns false and leaves hsv
        // untouched.
        if (evt.getAction() == MotionEvent.ACTION_MOVE || evt.getAction() == MotionEvent.ACTION_DOWN
                || evt.getAction() == MotionEvent.ACTION_UP) {
            // Set the hue value based on the touch Y position relative to the hueView
            float y = Math.min(Math.max(evt.getY(), 0), hueHeight);
            hsv[0] = (1 - y / hueHeight) * 360f;
            satValView.setHue(hsv[0]);
            placeHueCursor();
            updateColorViews();
            return true;
        }
        return false;
    }

    private boolean onSatValTouch(View v, MotionEvent evt) {
        if (evt.getAction() == MotionEvent.ACTION_MOVE || evt.getAction() == MotionEvent.ACTION_DOWN
                || evt.getAction() == MotionEvent.ACTION_UP) {
            // Set the saturation and value based on the touch X and Y position relative to the satValView
            float x = Math.min(Math.max(evt.getX(), 0), satValWidth);
            // Divides by the live view width rather than satValWidth; both are equal once the
            // layout callback has run.
            hsv[1] = x / satValView.getWidth();
            float y = Math.min(Math.max(evt.getY(), 0), satValHeight);
            // Inverted so the top edge (y = 0) is full value 1 and the bottom edge is value 0.
            hsv[2] = 1 - (y / satValHeight);
            placeSatValCursor();
            updateColorViews();
            return true;
        }
        return false;
    }

    private void onPositiveClick(OnColorSelectedListener listener, DialogInterface dialog, int id) {
        // Only change the color if OK was clicked when "All colors" was showing
        if (mode == 0) {
            listener.onColorSelected(Color.HSVToColor(hsv));
        }
    }

    /**
     * Flips mode and swaps which group is visible; the button text always names the panel that is
     * currently hidden.
     */
    private void onToggleClick(Button neutralButton, Group allColorsGroup, Group presetColorsGroup, View v) {
        if (mode == 0) {
            mode = 1;
            neutralButton.setText(R.string.color_picker_all_colors);
            allColorsGroup.setVisibility(View.INVISIBLE);
            presetColorsGroup.setVisibility(View.VISIBLE);
        } else {
            mode = 0;
            neutralButton.setText(R.string.color_picker_preset_colors);
            allColorsGroup.setVisibility(View.VISIBLE);
            presetColorsGroup.setVisibility(View.INVISIBLE);
        }
    }

    private void onDialogShow(Group allColorsGroup, Group presetColorsGroup, DialogInterface dialogInterface) {
        // getButton returns the button only once the dialog has been shown, which is why this
        // wiring runs in the show listener.
        Button neutralButton = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_NEUTRAL);
        neutralButton.setOnClickListener(v -> onToggleClick(neutralButton, allColorsGroup, presetColorsGroup, v));
    }

}
