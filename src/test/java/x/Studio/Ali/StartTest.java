/*
 * Exercises the log-in screen Start: the check for empty fields, the Intents it sends to Splash
 * for online and for LAN, and the accounts kept by the two remember boxes. launch builds a new
 * Start each time, while the saved accounts and the NetType choice outlast a single Start within a
 * test. A test can therefore log in several times and then check what the next launch shows. logIn
 * only fills the fields and clicks; it does not follow the app past Start.
 */
package x.Studio.Ali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import x.Studio.Host;
import x.Studio.Core.NetType;

/** The log-in screen and its saved accounts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void host() throws IOException {
        Host.start();
    }

    /**
     * setup runs create, start and resume, so the fields already hold any saved account when this
     * returns.
     */
    static Start launch() {
        return Robolectric.buildActivity(Start.class).setup().get();
    }

    static String text(Start start, int id) {
        return ((TextView) start.findViewById(id)).getText().toString();
    }

    static boolean ticked(Start start, int id) {
        return ((CheckBox) start.findViewById(id)).isChecked();
    }

    /** Types the account, ticks the remember boxes as asked and logs in. */
    static Start logIn(String name, String word, boolean rememberName, boolean rememberWord) {
        // A fresh Start for each log-in means the remember boxes are set by this call and are not
        // carried over from an earlier screen.
        Start start = launch();
        ((TextView) start.findViewById(R.id.login_edit_account)).setText(name);
        ((TextView) start.findViewById(R.id.login_edit_pwd)).setText(word);
        ((CheckBox) start.findViewById(R.id.login_cb_visible)).setChecked(rememberName);
        ((CheckBox) start.findViewById(R.id.login_cb_openvibra)).setChecked(rememberWord);
        start.findViewById(R.id.login_btn_login).performClick();
        return start;
    }

    @Test
    public void emptyFieldsToastAndStay() {
        // An empty password alone is enough to be refused; nothing is started and Start stays
        // open.
        Start start = logIn("demo", "", false, false);
        assertEquals(start.getString(R.string.str_UserName_And_PassWord_No_Empty), ShadowToast.getTextOfLatestToast());
        assertFalse(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void internetLogInStartsSplashWithTheAccount() {
        Start start = logIn("demo", "demo123", false, false);
        // The account travels to Splash in the Name and Word extras, with IsOnline true for the
        // log-in button.
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(Splash.class.getName(), intent.getComponent().getClassName());
        assertEquals("demo", intent.getStringExtra("Name"));
        assertEquals("demo123", intent.getStringExtra("Word"));
        assertTrue(intent.getBooleanExtra("IsOnline", false));
        assertTrue(start.isFinishing());
    }

    @Test
    public void lanButtonStoresLanAndStartsSplash() {
        Start start = launch();
        start.findViewById(R.id.login_btn_type_a).performClick();
        // A new NetType reads the stored choice back from the context, and after the LAN button
        // that choice is false.
        assertFalse(new NetType().Get(start));
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(Splash.class.getName(), intent.getComponent().getClassName());
        // The default here is true, so the check passes only if the extra was actually set to
        // false.
        assertFalse(intent.getBooleanExtra("IsOnline", true));
        assertTrue(start.isFinishing());
    }

    @Test
    public void rememberedAccountIsFilledInOnTheNextLaunch() {
        Start empty = launch();
        assertEquals("", text(empty, R.id.login_edit_account));
        assertFalse(ticked(empty, R.id.login_cb_visible));
        // Two remembered log-ins in turn: the next launch fills in the later one, guard, with both
        // boxes ticked.
        logIn("demo", "demo123", true, true);
        logIn("guard", "night42", true, true);
        Start next = launch();
        assertEquals("guard", text(next, R.id.login_edit_account));
        assertEquals("night42", text(next, R.id.login_edit_pwd));
        assertTrue(ticked(next, R.id.login_cb_visible));
        assertTrue(ticked(next, R.id.login_cb_openvibra));
    }

    @Test
    public void recordListsTheSavedAccountsAndPickingOneFillsTheFields() {
        logIn("demo", "demo123", true, true);
        // This time guard's name is remembered but its password is not.
        logIn("guard", "night42", true, false);
        Start start = launch();
        start.findViewById(R.id.login_btn_record).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The record dialog lists the saved names in the order they were saved, demo then guard.
        assertEquals("demo", dialog.getItems()[0].toString());
        assertEquals("guard", dialog.getItems()[1].toString());
        dialog.clickOnItem(0);
        assertEquals("demo", text(start, R.id.login_edit_account));
        assertEquals("demo123", text(start, R.id.login_edit_pwd));
        start.findViewById(R.id.login_btn_record).performClick();
        // Picking guard fills in the name but leaves the password empty and its box unticked, as
        // the account was saved.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("guard", text(start, R.id.login_edit_account));
        assertEquals("", text(start, R.id.login_edit_pwd));
        assertFalse(ticked(start, R.id.login_cb_openvibra));
    }

    @Test
    public void forgettingTheNameDropsTheSavedAccount() {
        logIn("demo", "demo123", true, true);
        // Logging in again with both boxes unticked removes demo's saved account instead of
        // keeping the older entry.
        logIn("demo", "demo123", false, false);
        Start start = launch();
        assertEquals("", text(start, R.id.login_edit_account));
        start.findViewById(R.id.login_btn_record).performClick();
        // With no saved accounts, the record button shows no dialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
