/*
 * Robolectric tests of PortActivityTransferNumberSelect, opened during a call. setUp registers
 * account 100, places an audio call to 200 and has the far side answer, then opens the screen.
 * Contacts are read from FakeContacts, a SQLite table registered under the contacts authority. The
 * tests cover referring a dialled number, adding a call to a picked contact, dial pad editing,
 * search filtering, recreation and the end of the call. tearDown clears the pending session and
 * hangs up every call, so CallManager's state is empty for the next test.
 */
package com.ellazo.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import org.robolectric.RuntimeEnvironment;

import com.ellazo.manager.Account2;
import com.ellazo.manager.AccountManager;
import com.ellazo.manager.CallManager;
import com.ellazo.manager.CallSession;
import com.ellazo.manager.DeviceManager;
import com.google.android.material.tabs.TabLayout;
import com.portsip.PortSipSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import common.AppSession;
import ng.stn.app.subscriber.R;

@RunWith(RobolectricTestRunner.class)
public class TransferFragmentTest {
    /** The phone's contacts: a SQLite table with the columns of ContactsContract's phone rows. */
    public static class FakeContacts extends ContentProvider {
        /**
         * Created with a null path, so the database lives in memory and belongs to this provider
         * instance. The columns follow the Phone rows: data1 is the number, data2 the type, data3
         * the label.
         */
        SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, starred INTEGER, data2 INTEGER, data1 TEXT, data3 TEXT)");
            // Alice (301) is starred and Bob (302) is not. So "bo" leaves only Bob in the full
            // list, and the favourites tab holds only Alice.
            db.execSQL("INSERT INTO t VALUES (1, 11, 'Alice', 1, 2, '301', ''), (2, 12, 'Bob', 0, 2, '302', '')");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Only the Phone content Uri is answered; any other Uri gives a null cursor.
            // Projection, selection, arguments and sort order go straight to SQLite, so callers
            // must use these column names.
            return uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) ? db.query("t", p, s, a, null, null, o) : null;
        }

        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    Application app = RuntimeEnvironment.getApplication();
    PortSipSdk sdk = AppSession.getSdk();
    CallSession call;
    Activity act;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppSession.getInstance().setLoggedIn(app, true);
        AccountManager.saveAccount(app, new Account2("100", "pw", "pbx.test"), false);
        AccountManager.getInstance().setLoginState(1);
        // Registration comes first because the SDK returns -1 for call() while unregistered.
        sdk.register("100", "100", "pw", "100", "pbx.test", "pbx.test", 0);
        call = CallManager.getInstance().makeCall(app, DeviceManager.getInstance(), 1, null, "200", CallSession.AUDIO_CALL);
        sdk.remoteAnswer(call.getSessionId());
        act = Robolectric.buildActivity(PortActivityTransferNumberSelect.class).setup().get();
        // Runs the registration and answer events, which the SDK posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Clearing the pending session stops the adding state set in
        // contactPickedWhileAddingIsInvited from carrying over.
        CallManager.getInstance().setPendingSession(null, false);
        CallManager.getInstance().hangUpAll(app);
    }

    void tap(int id) {
        act.findViewById(id).performClick();
    }

    String digits() {
        return ((TextView) act.findViewById(R.id.transfer_phonenumber)).getText().toString();
    }

    ListView list() {
        // Idles first so queued work, such as a search filter, has run. The list is the first
        // child of contacts_content.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) ((ViewGroup) act.findViewById(R.id.contacts_content)).getChildAt(0);
    }

    /**
     * Builds the row through the adapter's getView instead of relying on the ListView's own child
     * views.
     */
    static void tapRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    @Test
    public void dialledNumberIsReferred() {
        ((Toolbar) act.findViewById(R.id.toolBar)).getMenu().performIdentifierAction(R.id.menu_transfer_padnumber, 0);
        assertEquals(View.VISIBLE, act.findViewById(R.id.transfer_numpad_container).getVisibility());
        tap(R.id.activity_main_fragment_dial_2);
        tap(R.id.activity_main_fragment_dial_0);
        tap(R.id.activity_main_fragment_dial_9);
        // The audio button must refer the call to "209", finish this screen and start
        // PortIncallActivity.
        tap(R.id.activity_main_fragment_dial_audio_ll);
        assertEquals("209", sdk.lastReferTarget());
        assertTrue(act.isFinishing());
        assertEquals(PortIncallActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactPickedWhileAddingIsInvited() {
        // In adding mode, picking Alice's row places a second call to 301. That call becomes
        // current and adding mode ends.
        CallManager.getInstance().setPendingSession(call, true);
        ListView list = list();
        assertEquals(2, list.getCount());
        tapRow(list, 0);
        assertEquals(2, CallManager.getInstance().getSessionCount());
        assertEquals("301", CallManager.getInstance().getCurrentSession().getRemote());
        assertFalse(CallManager.getInstance().isAddingCall());
        assertTrue(act.isFinishing());
    }

    @Test
    public void dialpadEdits() {
        tap(R.id.activity_main_fragment_dial_1);
        tap(R.id.activity_main_fragment_dial_star);
        // A long click on 0 enters "+", giving "1*+#". A tap on delete removes one character and a
        // long click clears the rest.
        act.findViewById(R.id.activity_main_fragment_dial_0).performLongClick();
        tap(R.id.activity_main_fragment_dial_sharp);
        assertEquals("1*+#", digits());
        tap(R.id.transfer_deletenumber);
        assertEquals("1*+", digits());
        act.findViewById(R.id.transfer_deletenumber).performLongClick();
        assertEquals("", digits());
        tap(R.id.activity_main_fragment_dial_5);
        AccountManager.getInstance().setLoginState(0);
        tap(R.id.activity_main_fragment_dial_audio_ll);
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
    }

    @Test
    public void searchFiltersTheShownTab() {
        SearchView search = (SearchView) ((Toolbar) act.findViewById(R.id.toolBar)).getMenu()
                .findItem(R.id.menu_transfer_search).getActionView();
        search.setQuery("bo", false);
        assertEquals(1, list().getCount());
        ((TabLayout) act.findViewById(R.id.tabLayout)).getTabAt(1).select();
        ListView favourites = list();
        assertEquals(1, favourites.getCount());
        search.setQuery("bo", false);
        assertEquals(0, favourites.getCount());
    }

    /** The fragments shown in the screen's container. */
    static long shown(Activity activity) {
        // Counts only fragments held by the framework FragmentManager in the conten_fragment
        // container.
        return activity.getFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.conten_fragment).count();
    }

    @Test
    public void recreatedScreenKeepsOneFragmentAndTheAttachState() {
        ActivityController<PortActivityTransferNumberSelect> screen = Robolectric.buildActivity(PortActivityTransferNumberSelect.class).setup();
        screen.get().attachTransferId = 7;
        screen.get().attachTransfer = true;
        // The attach fields must survive recreation, and the container must hold exactly one
        // fragment, not a new one on top of the restored one.
        screen.recreate();
        assertEquals(7, screen.get().attachTransferId);
        assertTrue(screen.get().attachTransfer);
        assertEquals(1, shown(screen.get()));
    }

    @Test
    public void endedCallClosesTheScreen() {
        sdk.remoteHangUp(call.getSessionId());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.isFinishing());
    }
}
