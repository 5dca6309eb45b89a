package com.ellazo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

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
        assertEquals(PortActivityLogin.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginSavesAccountRegistersAndGoesOnline() {
        AccountManager.getInstance().setLoginState(0);
        final List<Object> heard = new ArrayList<>();
        AccountManager.getInstance().addObserver((o, arg) -> {
            if (arg != null) heard.add(arg);
        });

        PortActivityLogin login = fill("100", "secret", "127.0.0.1:8080");

        assertEquals("100", AccountManager.getCurrentAccount(app).getUserName());
        assertEquals("127.0.0.1:8080", AccountManager.getCurrentAccount(app).sipServer);
        assertTrue(AppSession.getInstance().isLoggedIn());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("ng.stn.app.subscriber.action.REGIEST", service.getAction());
        assertEquals(PortActivityMain.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());

        Robolectric.buildService(PortSipService.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(2, 1), heard);
        AccountManager.getInstance().deleteObservers();
    }

    @Test
    public void emptyFieldIsRefused() {
        PortActivityLogin login = fill("100", "", "127.0.0.1:8080");

        assertEquals(app.getString(R.string.a_login_empty_field), ShadowToast.getTextOfLatestToast());
        assertNull(AccountManager.getCurrentAccount(app));
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(login.isFinishing());
    }
}
