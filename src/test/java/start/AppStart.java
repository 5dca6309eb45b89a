/*
 * open, print(Activity) and print(View, String) serve every screen. open builds whatever activity
 * an intent names and idles the main looper. The print pair walks the decor view depth first.
 * Robolectric does not run started services itself, so start() drains the started-service queue
 * and runs each one before opening the next screen.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import keystore.AndroidKeyStoreProvider;
import ng.stn.app.subscriber.R;
import pbx.PbxServer;

/**
 * The README's start: boots the app under Robolectric from the manifest's launcher, with the PBX
 * stand-in running, prints what each screen shows, logs in against the stand-in and prints the
 * settings tab. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AndroidKeyStoreProvider.install();
        // pbx.port defaults to 0 when the property is unset. The login form reads the server's
        // port back from pbx.port().
        PbxServer pbx = PbxServer.start(Integer.getInteger("pbx.port", 0));
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launcher, true);

        Activity login = open(shadowOf(app).getNextStartedActivity(), true);
        ((EditText) login.findViewById(R.id.activity_login_username)).setText(System.getProperty("user", "100"));
        ((EditText) login.findViewById(R.id.activity_login_password)).setText(System.getProperty("password", "secret"));
        ((EditText) login.findViewById(R.id.activity_login_server)).setText("127.0.0.1:" + pbx.port());
        print(login);
        login.findViewById(R.id.activity_login_button).performClick();

        Intent service;
        // Loops until the shadow's started-service queue is empty. Each service is built from its
        // class name and given create and startCommand with flags 0 and start id 1.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                    .asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Activity settings = open(shadowOf(app).getNextStartedActivity(), false);
        Thread.sleep(1500);  // the balance comes back from the PBX stand-in on okhttp's thread
        shadowOf(Looper.getMainLooper()).idle();
        print(settings);
        pbx.stop();
    }

    private Activity open(Intent intent, boolean show) throws Exception {
        // The intent must name a component, or this throws; a class that is not an Activity fails
        // asSubclass with ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Screens already finishing after setup are not printed.
        if (show && !activity.isFinishing()) {
            print(activity);
        }
        return activity;
    }

    private void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
    }

    private void print(View view, String indent) {
        // isShown is false if this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Prints every TextView, and any other view whose id lies in the app's resource package
        // (top byte 0x7f). Because && binds tighter than ||, the id test applies only to views
        // that are not TextViews.
        if (view instanceof TextView || view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            // A view without an id prints an empty name, since getResourceEntryName throws for an
            // id that is not a resource.
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
