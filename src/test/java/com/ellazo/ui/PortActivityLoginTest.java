/*
 * Robolectric tests for login and what it sets in motion. fill opens the login screen, types a
 * user, password and server, and presses the button. runStartedServices then replays each service
 * intent the app started through a new PortSipService, in order, and returns their actions. The
 * tests check four things: the launcher sending an anonymous user to login, an online login saving
 * the account and registering it, a switched-off codec being left out of the list the SDK
 * receives, and an empty field being refused.
 */
package com.ellazo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.ellazo.manager.AccountManager;
import com.ellazo.manager.PortSipService;

import common.AppSession;

import java.util.ArrayList;
import java.util.List;

import ng.stn.app.subscriber.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PortActivityLoginTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a fresh login screen, so the text fields never carry over from an earlier
     * call.
     */
    PortActivityLogin fill(String user, String password, String server) {
        PortActivityLogin login = Robolectric.buildActivity(PortActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.activity_login_password)).setText(password);
        ((EditText) login.findViewById(R.id.activity_login_server)).setText(server);
        login.findViewById(R.id.activity_login_button).performClick();
        return login;
    }

    @Test
    public void launcherWithNoOneLoggedInOpensLogin() {
        PortActivityMain main = Robolectric.buildActivity(PortActivityMain.class).setup().get();
        // The start goes through the application context, so it is read from the application
        // shadow rather than the activity's.
        assertEquals(PortActivityLogin.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** Runs the services the screen started, in order, as the system would; returns their actions. */
    List<String> runStartedServices() {
        List<String> actions = new ArrayList<>();
        // The condition is checked again on every pass, so services started while an earlier one
        // handles its command are run as well. Each intent gets a new service instance, created
        // and then given startCommand with flags 0 and start id 1.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            actions.add(service.getAction());
            Robolectric.buildService(PortSipService.class, service).create().startCommand(0, 1);
        }
        // Idles the main looper so work posted by the services runs before the actions are
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return actions;
    }

    @Test
    public void loginWhileOnlineSavesAccountAndRegistersIt() {
        // Login state 1 here, the case the test name calls online; the codec test sets 0 instead.
        AccountManager.getInstance().setLoginState(1);
        final List<Object> heard = new ArrayList<>();
        // Records only non-null notification arguments, so notifications without a value are
        // skipped.
        AccountManager.getInstance().addObserver((o, arg) -> {
            if (arg != null) heard.add(arg);
        });

        PortActivityLogin login = fill("2109", "secret", "127.0.0.1:8080");

        assertEquals("2109", AccountManager.getCurrentAccount(app).getUserName());
        assertEquals("127.0.0.1:8080", AccountManager.getCurrentAccount(app).sipServer);
        assertTrue(AppSession.getInstance().isLoggedIn());
        assertEquals(PortActivityMain.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());

        // Unregister runs before register, with the action names written exactly as the app
        // defines them.
        assertEquals(List.of("ng.stn.app.subscriber.action.UNREGIEST", "ng.stn.app.subscriber.action.REGIEST"),
                runStartedServices());
        // The observer hears the values 0, 2 and 1, in that order.
        assertEquals(List.of(0, 2, 1), heard);
        // AccountManager.getInstance() is shared, so the observer is removed to keep it from
        // collecting in later tests.
        AccountManager.getInstance().deleteObservers();
    }

    @Test
    public void codecSwitchedOffIsNotHandedToTheStack() {
        AppSession.getInstance().setLoggedIn(app, true);
        PortActivityCodecs codecs = Robolectric.buildActivity(PortActivityCodecs.class).setup().get();
        ListView rows = (ListView) ((ViewGroup) codecs.findViewById(android.R.id.content)).getChildAt(0);
        // getView builds row 3's view so the click has a real child; this click switches that
        // codec off.
        rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
        AccountManager.getInstance().setLoginState(0);

        fill("100", "secret", "127.0.0.1:8080");
        runStartedServices();

        // Seven codecs reach the SDK, in this order, and the one switched off at row 3 is not
        // among them.
        assertEquals(List.of("PCMU", "PCMA", "G722", "GSM", "OPUS", "H264", "VP8"), AppSession.getSdk().getCodecs());
    }

    @Test
    public void emptyFieldIsRefused() {
        // Empty password, while user and server are filled in.
        PortActivityLogin login = fill("100", "", "127.0.0.1:8080");

        assertEquals(app.getString(R.string.a_login_empty_field), ShadowToast.getTextOfLatestToast());
        // A refused login saves no account, starts no service and leaves the screen open.
        assertNull(AccountManager.getCurrentAccount(app));
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(login.isFinishing());
    }
}
