package se.tg3.dagsalmanackan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The colour picker's saturation/value square for one hue. Saturation grows from left to right
 * and value falls from top to bottom: white at the top left, the pure hue at the top right and
 * black along the bottom, as ColorPickerDialog maps touches and places its cursor.
 */
public class ColorPickerSelectionView extends View {

    private final Paint paint = new Paint();
    /**
     * The hue at full saturation and value, the colour of the top right corner.
     */
    private final float[] pureHue = {0f, 1f, 1f};

    public ColorPickerSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * hue is 0..360.
     */
    void setHue(float hue) {
        pureHue[0] = hue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // White to the hue across, multiplied by white to black down.
        Shader saturation = new LinearGradient(0, 0, getWidth(), 0,
                Color.WHITE, Color.HSVToColor(pureHue), Shader.TileMode.CLAMP);
        Shader value = new LinearGradient(0, 0, 0, getHeight(),
                Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
