/*
 * Walks the log-in flow from Start through Splash to MyList, once for the online platform and once
 * for the LAN, and provides online, lan and rows as helpers that ListTest reuses. Host.next
 * launches each activity that the previous one started. waitFor runs the main looper until the
 * list shows rows, so the helpers return only once the device list has data.
 */
package x.Studio.Ali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import x.Studio.Host;
import x.Studio.Core.OnlineService;
import x.Studio.Core.TerminalGroup;
import x.Studio.Core.TerminalLan;

/** From Start through Splash to the online or the LAN device list. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void host() throws IOException {
        Host.start();
    }

    /** Logs in on Start and follows the app to its device list. */
    public static MyList online(String name, String word) throws Exception {
        // The remember boxes stay unticked, so these log-ins save no account.
        Splash splash = Host.next(StartTest.logIn(name, word, false, false));
        MyList list = Host.next(splash);
        // The adapter is filled only after the platform replies, so the list is polled instead of
        // read at once.
        Host.waitFor(() -> rows(list).size() > 0);
        return list;
    }

    /** Chooses the LAN on Start and follows the app to its device list. */
    public static MyList lan() throws Exception {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        // The LAN button needs no account; Start goes to Splash and Splash goes to MyList, hence
        // the two Host.next calls.
        start.findViewById(R.id.login_btn_type_a).performClick();
        MyList list = Host.next(Host.next(start));
        Host.waitFor(() -> rows(list).size() > 0);
        return list;
    }

    /** The names of the list's rows, by group. */
    public static List<String> rows(MyList list) {
        List<String> rows = new ArrayList<>();
        ExpandableListAdapter adapter = ((ExpandableListView) list.findViewById(R.id.expandableListView)).getExpandableListAdapter();
        // The adapter is null until the list gets data, and in that case this returns an empty
        // list, which is what the callers' waitFor polls on.
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
            Object row = adapter.getGroup(i);
            // Online rows are TerminalGroup and LAN rows are TerminalLan; a group of any other
            // type would fail the cast.
            rows.add(row instanceof TerminalGroup ? ((TerminalGroup) row).getGroup().getName() : ((TerminalLan) row).Id);
        }
        return rows;
    }

    @Test
    public void onlineLogInListsTheRootGroupsAndTheOnlineDevices() throws Exception {
        MyList list = online("demo", "demo123");
        assertEquals(List.of("Warehouse", "Office", "Gate-DVR", "Lobby"), rows(list));
        // The hint sound is a static MediaPlayer in OnlineService, read here by reflection, and it
        // must be playing after log-in.
        MediaPlayer hint = ReflectionHelpers.getStaticField(OnlineService.class, "music");
        assertTrue(hint.isPlaying());
        // This is the whole platform log for one online log-in, in the order the calls were made.
        assertEquals(List.of("StartLogin demo 127.0.0.1", "RegionMonServer", "GetItem 0", "GetItemState 0"), Host.log());
    }

    @Test
    public void wrongPasswordGoesBackToStart() throws Exception {
        Splash splash = Host.next(StartTest.logIn("demo", "wrong", false, false));
        // A refused password sends the app from Splash back to a new Start, which shows the error
        // toast.
        Start start = Host.next(splash);
        assertEquals(start.getString(R.string.str_Login_Error), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void unknownUserIsToldSo() throws Exception {
        Splash splash = Host.next(StartTest.logIn("nobody", "secret", false, false));
        Start start = Host.next(splash);
        assertEquals(start.getString(R.string.str_User_Unregistered), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lanListsTheLanDevicesAndTheMenuRefreshesIt() throws Exception {
        MyList list = lan();
        assertEquals(List.of("lan-dvr-1", "lan-cam-2"), rows(list));
        RoboMenu menu = new RoboMenu(list);
        list.onCreateOptionsMenu(menu);
        assertEquals(list.getString(R.string.str_Lan_Refresh), menu.findItem(R.id.r).getTitle().toString());
        shadowOf(list).clickMenuItem(R.id.r);
        // Two LAN devices remain after the refresh, and the log then holds a second LanPresent:
        // one for the first listing and one for the menu.
        Host.waitFor(() -> rows(list).size() == 2);
        assertEquals(list.getString(R.string.str_Lan_Refreshint), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("LanInit", "LanPresent", "LanPresent"), Host.log());
    }
}
