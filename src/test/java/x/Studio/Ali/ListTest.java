/*
 * Drives the device list that LoginTest's helpers reach: a group row's icon, the quit question
 * from both the return button and the back key, a platform disconnection, and a list opened
 * without passing through Splash. Each test starts from Host.start, so the service, the platform
 * log and the list of launched activities are fresh. Each test then asserts on both the screen and
 * the lines the platform log records.
 */
package x.Studio.Ali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import x.Studio.Host;
import x.Studio.Core.TerminalGroup;

/** The device list's group icon, quit and re-login. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {
    @Before
    public void host() throws Exception {
        Host.start();
    }

    @Test
    public void groupIconLoadsTheGroupsOnlineDevices() throws Exception {
        MyList list = LoginTest.online("demo", "demo123");
        ExpandableListView view = list.findViewById(R.id.expandableListView);
        // Builds the first group's row view from the adapter and clicks its R.id.e child, as a tap
        // on the row's icon would; the loading dialog must already be showing before the looper
        // runs.
        view.getExpandableListAdapter().getGroupView(0, false, null, view).findViewById(R.id.e).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // waitFor idles the main looper until the group is expanded, and by then the loading
        // dialog is expected to be gone.
        Host.waitFor(() -> view.isGroupExpanded(0));
        assertFalse(loading.isShowing());
        TerminalGroup warehouse = (TerminalGroup) view.getExpandableListAdapter().getGroup(0);
        assertEquals(1, warehouse.getChildSize());
        assertEquals("Dock", warehouse.getChild(0).getName());
        TextView row = view.getExpandableListAdapter().getChildView(0, 0, true, null, view).findViewById(R.id.tx);
        assertEquals("Dock", row.getText().toString());
        // The first four log lines belong to the log-in itself (StartLogin, RegionMonServer,
        // GetItem 0, GetItemState 0, as LoginTest asserts), so entries 4 and 5 are the calls that
        // the icon click made.
        assertEquals(List.of("GetItem 10", "GetItemState 10"), Host.log().subList(4, 6));
    }

    /**
     * Checks that the latest alert dialog is the quit question and returns it, so the button path
     * and the back-key path share one check.
     */
    private static AlertDialog askToQuit(MyList list) {
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(quit.isShowing());
        assertEquals(list.getString(R.string.str_Close_Dialog_Content), shadowOf(quit).getMessage().toString());
        return quit;
    }

    @Test
    public void quitEndsTheOnlineSessionAndTheApp() throws Exception {
        MyList list = LoginTest.online("demo", "demo123");
        list.findViewById(R.id.btn_return).performClick();
        // The negative button dismisses the question without finishing the list; the back key then
        // asks the same question again.
        askToQuit(list).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(list.isFinishing());
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        askToQuit(list).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // exits idles the looper with a condition that never holds, so it returns true only when
        // the app's System.exit is trapped as Host.Exit; with no exit it times out with an
        // AssertionError, which its RuntimeException catch does not swallow.
        assertTrue(Host.exits(() -> false));
        assertEquals(list.getString(R.string.str_Quiting_Sys), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertTrue(list.isFinishing());
        assertTrue(Host.log().contains("QuitSysm"));
    }

    @Test
    public void quitOnTheLanEndsTheLanSession() throws Exception {
        MyList list = LoginTest.lan();
        list.findViewById(R.id.btn_return).performClick();
        askToQuit(list).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.exits(() -> false));
        assertTrue(Host.log().contains("QuitLan"));
    }

    @Test
    public void platformDisconnectionClosesTheListWhichUnbindsOnce() throws Exception {
        MyList list = LoginTest.online("demo", "demo123");
        // Calls the service's log-in callback with code 3, as the platform would, which is
        // expected to finish the list.
        Host.service.CallbackFunForLogin(3);
        Host.waitFor(list::isFinishing);
        shadowOf(list.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true); // as Android, once unbound
        // Because unbinding now throws, destroying the list succeeds only if it does not unbind a
        // second time.
        Host.destroy(list);
        assertTrue(list.isDestroyed());
    }

    @Test
    public void listOpenedWithoutTheSplashLogsInAgainWithTheSavedAccount() throws Exception {
        // Both remember boxes are ticked, so the account is saved for the relaunch below.
        shadowOf(StartTest.logIn("demo", "demo123", true, true)).getNextStartedActivity(); // left before its Splash
        ActivityController<MyList> controller = Robolectric.buildActivity(MyList.class);
        boolean exited = false;
        try {
            // Creating MyList with no session is expected to end the app, and the trapped Exit may
            // arrive wrapped in another RuntimeException, so its cause is checked too.
            controller.setup();
        } catch (RuntimeException e) {
            exited = e instanceof Host.Exit || e.getCause() instanceof Host.Exit;
        }
        assertTrue(exited);
        // Before exiting, the list started Start; following Start to Splash to a new MyList shows
        // that the saved account logs in again, and the first log line confirms it.
        Start start = Host.next(controller.get());
        MyList list = Host.next(Host.next(start));
        Host.waitFor(() -> LoginTest.rows(list).size() > 0);
        assertEquals("StartLogin demo 127.0.0.1", Host.log().get(0));
    }
}
