/*
 * Robolectric tests for PortActivityAdvance, the account's advanced settings screen. Before each
 * test, loggedIn saves account "100" on "pbx.test" and marks the session logged in. The screen is
 * opened either from the account screen or with the current account passed directly in the "User"
 * extra. The tests check three things: edits that travel back to the account screen and are saved,
 * bounds on the refresh times, and sharing the zipped log folder.
 */
package com.ellazo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import org.robolectric.RuntimeEnvironment;


import com.ellazo.PortApplication;
import com.ellazo.manager.Account2;
import com.ellazo.manager.AccountManager;

import app.chat.LogFileUtils;
import common.AppSession;
import common.PreferenceStore;


import ng.stn.app.subscriber.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PortActivityAdvanceTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loggedIn() {
        AccountManager.saveAccount(app, new Account2("100", "secret", "pbx.test"), false);
        AppSession.getInstance().setLoggedIn(app, true);
    }

    /**
     * setup() takes the activity through create, start and resume, so its listeners are attached
     * before the test touches any view.
     */
    PortActivityAdvance openAdvance(Intent intent) {
        return Robolectric.buildActivity(PortActivityAdvance.class, intent).setup().get();
    }

    EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    @Test
    public void accountOpensAdvanceAndSavesTheReturnedUser() {
        PortActivityAccount account = Robolectric.buildActivity(PortActivityAccount.class).setup().get();
        account.findViewById(R.id.activity_account_advance).performClick();
        // Captures the intent that the account screen started for a result, so that the same
        // intent can be used to open the advance screen.
        ShadowActivity.IntentForResult opened = shadowOf(account).getNextStartedActivityForResult();

        PortActivityAdvance advance = openAdvance(opened.intent);
        // The display name field starts out holding "100", the saved account's user name.
        assertEquals("100", field(advance, R.id.activity_advance_displayname).getText().toString());
        field(advance, R.id.activity_advance_displayname).setText("Ann Lee");
        // After this tap and the save, the stored transport is 2.
        advance.findViewById(R.id.activity_advance_transport_tcp).performClick();
        // The screen returns its result on back press; no separate save button is used.
        advance.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(advance).getResultCode());
        // Hands the advance screen's result intent back to the account screen as onActivityResult
        // would, and that step is what writes the saved account.
        shadowOf(account).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(advance).getResultIntent());
        Account2 saved = AccountManager.getCurrentAccount(app);
        assertEquals("Ann Lee", saved.getDisplayName());
        assertEquals(2, saved.getTransport());
    }

    @Test
    public void refreshTimesAreCappedRaisedAndFloored() {
        Intent intent = new Intent(app, PortActivityAdvance.class).putExtra("User", AccountManager.getCurrentAccount(app));
        PortActivityAdvance advance = openAdvance(intent);
        EditText sub = field(advance, R.id.activity_advance_sub_refresh);
        EditText pub = field(advance, R.id.activity_advance_pub_refresh);

        // "5000" is replaced by "3600" as soon as it is typed, so the cap is applied while
        // editing.
        sub.setText("5000");
        assertEquals("3600", sub.getText().toString());
        // "10" stays in the field until it loses focus, and only then is it raised to "90".
        sub.setText("10");
        sub.getOnFocusChangeListener().onFocusChange(sub, false);
        assertEquals("90", sub.getText().toString());

        // With the publish field left empty, back press stores 90 under both "yerye" and "wqet":
        // the subscribe value raised earlier, and the empty field given the same floor.
        pub.setText("");
        advance.onBackPressed();
        assertEquals(90, PreferenceStore.getInstance().getInt(app, "yerye", 0));
        assertEquals(90, PreferenceStore.getInstance().getInt(app, "wqet", 0));
    }

    @Test
    public void logRowSharesTheZippedLogFolder() throws Exception {
        // Prepares testutil.FileProviders for app before anything is shared.
        testutil.FileProviders.reset(app);
        // With "ncnnc" set to true and one line written to the log, the log row is expected to be
        // visible.
        PreferenceStore.getInstance().putBoolean(app, "ncnnc", true);
        PortApplication.getLogger().log("test", "hello");
        Intent intent = new Intent(app, PortActivityAdvance.class).putExtra("User", AccountManager.getCurrentAccount(app));
        PortActivityAdvance advance = openAdvance(intent);
        View row = advance.findViewById(R.id.activity_advance_logpath_ll);
        assertEquals(View.VISIBLE, row.getVisibility());

        row.performClick();
        Intent chooser = shadowOf(advance).getNextStartedActivity();
        // The chooser wraps the SEND intent in EXTRA_INTENT, and the shared file URI is that
        // intent's EXTRA_STREAM.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("ng.stn.app.subscriber.fileprovider", shared.getAuthority());
        // The whole log folder is shared as one archive whose path ends in log.zip.
        assertTrue(shared.getPath().endsWith("log.zip"));

        // a log file that cannot be read: the failure is told and nothing is shared
        java.nio.file.Files.createSymbolicLink(new java.io.File(LogFileUtils.getLogFolder(app, null), "gone.log").toPath(),
                new java.io.File(app.getFilesDir(), "missing").toPath());
        // Second share, now with the broken symbolic link inside the log folder.
        row.performClick();
        assertEquals(app.getString(R.string.log_share_fail), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // A null here means no activity, chooser or otherwise, was started.
        assertEquals(null, shadowOf(advance).getNextStartedActivity());

        ((ToggleButton) advance.findViewById(R.id.activity_advance_enablelog)).setChecked(false);
        // Turning logging off hides the share row.
        assertEquals(View.GONE, row.getVisibility());
    }
}
