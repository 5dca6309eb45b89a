/*
 * Robolectric tests of the settings tab in PortActivityMain: its name, initials and status line,
 * the activity each row starts, the avatar crop-and-remove flow, and which source the status line
 * prefers. Native graphics mode gives real Bitmap encoding, which the avatar test needs to read
 * JPEG bytes back. The static helpers login, text and state are also used by
 * PortActivityStatusTest. login saves the account and sets the login state before any screen is
 * built. state changes it later and runs the main looper so the views can catch up.
 */
package com.ellazo.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.ellazo.manager.Account2;
import com.ellazo.manager.AccountManager;
import com.theartofdev.edmodo.cropper.CropPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;

import app.chat.AvatarStorage;
import app.chat.StatusInfo;
import common.AppSession;
import common.AvatarLoader;
import ng.stn.app.subscriber.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingFragmentTest {
    final Application app = RuntimeEnvironment.getApplication();

    static Account2 login(String user, String note, int state) {
        Account2 account = new Account2(user, "pw", "127.0.0.1:1");
        account.setDisplayName("Ann Lee");
        account.setPresenceNote(note);
        AccountManager.saveAccount(RuntimeEnvironment.getApplication(), account, false);
        AppSession.getInstance().setLoggedIn(RuntimeEnvironment.getApplication(), true);
        AccountManager.getInstance().setLoginState(state);
        return account;
    }

    @Before
    public void clearObservers() {
        AccountManager.getInstance().deleteObservers();
    }

    /**
     * A view of another type gives a ClassCastException; an id not found in the layout gives a
     * NullPointerException.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void state(int state) {
        AccountManager.getInstance().setLoginState(state);
        // Idles the main looper so any work queued by the state change has run before the caller
        // reads a view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabShowsAccountAndStatusAndItsRowsOpenScreens() {
        login("201", null, 1);
        PortActivityMain main = Robolectric.buildActivity(PortActivityMain.class).setup().get();
        assertEquals("Ann Lee", text(main, R.id.activity_main_fragment_setting_username));
        assertEquals("AL", text(main, R.id.user_avatar_text));
        // With no note, state 1 shows "Available". State 2 shows the app_login string and state 0
        // shows "Offline". State 1 is restored before the row clicks.
        assertEquals("Available", text(main, R.id.fragment_setting_status));
        state(2);
        assertEquals(main.getString(R.string.app_login), text(main, R.id.fragment_setting_status));
        state(0);
        assertEquals("Offline", text(main, R.id.fragment_setting_status));
        state(1);

        // rows and screens are paired by index: a new row needs its activity class at the same
        // position.
        int[] rows = {R.id.line_set_user, R.id.line_set_set, R.id.line_set_code, R.id.line_set_about,
                R.id.fragment_setting_status, R.id.line_set_callqueue};
        Class<?>[] screens = {PortActivityAccount.class, PortActivityPrefrence.class, PortActivityCodecs.class,
                PortActivityAbout.class, PortActivityStatus.class, PortActivityCallQueue.class};
        ShadowActivity shadow = shadowOf(main);
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // getNextStartedActivity also takes the intent off the shadow's queue, so each check
            // sees only the click just made.
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }

        main.findViewById(R.id.line_set_topup).performClick();
        Intent topUp = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, topUp.getAction());
        assertEquals("201", topUp.getData().getQueryParameter("number"));
        assertEquals("app", topUp.getData().getQueryParameter("referrer"));

        // The KYC intent carries parallel name and value arrays. Name and email are empty strings
        // because login sets neither.
        main.findViewById(R.id.line_set_kyc).performClick();
        Intent kyc = shadow.getNextStartedActivity();
        assertEquals(PortActivityWebView.class.getName(), kyc.getComponent().getClassName());
        assertEquals("KYC", kyc.getStringExtra(PortActivityWebView.EXTRA_TITLE));
        assertEquals("https://www.provider.example/appkyc", kyc.getStringExtra(PortActivityWebView.EXTRA_URL));
        assertArrayEquals(new String[]{"number", "name", "email", "referrer"}, kyc.getStringArrayExtra(PortActivityWebView.EXTRA_NAMES));
        assertArrayEquals(new String[]{"201", "", "", "app"}, kyc.getStringArrayExtra(PortActivityWebView.EXTRA_VALUES));

        // with no current account neither row has a number to send
        common.PreferenceStore.getInstance().putString(app, "account", null);
        main.findViewById(R.id.line_set_topup).performClick();
        main.findViewById(R.id.line_set_kyc).performClick();
        // null means neither click started anything, since every earlier intent was already taken
        // from the queue.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void avatarIsCroppedThroughTheHostAndRemoved() throws Exception {
        testutil.FileProviders.reset(app);
        Account2 account = login("202", null, 1);
        PortActivityMain main = Robolectric.buildActivity(PortActivityMain.class).setup().get();
        main.findViewById(R.id.user_avatar_text).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);

        // the picked image, saved as JPEG behind a FileProvider Uri
        Uri picked = AvatarStorage.saveBitmap(app, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
                new File(app.getCacheDir(), "picked.jpg").getPath());
        // saveBitmap must return a Uri under the app's FileProvider authority. The data behind it
        // must open with the JPEG start marker 0xFF 0xD8.
        assertEquals("ng.stn.app.subscriber.fileprovider", picked.getAuthority());
        InputStream in = app.getContentResolver().openInputStream(picked);
        assertEquals(0xFF, in.read());
        assertEquals(0xD8, in.read());
        in.close();

        // The picker is built from the intent the main screen started, plus the picked Uri as
        // data. Its result code and intent are then delivered back to the main screen.
        CropPickerActivity picker = Robolectric.buildActivity(CropPickerActivity.class,
                new Intent(crop.intent).setData(picked)).setup().get();
        shadowOf(main).receiveResult(crop.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_avatar_image).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.user_avatar_text).getVisibility());
        assertNotNull(AccountManager.getAvatar(app, account.getId()));

        // Tapping the image opens a menu, and item 1 removes the avatar: the initials return and
        // AccountManager no longer holds an avatar for the account id.
        main.findViewById(R.id.user_avatar_image).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_avatar_text).getVisibility());
        assertNull(AccountManager.getAvatar(app, account.getId()));
    }

    @Test
    public void statusLinePrefersPublishedThenAccountNoteThenAvailable() {
        // A label published through AvatarLoader for the user wins over the account note "Lunch".
        // A published "Offline" shows "Available", not the note.
        login("205", "Lunch", 1);
        ActivityController<PortActivityMain> controller = Robolectric.buildActivity(PortActivityMain.class).setup();
        assertEquals("Lunch", text(controller.get(), R.id.fragment_setting_status));
        AvatarLoader.getInstance().putStatus("205", new StatusInfo.StatusInfoBuilder().setLabel("Away").build(app));
        // Each putStatus is followed by pause and resume before the check, so the line is rebuilt
        // on resume.
        controller.pause().resume();
        assertEquals("Away", text(controller.get(), R.id.fragment_setting_status));
        AvatarLoader.getInstance().putStatus("205", new StatusInfo.StatusInfoBuilder().setLabel("Offline").build(app));
        controller.pause().resume();
        assertEquals("Available", text(controller.get(), R.id.fragment_setting_status));
    }
}
