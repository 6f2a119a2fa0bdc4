/*
 * Covers the update check that Splash makes before an online log-in, against the UpdateServer that
 * Host serves from Host.UPDATES. A package written there as client-2.apk is offered through a
 * str_Update dialog. Accepting it downloads the package to the temp.apk path with a progress
 * dialog, then hands it to the installer. After each test the package is removed and the server
 * restarted, so later tests see no update.
 */
package x.Studio.Ali;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import x.Studio.Host;

/** The update check that Splash runs before an online log-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final File published = new File(Host.UPDATES, "client-2.apk");
    /**
     * Where the app saves the download; the tests read this file and wait on it.
     */
    private final File apk = new File("/sdcard/Android/data/x.Studio/plug2view/update/temp.apk");

    @Before
    public void host() throws Exception {
        Host.start();
    }

    @After
    public void unpublish() throws Exception {
        Files.deleteIfExists(published.toPath());
        // Restarts the server in case a test stopped it.
        Host.updateServer(true);
    }

    private static AlertDialog dialog(Splash splash, int message) {
        // The dialog appears only once the update check completes, so the looper runs until one
        // exists.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(message), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void publishedPackageIsDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
        byte[] pack = new byte[5000];
        // A fixed seed gives the same 5000 bytes on every run, and the downloaded copy must match
        // them byte for byte.
        new Random(7).nextBytes(pack);
        Files.write(published.toPath(), pack);
        Splash splash = Host.next(StartTest.logIn("demo", "demo123", false, false));
        dialog(splash, R.string.str_Update).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The app ends itself after starting the installer; exits returns true only once that
        // System.exit is trapped.
        assertTrue(Host.exits(() -> false));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.Str_Update_Loading) + "100%", shadowOf(progress).getMessage().toString());
        assertArrayEquals(pack, Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
    }

    @Test
    public void aKeyOnTheProgressCancelsTheDownloadUnderWay() throws Exception {
        // 8 << 20 is 8,388,608 bytes, large enough that the download is still running when the key
        // is sent.
        Files.write(published.toPath(), new byte[8 << 20]);
        Files.deleteIfExists(apk.toPath());
        Splash splash = Host.next(StartTest.logIn("demo", "demo123", false, false));
        dialog(splash, R.string.str_Update).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the click is run, so the looper does not idle through the whole download.
        shadowOf(Looper.getMainLooper()).runOneTask(); // the click, which starts the download
        // The download writes from another thread; once the file has data, the copy is under way.
        while (!apk.isFile() || apk.length() == 0) {
            Thread.onSpinWait();
        }
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Cancelling is expected to delete the partial file and to start no installer.
        Host.waitFor(() -> !apk.exists());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void unreachableUpdateServerShowsTheNetworkErrorAndGoesBack() throws Exception {
        Host.updateServer(false);
        Splash splash = Host.next(StartTest.logIn("demo", "demo123", false, false));
        dialog(splash, R.string.str_Net_Error).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.next(splash) instanceof Start);
        // An empty log means no log-in reached the platform after the update check failed.
        assertTrue(Host.log().isEmpty());
    }
}
