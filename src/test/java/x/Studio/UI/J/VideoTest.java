/*
 * Robolectric tests of the video screen, each starting from a logged-in device list built by
 * LoginTest and checking what the screen shows, which toasts and dialogs appear, and which command
 * lines land in Host.log(). The static helpers build on each other: open long-presses a list row
 * and returns the started Video, play also waits for the calling dialog to close, and playing also
 * waits until picture finds a decoded frame. Later tests reuse those helpers and waitForLog, so a
 * change to how a call starts or ends affects every test. Host.start() runs before each test.
 */
package x.Studio.UI.J;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import x.Studio.Host;
import x.Studio.Ali.LoginTest;
import x.Studio.Ali.MyList;
import x.Studio.Ali.R;
import x.Studio.Core.Terminal;

/** The video screen, opened from the device list. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    @Before
    public void host() throws Exception {
        Host.start();
    }

    /** Long-presses row {@code row} of the list and picks menu a's play item. */
    static Video open(MyList list, int row) throws Exception {
        // The list is measured and laid out at a fixed 480 by 800 so that it creates its row
        // views; before layout getChildAt has no rows to return, and row counts among the rows
        // laid out on screen.
        ExpandableListView view = list.findViewById(R.id.expandableListView);
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        view.showContextMenuForChild(view.getChildAt(row));
        // Item 0 of the context menu dialog is the play item; Host.next then gives the Video
        // activity that the click started.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        return Host.next(list);
    }

    static Video play(MyList list, int row) throws Exception {
        Video video = open(list, row);
        callEnds();
        return video;
    }

    /** Waits for the calling dialog to close: the call is placed and answered. */
    static void callEnds() {
        // The dialog is taken before waiting, so that a dialog opened later cannot take its place
        // in the check.
        Dialog calling = ShadowDialog.getLatestDialog();
        assertTrue(calling instanceof ProgressDialog);
        Host.waitFor(() -> !calling.isShowing());
    }

    static Video playing(MyList list, int row) throws Exception {
        Video video = play(list, row);
        Host.waitFor(() -> picture(video) != null);
        return video;
    }

    /** Draws the video as the screen would and gives its bitmap once it shows a decoded frame. */
    static Bitmap picture(Video video) {
        VideoView view = video.videoView;
        Bitmap bitmap = view.GetVideoCaptureBitmap();
        if (bitmap == null) {
            return null;
        }
        // Drawing goes to a throwaway ARGB_8888 bitmap of the same size; only the view's own
        // drawing matters, the target is discarded.
        view.draw(new Canvas(Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888)));
        // Equal top-left and bottom-right pixels count as no frame yet: an empty or evenly filled
        // bitmap, say all black, has equal corners, so it returns null. A decoded frame whose
        // corners happen to match is also treated as not yet shown.
        return bitmap.getPixel(0, 0) != bitmap.getPixel(bitmap.getWidth() - 1, bitmap.getHeight() - 1) ? bitmap : null;
    }

    static void swipe(View view) {
        // Moves 300 pixels leftward, from x 400 to x 100 at y 100, across three events 20 ms
        // apart; the camera test expects this to send the same direction 2 as the second button.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 250, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    static void waitForLog(String line) {
        Host.waitFor(() -> {
            try {
                // Host.log() throws a checked exception, which a condition lambda cannot throw, so
                // it is rethrown as an AssertionError that fails the test.
                return Host.log().contains(line);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void onlineCameraPlaysItsDecodedPicture() throws Exception {
        // Row 3 of the online list is the camera shown as Lobby, with device id cam-002.
        Video video = play(LoginTest.online("demo", "demo123"), 3);
        assertEquals("Lobby", ((TextView) video.findViewById(R.id.Title)).getText().toString());
        // play has already waited for the calling dialog to close, but it is still the latest
        // dialog, so its message can be read here.
        assertEquals(video.getString(R.string.str_Vedio_Calling), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        Host.waitFor(() -> picture(video) != null);
        int first = picture(video).getPixel(100, 100);
        // A changed pixel at (100, 100) shows that frames keep arriving, not just one.
        Host.waitFor(() -> picture(video).getPixel(100, 100) != first);
        assertTrue(Host.log().containsAll(List.of("DoInvite cam-002 H264 0", "RegionDataServer")));
    }

    @Test
    public void lanCameraPlaysItsDecodedPicture() throws Exception {
        Video video = playing(LoginTest.lan(), 1);
        assertEquals("lan-cam-2", ((TextView) video.findViewById(R.id.Title)).getText().toString());
        assertTrue(Host.log().containsAll(List.of("RegionDataServer", "DoLanInvite 102 H264 0")));
    }

    @Test
    public void deviceGoneOfflineToastsAndFinishes() throws Exception {
        LoginTest.online("demo", "demo123");
        // The terminal is built by hand and the activity started directly with an intent, skipping
        // the list, so the screen has to find out by itself that the device cannot be reached.
        Terminal offline = new Terminal("Garage", -1);
        offline.setDevId("cam-003");
        offline.setType(Terminal.TerminalType.M_JPEG);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Video.class)
                .putExtra("NetType", true).putExtra(MyList.DataTransportKEY, offline);
        Video video = Robolectric.buildActivity(Video.class, intent).setup().get();
        Host.waitFor(video::isFinishing);
        assertEquals(video.getString(R.string.strCallFailForNoConnection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonsAndSwipesControlTheCamera() throws Exception {
        Video video = playing(LoginTest.online("demo", "demo123"), 3);
        int[] buttons = {R.id.BtnLeft, R.id.BtnRight, R.id.BtnUp, R.id.BtnDown};
        // direction runs 1 to 4 in the order of buttons (left, right, up, down); each click should
        // first send that direction and then a stop command, 0 0.
        for (int direction = 1; direction <= 4; direction++) {
            video.findViewById(buttons[direction - 1]).performClick();
            waitForLog("SetPTZ cam-002 " + direction + " 0");
            waitForLog("SetPTZ cam-002 0 0");
            List<String> log = Host.log();
            // The stop command must be the last entry, so no movement command comes after it.
            assertEquals("SetPTZ cam-002 0 0", log.get(log.size() - 1));
            // The recorded log is cleared so that the next round's waits match only its own lines,
            // not this round's.
            Host.LOG.delete();
        }
        swipe(video.videoView);
        waitForLog("SetPTZ cam-002 2 0");
        waitForLog("SetPTZ cam-002 0 0");
        video.findViewById(R.id.BtnZoomIn).performClick();
        video.findViewById(R.id.BtnZoomOut).performClick();
        video.findViewById(R.id.BtnCycleHorizontal).performClick();
        video.findViewById(R.id.BtnCycleVertical).performClick();
        video.findViewById(R.id.BtnReset).performClick();
        video.findViewById(R.id.BtnPrepositionC).performClick();
        video.findViewById(R.id.BtnPrepositionP).performClick();
        // The zoom, cycle, reset and preset clicks are not awaited one by one; the check only
        // needs all their commands to be logged at some point.
        assertTrue(Host.log().containsAll(List.of("SetFU cam-002 1 0", "SetFU cam-002 0 0",
                "AutoControl cam-002 1 0", "AutoControl cam-002 2 0", "AutoControl cam-002 3 0",
                "Preset cam-002 2 3", "Preset cam-002 2 16")));
    }

    @Test
    public void dvrChannelButtonsSwitchTheCallAndTheBarSwipes() throws Exception {
        // Row 2 is the DVR, whose screen shows the channel toolbar.
        Video video = playing(LoginTest.online("demo", "demo123"), 2);
        assertEquals(View.VISIBLE, video.findViewById(R.id.ToolBarMiddleOfChannel).getVisibility());
        video.findViewById(R.id.BtnTunnelA).performClick();
        // Tunnel A is the channel already playing, so clicking it only toasts.
        assertEquals(video.getString(R.string.strPlayer_SameChanel), ShadowToast.getTextOfLatestToast());
        video.findViewById(R.id.BtnTunnelB).performClick();
        callEnds();
        List<String> log = Host.log();
        // Switching to tunnel B must invite channel 1, close call-1, and only then invite channel
        // 2, in this order.
        assertTrue(log.indexOf("DoInvite dvr-001 hkdvr 1") < log.indexOf("DoMonCloseDialog dvr-001 call-1"));
        assertTrue(log.indexOf("DoMonCloseDialog dvr-001 call-1") < log.indexOf("DoInvite dvr-001 hkdvr 2"));
        // Swiping the channel bar swaps which container is shown: B appears and A goes.
        swipe(video.findViewById(R.id.ToolBarMiddleOfChannel));
        assertEquals(View.VISIBLE, video.findViewById(R.id.ContainerBOfChannel).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.ContainerAOfChannel).getVisibility());
    }

    @Test
    public void screenshotIsSavedOrToldThatThereIsNoCard() throws Exception {
        Video video = playing(LoginTest.online("demo", "demo123"), 3);
        File folder = new File("/sdcard/snapshot/");
        // Counts the files already present, since screenshots saved by earlier runs stay in the
        // folder.
        int before = folder.exists() ? folder.list().length : 0;
        video.findViewById(R.id.BtnScreenshots).performClick();
        assertEquals(video.getString(R.string.str_Player_Capture_Seccess), ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, folder.list((dir, name) -> name.endsWith(".png")).length);
        // With external storage unmounted, the same button shows a no-card toast instead of
        // saving.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        video.findViewById(R.id.BtnScreenshots).performClick();
        assertEquals(video.getString(R.string.str_No_SdCard), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksAndSureHangsUp() throws Exception {
        Video video = playing(LoginTest.online("demo", "demo123"), 3);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        video.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AlertDialog close = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(video.getString(R.string.str_Close_Dialog_Content), shadowOf(close).getMessage().toString());
        // The negative button only closes the dialog and keeps the call and the activity alive.
        close.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitFor(() -> !close.isShowing());
        assertFalse(video.isFinishing());
        video.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The second back press is expected to show the same dialog object again, since the
        // positive button is clicked through the reference taken earlier.
        close.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(video::isFinishing);
        // Host.destroy is run before the log check, which expects the hang-up of call-1 to be
        // recorded.
        Host.destroy(video);
        assertTrue(Host.log().contains("DoMonCloseDialog cam-002 call-1"));
    }

    @Test
    public void closingWhileCallingLeavesTheNextCallFree() throws Exception {
        MyList list = LoginTest.online("demo", "demo123");
        Video first = open(list, 3);
        // Back is pressed while the calling dialog is still up, and the call is closed before it
        // is answered.
        first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.destroy(first);
        playing(list, 3);
        // After the closed attempt and a full second call, the log must hold exactly one invite
        // for cam-002.
        assertEquals(1, Collections.frequency(Host.log(), "DoInvite cam-002 H264 0"));
    }

    @Test
    public void toolbarsSwitchAndNarrowScreensUseTheMenu() throws Exception {
        Video video = play(LoginTest.online("demo", "demo123"), 3);
        View control = video.findViewById(R.id.ToolBarMiddleOfControl);
        View presets = video.findViewById(R.id.ToolBarMiddleOfPreposition);
        assertEquals(View.VISIBLE, control.getVisibility());
        video.findViewById(R.id.BtnPreposition).performClick();
        assertEquals(View.VISIBLE, presets.getVisibility());
        assertEquals(View.GONE, control.getVisibility());
        video.findViewById(R.id.BtnMore).performClick();
        assertEquals(View.GONE, video.findViewById(R.id.ToolBarMiddleOfChannel).getVisibility());
        video.findViewById(R.id.BtnControl).performClick();
        assertEquals(View.VISIBLE, control.getVisibility());
        // Under the default narrow qualifiers the bottom bar is hidden, and its choices move to
        // the options menu.
        assertEquals(View.GONE, video.findViewById(R.id.ToolBarBottom).getVisibility());
        RoboMenu menu = new RoboMenu(video);
        video.onCreateOptionsMenu(menu);
        assertEquals(3, menu.size());
        video.findViewById(R.id.BtnPreposition).performClick();
        // Picking the control item from the options menu switches the toolbars the same way the
        // control button does.
        video.onOptionsItemSelected(menu.findItem(R.id.menu_item_control));
        assertEquals(View.VISIBLE, control.getVisibility());
        assertEquals(View.GONE, presets.getVisibility());
    }

    @Test
    public void wideScreensShowTheBottomBarAndNoMenu() throws Exception {
        // A 600dp-wide screen keeps the bottom bar visible, so the options menu is left empty.
        RuntimeEnvironment.setQualifiers("w600dp-h900dp");
        Video video = play(LoginTest.online("demo", "demo123"), 3);
        assertEquals(View.VISIBLE, video.findViewById(R.id.ToolBarBottom).getVisibility());
        RoboMenu menu = new RoboMenu(video);
        video.onCreateOptionsMenu(menu);
        assertEquals(0, menu.size());
    }
}
