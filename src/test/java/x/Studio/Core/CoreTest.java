/*
 * Tests the core classes directly, without the screens: record parsing in TerminalResolveData,
 * online filtering, Terminal copies, TerminalLan checks and the service's LAN cache, Gesture
 * flings, callback broadcasts, and the argument guards of the bound service. Records are built as
 * key and value pairs joined by the %equal% and %comma% tokens: GROUP for one group, and device
 * for one device in form 10 with a count of 4. Service calls go through the IServiceCall that
 * OnlineService.onBind returns, and the platform log shows which calls reached the platform.
 */
package x.Studio.Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.DeadObjectException;
import android.os.Looper;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import x.Studio.Host;

/** The rules that the screens rest on: records, states, terminals, gestures, the service's guards and broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private static final String GROUP = "formid%equal%10%comma%parendid%equal%0%comma%formanme%equal%Yard%comma%type%equal%1";

    /**
     * Every device shares formid 10 and Count 4 and takes A followed by its id as its alias, so d1
     * is named Ad1.
     */
    private static String device(String id, String flag, String type) {
        return "devid%equal%" + id + "%comma%alias%equal%A" + id + "%comma%DevFlag%equal%" + flag
                + "%comma%formid%equal%10%comma%Count%equal%4%comma%type%equal%" + type;
    }

    @Before
    public void host() throws Exception {
        Host.start();
    }

    @Test
    public void recordsParseIntoGroupsAndDevicesInReverseOrder() {
        // Six inputs: one group, two devices, one record with only devid and type, a null, and an
        // empty string.
        List<TerminalGroup> parsed = new TerminalResolveData().Resolve(new String[] {
                GROUP, device("d1", "hkdvr", "2"), device("d2", "H264", "3"), "devid%equal%x%comma%type%equal%2", null, ""});
        // Only two entries come back: first d1 as a DVR, then the group, so the group given first
        // ends up last.
        assertEquals(2, parsed.size());
        Terminal dvr = parsed.get(0).getGroup();
        assertEquals("Ad1", dvr.getName());
        assertEquals(Terminal.TerminalType.DVR, dvr.Type);
        assertEquals(4, dvr.getChannelTotalCount());
        assertEquals(10, dvr.FormId);
        Terminal group = parsed.get(1).getGroup();
        assertEquals(Terminal.TerminalType.Group, group.Type);
        assertEquals("Yard", group.getName());
    }

    @Test
    public void statesKeepOnlineDevicesAndGroups() {
        TerminalResolveData data = new TerminalResolveData();
        String[] records = {GROUP, device("on", "H264", "2"), device("off", "M_JPEG", "2")};
        // With "on" as the only online id, the offline device is dropped; the group stays and is
        // listed after the device.
        List<TerminalGroup> list = data.TransformStateByStringList(data.Resolve(records), new String[] {"on"});
        assertEquals(2, list.size());
        assertEquals("on", list.get(0).getGroup().getDevId());
        assertTrue(list.get(0).getGroup().OnlineState);
        List<TerminalGroup> none = data.Resolve(records);
        // With no list of online ids, no device is kept and only the group remains.
        data.TransformState(none);
        assertEquals(1, none.size());
        assertEquals(Terminal.TerminalType.Group, none.get(0).getGroup().Type);
    }

    @Test
    public void aDvrCopyIsCalledAsItsFirstChannel() {
        Terminal dvr = new TerminalResolveData().Resolve(new String[] {device("d1", "hkdvr", "2")}).get(0).getGroup();
        // The DVR itself has an empty type string for calls; its copy becomes a sub camera on
        // channel 1 that calls with hkdvr.
        assertEquals("", dvr.getTypeStringForCall());
        Terminal copy = dvr.Copy();
        assertEquals(Terminal.TerminalType.DVR_Sub_Camera, copy.Type);
        assertEquals(1, copy.getChannel());
        assertEquals("hkdvr", copy.getTypeStringForCall());
        copy.setChannel(5);
        assertEquals(5, copy.getChannel());
    }

    @Test
    public void lanDevicesAreTypedAndCheckedAsTheyArrive() {
        TerminalLan dvr = new TerminalLan("l1", "HKDVR", 7, 4, 2);
        // HKDVR in capitals still yields the hkdvr type.
        assertEquals(TerminalLan.TerminalLanType.hkdvr, dvr.Type);
        assertTrue(dvr.IsOk());
        dvr.setChannel(0);
        // A channel of 0 is turned into 1.
        assertEquals(1, dvr.getChannel());
        assertFalse(new TerminalLan("l2", "onvif", 8, 1, 1).IsOk());
        // A last argument of 0 gives the OffLine state.
        assertEquals(TerminalLan.TerminalLanState.OffLine, new TerminalLan("l3", "h264", 9, 1, 0).State);

        // The cache is read after the callbacks below, so the test relies on this being the
        // service's own list and not a snapshot.
        List<TerminalLan> cache = ((IServiceCall) Host.service.onBind(null)).GetLanTerminalCache();
        Host.service.CallbackFunForLanDate("l1", "hkdvr", 7, 4, 1);
        // Reporting l1 twice leaves one entry, and the onvif device l2 is not kept.
        Host.service.CallbackFunForLanDate("l1", "hkdvr", 7, 4, 1);
        Host.service.CallbackFunForLanDate("l2", "onvif", 8, 1, 1);
        Host.service.CallbackFunForLanDate("l3", "H264", 9, 1, 1);
        assertEquals(List.of("l1", "l3"), ids(cache));
        // A report for l1 with 0 as its last argument removes it, and a report with a null id and
        // 10 leaves the cache empty.
        Host.service.CallbackFunForLanDate("l1", "hkdvr", 7, 4, 0);
        Host.service.CallbackFunForLanDate(null, null, 9, 0, 10);
        assertTrue(cache.isEmpty());
    }

    private static List<String> ids(List<TerminalLan> lan) {
        List<String> ids = new ArrayList<>();
        for (TerminalLan t : lan) {
            ids.add(t.Id);
        }
        return ids;
    }

    @Test
    public void flingsPastTheThresholdGiveOneDirection() {
        // Records each direction the listener is told about, so a rejected fling shows up as a
        // missing entry.
        List<Gesture.Direction> seen = new ArrayList<>();
        Gesture gesture = new Gesture();
        gesture.addDirectionChangeEventListener(new GestureDirectionChangeEventListener() {
            public void OnDirectionChange(GestureDirectionChangeEvent e) {
                seen.add(e.GetDirection());
            }
        });
        MotionEvent start = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0);
        // Moves of 150 pixels from (300, 300), at a velocity of 900 on that axis, give one
        // direction each: leftwards gives Right, rightwards Left, upwards Down, downwards Up.
        assertTrue(gesture.onFling(start, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 300, 0), 900, 0));
        assertTrue(gesture.onFling(start, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 450, 300, 0), 900, 0));
        assertTrue(gesture.onFling(start, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 100, 0), 0, 900));
        assertTrue(gesture.onFling(start, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 500, 0), 0, 900));
        // A 100-pixel move, a 150-pixel diagonal on both axes, and a velocity of only 50 are each
        // rejected and return false.
        assertFalse(gesture.onFling(start, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 300, 0), 900, 0));
        assertFalse(gesture.onFling(start, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 150, 0), 900, 900));
        assertFalse(gesture.onFling(start, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 300, 0), 50, 0));
        assertEquals(List.of(Gesture.Direction.Right, Gesture.Direction.Left, Gesture.Direction.Down, Gesture.Direction.Up), seen);
    }

    @Test
    public void broadcastsEndEvenWhenAClientHasDied() {
        List<String> calls = new ArrayList<>();
        IServiceCall call = (IServiceCall) Host.service.onBind(null);
        call.registerCallback(new IVedioServiceCallback.Stub() {
            // Each callback throws DeadObjectException, as a client whose process has died would.
            public void GetDoInviteCallback(boolean ok, String id) throws DeadObjectException {
                calls.add("invite");
                throw new DeadObjectException();
            }

            public void GetDataCallback(int size, byte[] data, int encode, int resolution, int frame, int turn)
                    throws DeadObjectException {
                calls.add("data");
                throw new DeadObjectException();
            }
        });
        call.registerCallback(new ILanServiceCallback.Stub() {
            public void GetDeviceListCallBack() throws DeadObjectException {
                calls.add("lan");
                throw new DeadObjectException();
            }
        });
        for (int i = 0; i < 2; i++) {
            Host.service.CallbackFunForDoInvite("cam-002", 1);
            Host.service.CallbackFunForDataServer(new byte[] {1, 2}, 2, 5, 2, 2, 0);
            Host.service.CallbackFunForLanDate("l" + i, "H264", 9 + i, 1, 1);
            // Idling runs the broadcasts posted to the main looper, once per round.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Every callback is reached in both rounds, so a dead client stops neither the current
        // broadcast nor the next one.
        assertEquals(List.of("invite", "data", "lan", "invite", "data", "lan"), calls);
    }

    @Test
    public void theServiceRefusesCommandsOutsideTheirRange() throws Exception {
        IServiceCall call = (IServiceCall) Host.service.onBind(null);
        // Presets 0 and 17 are refused while 16 is accepted; each refusal returns -1, or an empty
        // string in the case of CallVedio.
        assertEquals(-1, call.Preposition("cam-002", 0));
        assertEquals(-1, call.Preposition("cam-002", 17));
        assertEquals(-1, call.Focal("cam-002", 2, 0));
        assertEquals(-1, call.ControlPTZA(" ", 1, 0));
        assertEquals(-1, call.CruiseControl("cam-002", -1, CruiseControlType.Full));
        assertEquals("", call.CallVedio("cam-002", "", 0));
        assertEquals(-1, call.CloseVedio("cam-002", null));
        assertEquals(-1, call.GetDeviceList(-1));
        // None of the refused calls reached the platform log.
        assertTrue(Host.log().isEmpty());
        assertEquals(0, call.Preposition("cam-002", 16));
        // The accepted preset is the only call that reached the platform.
        assertEquals(List.of("Preset cam-002 2 16"), Host.log());
    }
}
