/*
 * Starts the toast-like activity for widget 7 with up to three text lines and their colours. It
 * checks the lines and the background taken from that widget's saved scheme. It also checks that
 * the activity finishes on a tap, after about 3.5 seconds, or at once when no line has text.
 */
package se.tg3.dagsalmanackan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.tg3.dagsalmanackan.WidgetsTest.backgroundColor;
import static se.tg3.dagsalmanackan.WidgetsTest.context;
import static se.tg3.dagsalmanackan.WidgetsTest.schemeColor;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToastAsActivityTest {

    private static ToastAsActivity show(Intent extras) {
        // The id selects whose saved settings colour the background.
        Intent intent = new Intent(context(), ToastAsActivity.class).putExtras(extras).putExtra("widget_id", 7);
        return Robolectric.buildActivity(ToastAsActivity.class, intent).setup().get();
    }

    private static Intent lines(String line1, String line3) {
        return new Intent().putExtra("toast_1", line1).putExtra("toast_color_1", 0xffff0000)
                .putExtra("toast_2", "").putExtra("toast_3", line3).putExtra("toast_color_3", 0xff0000ff);
    }

    @Test
    public void showsTheGivenLinesOnTheWidgetsSchemeUntilTapped() {
        CalendarSettings settings = CalendarRenderer.loadWidgetSettings(context(), 7);
        settings.colorScheme = 5;
        CalendarRenderer.saveWidgetSettings(context(), 7, settings);

        ToastAsActivity toast = show(lines("Ett", "Tre"));
        TextView line1 = toast.findViewById(R.id.toast_line_1);
        TextView line3 = toast.findViewById(R.id.toast_line_3);
        assertEquals("Ett", line1.getText().toString());
        assertEquals(0xffff0000, line1.getCurrentTextColor());
        // An empty line is hidden with GONE.
        assertEquals(View.GONE, toast.findViewById(R.id.toast_line_2).getVisibility());
        assertEquals("Tre", line3.getText().toString());
        assertEquals(0xff0000ff, line3.getCurrentTextColor());
        // A preset scheme colours the root and leaves the background image empty.
        assertEquals(schemeColor(5), backgroundColor(toast.findViewById(R.id.toast_layout_root)));
        assertNull(((ImageView) toast.findViewById(R.id.toast_layout_background)).getDrawable());
        assertFalse(toast.isFinishing());

        // Tapping a line closes the toast.
        line3.performClick();
        assertTrue(toast.isFinishing());
    }

    @Test
    public void customGradientBackgroundAndTimeout() {
        CalendarSettings settings = CalendarRenderer.loadWidgetSettings(context(), 7);
        settings.customSchemeShown = true;
        // Direction 3 maps to top-left to bottom-right.
        settings.direction = 3;
        CalendarRenderer.saveWidgetSettings(context(), 7, settings);

        ToastAsActivity toast = show(lines("Ett", null));
        assertEquals(View.GONE, toast.findViewById(R.id.toast_line_3).getVisibility());
        // With the custom scheme the root has no background, and the gradient drawable sits in the
        // image view instead.
        assertNull(toast.findViewById(R.id.toast_layout_root).getBackground());
        GradientDrawable gradient = (GradientDrawable) ((ImageView) toast.findViewById(R.id.toast_layout_background)).getDrawable();
        assertEquals(GradientDrawable.Orientation.TL_BR, gradient.getOrientation());

        // At 3400 ms it is still open, and by 3500 ms it has finished, so the timeout lies between
        // the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400));
        assertFalse(toast.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(toast.isFinishing());
    }

    @Test
    public void finishesAtOnceWithNoLine() {
        assertTrue(show(lines(null, "")).isFinishing());
    }
}
