/*
 * Wires the calendar style screen of an activity to a shared CalendarSettings object. bindViews
 * looks up every control by id, shows the current values and installs click and seek-bar handlers.
 * Each handler writes its new value straight into settings and repaints the matching preview.
 * Colours are kept in settings as 24-bit RGB and made opaque with 0xFF000000 only when painted on
 * a view. The preview views are fields because several handlers repaint them, so bindViews must
 * run before any handler fires. Choosing a preset scheme or applying the custom one changes
 * customSchemeShown and calls the OnChangeListener; other edits change settings and views without
 * calling it.
 */
package se.tg3.dagsalmanackan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.Group;

import java.util.Calendar;

class CalendarStyleEditor {

    /**
     * Icons for the eight gradient directions, indexed by settings.direction.
     * rotateGradientDirection wraps at this array's length, so adding an entry adds one more
     * direction step.
     */
    private static final int[] directionIcons = {
            R.drawable.direction_north,      // index 0, gradient direction = 0
            R.drawable.direction_north_east, // index 1, gradient direction = 1
            R.drawable.direction_east,       // index 2, gradient direction = 2
            R.drawable.direction_south_east, // index 3, gradient direction = 3
            R.drawable.direction_south,      // index 4, gradient direction = 4
            R.drawable.direction_south_west, // index 5, gradient direction = 5
            R.drawable.direction_west,       // index 6, gradient direction = 6
            R.drawable.direction_north_west  // index 7, gradient direction = 7
    };

    /**
     * Fired after a preset scheme is chosen or the custom scheme is applied. It takes no
     * arguments, so the receiver has to read the new state from the shared settings object.
     */
    interface OnChangeListener {
        void onChange();
    }

    private final Activity activity;
    private final CalendarSettings settings;
    /**
     * Flags read by index for which calendar parts are enabled: 0 date line, 1 weekday text, 2
     * Sunday text, 3 week number, 4 today marker. The array must have at least five entries.
     */
    private final boolean[] enabledSections;
    private final OnChangeListener listener;

    /**
     * Assigned only in bindViews and repainted by later handlers, so these stay null until
     * bindViews has run.
     */
    private ImageView previewImage;
    private TextView weekdayPreview;
    private TextView sundayPreview;
    private TextView weekNumberPreview;
    private TextView todayPreview;

    // 0.39215687 is 100 / 255
    private static int alphaToProgress(int alpha) {
        // Scales a 0–255 alpha to the 0–100 seek-bar range and rounds. For example 102 becomes 40
        // and 255 becomes 100; the clamp keeps any out-of-range input within 0–100.
        int progress = Math.round(alpha * 0.39215687F);
        return clamp(progress, 100);
    }

    /**
     * Inverse of alphaToProgress: progress 40 gives alpha 102, and progress 1 gives 2.55, which
     * rounds to 3. Because only 101 bar positions map onto 256 alpha values, not every alpha can
     * be reached from the bar.
     */
    private static int progressToAlpha(int progress) {
        int alpha = Math.round(progress / 0.39215687F);
        return clamp(alpha, 255);
    }

    /**
     * Limits value to the closed range 0 to max; negative input becomes 0.
     */
    private static int clamp(int value, int max) {
        return Math.min(max, Math.max(0, value));
    }

    /**
     * Stores references only and touches no view until bindViews. Every handler mutates the
     * settings object in place, so the caller sees edits without copying them back.
     */
    CalendarStyleEditor(
            Activity activity, CalendarSettings settings,
            boolean[] enabledSections, OnChangeListener listener
    ) {
        this.activity = activity;
        this.settings = settings;
        this.enabledSections = enabledSections;
        this.listener = listener;
    }

    // Called by TextViewClickListener for the previous date format button
    public static void onDateFormatPrevious(
            CalendarStyleEditor editor, TextView dateFormatCaption, int year, int month, int day, View view) {
        // Delegates to decrementDateFormat with the same caption and captured date, so the
        // previous button gets the same 0–7 clamping as the next button.
        editor.decrementDateFormat(dateFormatCaption, year, month, day, view);
    }

    /**
     * Must run once, after the activity's layout is in place, because every control is found by
     * view id. It also fills the preview fields that the handlers later repaint.
     */
    void bindViews() {
        TextView textSizeCaption = activity.findViewById(R.id.text_size_caption);
        // The caption is rendered through the text_size string resource, with the size as its
        // format argument.
        textSizeCaption.setText(activity.getString(R.string.text_size, settings.textSize));
        activity.findViewById(R.id.text_size_decrease).setOnClickListener(
                view -> decreaseTextSize(textSizeCaption, view));
        activity.findViewById(R.id.text_size_increase).setOnClickListener(
                view -> increaseTextSize(textSizeCaption, view));

        if (enabledSections[0]) {
            // Today's date
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            // Today's date is captured once, so the caption keeps formatting this same date for as
            // long as the screen stays open. Calendar.MONTH is zero-based, so January reads 0 and
            // is passed to formatDate as 1.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            TextView dateFormatCaption = activity.findViewById(R.id.date_format_caption);
            dateFormatCaption.setText(CalendarRenderer.formatDate(
                    settings.dateFormat, year, month, day
            ));
            // The previous button is given a TextViewClickListener built from this editor, the
            // caption and the captured date. The next button uses a lambda instead.
            activity.findViewById(R.id.date_format_previous).setOnClickListener(
                    new TextViewClickListener(this, dateFormatCaption, year, month, day));
            activity.findViewById(R.id.date_format_next).setOnClickListener(
                    view -> incrementDateFormat(dateFormatCaption, year, month, day, view));
        } else {
            // With the date line disabled, the whole date format group is removed from the layout
            // rather than only hidden.
            activity.findViewById(R.id.date_format_group).setVisibility(View.GONE);
        }

        for (int i = 0; i < CalendarRenderer.colorSchemeButtonIds.length; ++i) {
            // Copied into a final local because the lambda has to capture this iteration's index,
            // and the loop variable changes on every pass.
            final int scheme = i;
            activity.findViewById(CalendarRenderer.colorSchemeButtonIds[i]).setOnClickListener(
                    view -> selectColorScheme(scheme, view)
            );
        }

        previewImage = activity.findViewById(R.id.custom_color_preview);
        // Valid only after previewImage has been assigned on the line above.
        updatePreview();

        ImageView gradientColor1 = activity.findViewById(R.id.custom_color_1);
        TextView gradientColor1Caption = activity.findViewById(R.id.custom_color_1_caption);
        // Stored colours carry no alpha byte, so the top byte is forced to 0xFF; a stored 0x3366CC
        // is painted as 0xFF3366CC.
        gradientColor1.setBackgroundColor(settings.gradientColor1 | 0xFF000000);
        // The swatch and its caption share one listener, so tapping either opens the same picker.
        View.OnClickListener gradientColor1Listener = view -> pickGradientColor1(gradientColor1, view);
        gradientColor1.setOnClickListener(gradientColor1Listener);
        gradientColor1Caption.setOnClickListener(gradientColor1Listener);

        ImageView gradientColor2 = activity.findViewById(R.id.custom_color_2);
        TextView gradientColor2Caption = activity.findViewById(R.id.custom_color_2_caption);
        gradientColor2.setBackgroundColor(settings.gradientColor2 | 0xFF000000);
        View.OnClickListener gradientColor2Listener = view -> pickGradientColor2(gradientColor2, view);
        gradientColor2.setOnClickListener(gradientColor2Listener);
        gradientColor2Caption.setOnClickListener(gradientColor2Listener);

        ImageView gradientDirection = activity.findViewById(R.id.custom_color_direction);
        TextView gradientDirectionCaption = activity.findViewById(R.id.custom_color_direction_caption);
        // settings.direction is used directly as an array index, so it must lie in the range 0–7.
        gradientDirection.setImageResource(directionIcons[settings.direction]);
        View.OnClickListener gradientDirectionListener = view -> rotateGradientDirection(gradientDirection, view);
        gradientDirection.setOnClickListener(gradientDirectionListener);
        gradientDirectionCaption.setOnClickListener(gradientDirectionListener);

        // Each preview is looked up even when its section is disabled, because
        // setSectionsVisibility later changes all four.
        weekdayPreview = activity.findViewById(R.id.custom_color_preview_weekday);
        if (enabledSections[1]) {
            weekdayPreview.setTextColor(settings.weekdayColor | 0xFF000000);
            weekdayPreview.setOnClickListener(this::pickWeekdayColor);
        } else {
            weekdayPreview.setVisibility(View.GONE);
        }

        sundayPreview = activity.findViewById(R.id.custom_color_preview_sunday);
        if (enabledSections[2]) {
            sundayPreview.setTextColor(settings.sundayColor | 0xFF000000);
            sundayPreview.setOnClickListener(this::pickSundayColor);
        } else {
            sundayPreview.setVisibility(View.GONE);
        }

        weekNumberPreview = activity.findViewById(R.id.custom_color_preview_week_number);
        if (enabledSections[3]) {
            weekNumberPreview.setTextColor(settings.weekNumberColor | 0xFF000000);
            weekNumberPreview.setOnClickListener(this::pickWeekNumberColor);
        } else {
            weekNumberPreview.setVisibility(View.GONE);
        }

        todayPreview = activity.findViewById(R.id.custom_color_preview_today);
        if (enabledSections[4]) {
            todayPreview.setTextColor(settings.todayColor | 0xFF000000);
            todayPreview.setBackgroundColor(settings.todayBackgroundColor | 0xFF000000);
            todayPreview.setOnClickListener(this::showTodayOptionPicker);
        } else {
            todayPreview.setVisibility(View.GONE);
        }

        LabeledSeekBar alphaPicker = activity.findViewById(R.id.custom_color_alpha);
        // The bar shows a 0–100 percentage of the stored 0–255 alpha.
        alphaPicker.setProgress(alphaToProgress(settings.alpha));
        alphaPicker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Alpha is written only when the finger lifts, so dragging does not rebuild the
                // preview bitmap on every step.
                settings.alpha = progressToAlpha(alphaPicker.getProgress());
                updatePreview();
            }
        });
        // The zero and 100 labels nudge the bar down or up by one percent per tap.
        activity.findViewById(R.id.custom_color_alpha_zero).setOnClickListener(
                view -> decreaseAlpha(alphaPicker, view)
        );
        activity.findViewById(R.id.custom_color_alpha_100).setOnClickListener(
                view -> increaseAlpha(alphaPicker, view)
        );

        activity.findViewById(R.id.custom_color_apply_button).setOnClickListener(
                this::applyCustomColors
        );

        Group colorSchemesGroup = activity.findViewById(R.id.color_schemes_group);
        // The preset group and the custom section are always set to opposite states. INVISIBLE,
        // rather than GONE, keeps each part's space in the layout.
        colorSchemesGroup.setVisibility(settings.customSchemeShown ? View.INVISIBLE : View.VISIBLE);
        // Depends on the four preview fields assigned above.
        setSectionsVisibility(settings.customSchemeShown ? View.VISIBLE : View.INVISIBLE);

        activity.findViewById(R.id.color_schemes_title).setOnClickListener(
                view -> showColorSchemes(colorSchemesGroup, view));
        activity.findViewById(R.id.custom_color_scheme_title).setOnClickListener(
                view -> showCustomScheme(colorSchemesGroup, view));
    }

    private void decreaseTextSize(TextView captionView, View view) {
        // Decrement then clamp keeps the size within 10–50: at 10 it becomes 9 and is raised back
        // to 10.
        settings.textSize = Math.max(10, --settings.textSize);
        captionView.setText(activity.getString(R.string.text_size, settings.textSize));
    }

    private void increaseTextSize(TextView captionView, View view) {
        // At 50 the increment gives 51, which the clamp lowers back to 50.
        settings.textSize = Math.min(50, ++settings.textSize);
        captionView.setText(activity.getString(R.string.text_size, settings.textSize));
    }

    private void incrementDateFormat(TextView dateFormatCaption, int year, int month, int day, View view) {
        // The format index is held in 0–7; at 7, a further press leaves it at 7. The caption is
        // then re-rendered with the captured date.
        settings.dateFormat = Math.min(7, ++settings.dateFormat);
        dateFormatCaption.setText(CalendarRenderer.formatDate(settings.dateFormat, year, month, day));
    }

    private void decrementDateFormat(TextView dateFormatCaption, int year, int month, int day, View view) {
        // At 0, the decrement gives -1, which is raised back to 0.
        settings.dateFormat = Math.max(0, --settings.dateFormat);
        dateFormatCaption.setText(CalendarRenderer.formatDate(settings.dateFormat, year, month, day));
    }

    private void selectColorScheme(int scheme, View view) {
        // The custom flag is cleared before notifying, so the listener sees the preset as the
        // active scheme.
        settings.colorScheme = scheme;
        settings.customSchemeShown = false;
        listener.onChange();
    }

    /**
     * Title taps only switch which part is visible. They change no settings and do not notify the
     * listener.
     */
    private void showColorSchemes(Group colorSchemesGroup, View view) {
        colorSchemesGroup.setVisibility(View.VISIBLE);
        setSectionsVisibility(View.INVISIBLE);
    }

    private void showCustomScheme(Group colorSchemesGroup, View view) {
        colorSchemesGroup.setVisibility(View.INVISIBLE);
        setSectionsVisibility(View.VISIBLE);
    }

    /**
     * Hiding sets every preview to INVISIBLE. Showing restores each preview from enabledSections,
     * so disabled sections go back to GONE instead of becoming visible.
     */
    private void setSectionsVisibility(int visibility) {
        activity.findViewById(R.id.custom_color_scheme_group).setVisibility(visibility);
        if (visibility == View.INVISIBLE) {
            weekdayPreview.setVisibility(View.INVISIBLE);
            sundayPreview.setVisibility(View.INVISIBLE);
            weekNumberPreview.setVisibility(View.INVISIBLE);
            todayPreview.setVisibility(View.INVISIBLE);
        } else {
            weekdayPreview.setVisibility(enabledSections[1] ? View.VISIBLE : View.GONE);
            sundayPreview.setVisibility(enabledSections[2] ? View.VISIBLE : View.GONE);
            weekNumberPreview.setVisibility(enabledSections[3] ? View.VISIBLE : View.GONE);
            todayPreview.setVisibility(enabledSections[4] ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The picker starts from the stored colour made opaque. It reports the chosen colour through
     * the lambda, which also receives the swatch so it can be repainted.
     */
    private void pickGradientColor1(ImageView gradientColor1, View view) {
        new ColorPickerDialog(
                activity, activity.getString(R.string.gradient_color_1),
                settings.gradientColor1 | 0xFF000000,
                color -> setGradientColor1(gradientColor1, color));
    }

    private void pickGradientColor2(ImageView gradientColor2, View view) {
        new ColorPickerDialog(
                activity, activity.getString(R.string.gradient_color_2),
                settings.gradientColor2 | 0xFF000000,
                color -> setGradientColor2(gradientColor2, color));
    }

    private void setGradientColor1(ImageView gradientColor1, int color) {
        // Only the RGB bits are stored, so any alpha from the picker is dropped. The gradient's
        // alpha is passed separately from settings.alpha in updatePreview.
        settings.gradientColor1 = color & 0xFFFFFF;
        gradientColor1.setBackgroundColor(color);
        updatePreview();
    }

    private void setGradientColor2(ImageView gradientColor2, int color) {
        settings.gradientColor2 = color & 0xFFFFFF;
        gradientColor2.setBackgroundColor(color);
        updatePreview();
    }

    private void rotateGradientDirection(ImageView gradientDirection, View view) {
        // Increment then wrap: direction 7 becomes 8, which equals the array length, and is reset
        // to 0.
        if (++settings.direction == directionIcons.length) {
            settings.direction = 0;
        }
        gradientDirection.setImageResource(directionIcons[settings.direction]);
        updatePreview();
    }

    /**
     * Text colour pickers update settings and the matching preview only. The gradient bitmap is
     * not rebuilt because createGradientBitmap does not take these colours.
     */
    private void pickWeekdayColor(View view) {
        new ColorPickerDialog(
                activity, activity.getString(R.string.text_color_weekday),
                settings.weekdayColor | 0xFF000000,
                this::setWeekdayColor);
    }

    private void pickSundayColor(View view) {
        new ColorPickerDialog(
                activity, activity.getString(R.string.text_color_sunday),
                settings.sundayColor | 0xFF000000,
                this::setSundayColor);
    }

    private void pickWeekNumberColor(View view) {
        new ColorPickerDialog(
                activity, activity.getString(R.string.text_color_week_number),
                settings.weekNumberColor | 0xFF000000,
                this::setWeekNumberColor);
    }

    private void setWeekdayColor(int color) {
        // Masked to RGB, like the other stored colours.
        settings.weekdayColor = color & 0xFFFFFF;
        weekdayPreview.setTextColor(color);
    }

    private void setSundayColor(int color) {
        settings.sundayColor = color & 0xFFFFFF;
        sundayPreview.setTextColor(color);
    }

    private void setWeekNumberColor(int color) {
        settings.weekNumberColor = color & 0xFFFFFF;
        weekNumberPreview.setTextColor(color);
    }

    /**
     * Opens a small dialog offering either the text colour or the background colour for today.
     * Each option row shows the current colour as an opaque swatch.
     */
    private void showTodayOptionPicker(View view) {
        View optionView = LayoutInflater.from(activity).inflate(R.layout.today_option_picker, null);
        AlertDialog optionDialog = new AlertDialog.Builder(activity).setView(optionView).create();

        TextView textOption = optionView.findViewById(R.id.today_option_text);
        ImageView textImage = optionView.findViewById(R.id.today_option_text_image);
        textImage.setBackgroundColor(settings.todayColor | 0xFF000000);
        // The text path keeps the option dialog open until a colour is chosen, and setTodayColor
        // then dismisses it. The background path dismisses it before its picker opens.
        View.OnClickListener textColorListener = view1 -> new ColorPickerDialog(
                activity, activity.getString(R.string.text_color_today),
                settings.todayColor | 0xFF000000,
                color -> setTodayColor(optionDialog, color));
        textOption.setOnClickListener(textColorListener);
        textImage.setOnClickListener(textColorListener);

        TextView backgroundOption = optionView.findViewById(R.id.today_option_background);
        ImageView backgroundImage = optionView.findViewById(R.id.today_option_background_image);
        backgroundImage.setBackgroundColor(settings.todayBackgroundColor | 0xFF000000);
        View.OnClickListener backgroundColorListener = view1 -> pickTodayBackgroundColor(optionDialog, view1);
        backgroundOption.setOnClickListener(backgroundColorListener);
        backgroundImage.setOnClickListener(backgroundColorListener);

        optionDialog.show();
    }

    private void pickTodayBackgroundColor(AlertDialog optionDialog, View view) {
        optionDialog.dismiss();
        new ColorPickerDialog(
                activity, activity.getString(R.string.background_color_today),
                settings.todayBackgroundColor | 0xFF000000,
                this::setTodayBackgroundColor);
    }

    private void setTodayColor(AlertDialog optionDialog, int color) {
        optionDialog.dismiss();
        settings.todayColor = color & 0xFFFFFF;
        todayPreview.setTextColor(color);
    }

    private void setTodayBackgroundColor(int color) {
        settings.todayBackgroundColor = color & 0xFFFFFF;
        todayPreview.setBackgroundColor(color);
    }

    private void decreaseAlpha(LabeledSeekBar alphaPicker, View view) {
        // Steps the bar down by one and converts to alpha, then sets the bar again from that alpha
        // so the bar and the stored value agree. At progress 0 the step is clamped and alpha stays
        // 0.
        alphaPicker.setProgress(Math.max(0, alphaPicker.getProgress() - 1));
        settings.alpha = progressToAlpha(alphaPicker.getProgress());
        alphaPicker.setProgress(alphaToProgress(settings.alpha));
        updatePreview();
    }

    private void increaseAlpha(LabeledSeekBar alphaPicker, View view) {
        // Same round trip upward, capped at 100, which maps to alpha 255.
        alphaPicker.setProgress(Math.min(100, alphaPicker.getProgress() + 1));
        settings.alpha = progressToAlpha(alphaPicker.getProgress());
        alphaPicker.setProgress(alphaToProgress(settings.alpha));
        updatePreview();
    }

    private void updatePreview() {
        // Rebuilds the whole preview bitmap from the two gradient colours, the direction and the
        // alpha whenever any one of them changes.
        Bitmap previewBitmap = CalendarRenderer.createGradientBitmap(
                settings.gradientColor1, settings.gradientColor2, settings.direction, settings.alpha
        );
        previewImage.setImageBitmap(previewBitmap);
    }

    private void applyCustomColors(View view) {
        // Marks the custom scheme as active and notifies. The custom colours themselves were
        // already written into settings by the individual pickers.
        settings.customSchemeShown = true;
        listener.onChange();
    }
}
