/*
 * Robolectric tests of the status picker PortActivityStatus. Each test logs in through
 * SettingFragmentTest.login, builds the screen and clicks rows of its status list. It then checks
 * the note the SDK last published, the presence, note and do-not-disturb flag saved on the current
 * account, and any toast. The last test raises a subscription request while only PortActivityMain
 * is open, then accepts it from PortActivitySubscribe.
 */
package com.ellazo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ellazo.manager.Account2;
import com.ellazo.manager.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import common.AppSession;
import ng.stn.app.subscriber.R;

@RunWith(RobolectricTestRunner.class)
public class PortActivityStatusTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearObservers() {
        // The AccountManager instance comes from a static getter, so it can still hold observers
        // from screens built in earlier tests; removing them keeps later setLoginState calls from
        // reaching those screens.
        AccountManager.getInstance().deleteObservers();
    }

    @Test
    public void chosenStatusIsPublishedStoredAndDndFollowsCode4OnlyOnChange() {
        SettingFragmentTest.login("203", "Away", 1);
        SubscriptionMap.getSubscriptions().put(203, 90L);
        PortActivityStatus screen = Robolectric.buildActivity(PortActivityStatus.class).setup().get();
        ListView list = screen.findViewById(R.id.status_listview);
        assertEquals(1, list.getCheckedItemPosition());

        // Row 2 is Do Not Disturb. The click must publish its label, save presence 4 with that
        // note and set the do-not-disturb flag on the account, and show the nodisturb_tips toast.
        shadowOf(list).performItemClick(2);
        assertEquals("Do Not Disturb", AppSession.getSdk().lastPresenceNote());
        Account2 saved = AccountManager.getCurrentAccount(app);
        assertEquals(4, saved.getPresence());
        assertEquals("Do Not Disturb", saved.getPresenceNote());
        assertTrue(saved.isDoNotDisturb());
        assertEquals(screen.getString(R.string.nodisturb_tips), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Clicking the already chosen row 2 again, then row 4 (Lunch), must show no toast. Leaving
        // row 2 must clear the do-not-disturb flag.
        shadowOf(list).performItemClick(2);
        shadowOf(list).performItemClick(4);
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(AccountManager.getCurrentAccount(app).isDoNotDisturb());
        assertEquals("Lunch", AppSession.getSdk().lastPresenceNote());
    }

    @Test
    public void offlineChecksTheFirstRowIgnoresChoicesAndIndexOfStatusMatchesLabels() {
        // Login state 0 checks row 0 even though the saved note is "Lunch". The click on row 3
        // must leave that note unchanged.
        SettingFragmentTest.login("206", "Lunch", 0);
        PortActivityStatus screen = Robolectric.buildActivity(PortActivityStatus.class).setup().get();
        ListView list = screen.findViewById(R.id.status_listview);
        assertEquals(0, list.getCheckedItemPosition());
        shadowOf(list).performItemClick(3);
        assertEquals("Lunch", AccountManager.getCurrentAccount(app).getPresenceNote());

        // Labels match case-insensitively ("away" and "LUNCH"), and both "Offline" and an empty
        // label give row 0.
        assertEquals(1, screen.indexOfStatus("away"));
        assertEquals(4, screen.indexOfStatus("LUNCH"));
        assertEquals(0, screen.indexOfStatus("Offline"));
        assertEquals(0, screen.indexOfStatus(""));
    }

    @Test
    public void subscriptionRequestHeardWhileClosedIsListedAndAccepted() {
        SettingFragmentTest.login("204", null, 1);
        common.PreferenceStore.getInstance().putInt(app, "wqet", 600);
        Robolectric.buildActivity(PortActivityMain.class).setup();
        long id = AppSession.getSdk().remoteSubscriptionRequest("bob@pbx", "may I see you?");
        // The SDK posts the request event to the main looper, so it is run here, before the
        // subscribe screen is built.
        shadowOf(Looper.getMainLooper()).idle();

        PortActivitySubscribe screen = Robolectric.buildActivity(PortActivitySubscribe.class).setup().get();
        ListView list = (ListView) screen.chatFragment.getView();
        int row = 0;
        while (list.getAdapter().getItemId(row) != id) row++;
        TextView accept = list.getChildAt(row).findViewById(R.id.subscribe_item_accept);
        assertEquals("bob@pbx", ((TextView) list.getChildAt(row).findViewById(R.id.subscribe_item_textView_remote)).getText().toString());
        // Accepting must mark the subscription accepted in the SDK, relabel the button with
        // string_accepted, and store the "wqet" value 600 in SubscriptionMap under the subscribe
        // id.
        accept.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("accepted", AppSession.getSdk().getSubscriptionState(id));
        accept = list.getChildAt(row).findViewById(R.id.subscribe_item_accept);
        assertEquals(screen.getString(R.string.string_accepted), accept.getText().toString());
        assertEquals(Long.valueOf(600), SubscriptionMap.getSubscriptions().get((int) id));
    }
}
