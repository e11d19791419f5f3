/*
 * Seek bar that draws a text label of its current value on top of itself. Subclasses map the
 * 0..getMax() progress onto their own range through getMinValue, getMaxValue and formatValue. The
 * label's paint colour and size come from the text_size_medium_wrap_content style, falling back to
 * opaque black and 18 scaled pixels.
 */
package se.tg3.dagsalmanackan;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

abstract class LabeledSeekBar extends androidx.appcompat.widget.AppCompatSeekBar {

    private final Context context;

    private Paint textPaint;
    private float minValue;
    private float valueRange;

    public LabeledSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // initPaint runs inside this constructor, so subclass overrides of getMinValue and
        // getMaxValue execute before the subclass's own fields are initialised.
        initPaint();
    }

    private void initPaint() {
        textPaint = new Paint();
        textPaint.setColor(getTextColorFromBaseStyle());
        textPaint.setTextSize(getTextPixelSizeFromBaseStyle());
        minValue = getMinValue();
        valueRange = getMaxValue() - minValue;
    }

    private int getTextColorFromBaseStyle() {
        TypedArray ta = null;
        try {
            // The typed array is recycled in the finally block whether the lookup succeeds or
            // throws.
            ta = context.obtainStyledAttributes(
                    R.style.text_size_medium_wrap_content,
                    new int[] {android.R.attr.textColor});
            return ta.getColor(0, 0xFF000000);
        } catch (Resources.NotFoundException ignore) {
            // Fall back to black
        } finally {
            if (ta != null) {
                ta.recycle();
            }
        }
        return 0xFF000000;
    }

    private int getTextPixelSizeFromBaseStyle() {
        // 18 sp converted to pixels using the display's scaled density.
        int defaultSize = Math.round(18 * getResources().getDisplayMetrics().scaledDensity);
        TypedArray ta = null;
        try {
            ta = context.obtainStyledAttributes(
                    R.style.text_size_medium_wrap_content,
                    new int[] {android.R.attr.textSize});
            return ta.getDimensionPixelSize(0, defaultSize);
        } catch (Resources.NotFoundException ignore) {
            // Fall back to the default size
        } finally {
            if (ta != null) {
                ta.recycle();
            }
        }
        return defaultSize;
    }

    abstract String formatValue(int value);

    abstract float getMinValue();
    abstract float getMaxValue();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float progress = getProgress();
        float width = getWidth();
        float max = getMax();
        // The label's x follows the thumb. Past halfway it shifts left by a third of the width,
        // otherwise right by a fifth. With width 300 and max 100, progress 80 gives 240-100=140
        // and progress 20 gives 60+60=120.
        float x = progress * width / max;
        if (progress > max / 2) {
            x -= width / 3;
        } else {
            x += width / 5;
        }
        canvas.drawText(
                formatValue(Math.round(minValue + valueRange * progress / max)),
                x, getHeight(),
                textPaint);
    }

}
