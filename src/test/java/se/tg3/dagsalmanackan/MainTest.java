/*
 * Launches the app's launcher activity as the launcher would, then checks its title and the news
 * dialog. The neutral button stores the current version so later launches skip the dialog, while
 * OK leaves it to show again.
 */
package se.tg3.dagsalmanackan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** Starts the activity that the launcher starts, as the manifest names it. */
    private static Main launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The manifest's launcher entry must be Main.
        assertEquals(Main.class.getName(), intent.getComponent().getClassName());
        // Clears recorded dialogs so getLatestDialog sees only what this launch showed, or null
        // when it showed none.
        ShadowDialog.reset();
        return Robolectric.buildActivity(Main.class, intent).setup().get();
    }

    private static AlertDialog newsDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void launchShowsTitleAndNewsUntilDontShowAgain() {
        Main main = launch();
        assertEquals("Dagsalmanackan v3.0",
                ((TextView) main.findViewById(R.id.main_title)).getText().toString());
        assertTrue(newsDialog().isShowing());

        newsDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The neutral choice writes the version to common_prefs under saved_version.
        assertEquals("3.0", main.getSharedPreferences("common_prefs", Context.MODE_PRIVATE)
                .getString("saved_version", null));
        assertFalse(newsDialog().isShowing());

        launch();
        // The second launch finds the saved version and shows no dialog.
        assertNull(newsDialog());
    }

    @Test
    public void okAloneLeavesTheNewsToShowAgain() {
        launch();
        newsDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // OK only closed the dialog, so the relaunch shows it again.
        launch();
        assertTrue(newsDialog().isShowing());
    }
}
