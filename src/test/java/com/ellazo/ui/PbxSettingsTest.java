/*
 * Robolectric tests for the PBX settings screens, run against a local MockWebServer. setUp saves
 * an account whose server is that MockWebServer's host and port, and marks the session logged in,
 * so every HTTP request the screens make is answered by the responses each test queues, in queue
 * order. Those answers arrive off the main thread, so waitFor keeps draining the main looper until
 * the screen reflects them. The tests cover four things: the settings form filled from a config
 * response, the failure tip on a server error, recreated picker screens keeping a single fragment,
 * and the ring group picker returning the row that was tapped.
 */
package com.ellazo.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ellazo.manager.Account2;
import com.ellazo.manager.AccountManager;

import common.AppSession;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ng.stn.app.subscriber.R;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PbxSettingsTest {
    /**
     * Config body served to the form; the first test reads these same values back from the form's
     * fields, toggles and spinner.
     */
    static final String CONFIG = "{\"password\":\"Lagos#2231\",\"profile\":{\"first_name\":\"Ada\",\"last_name\":\"Obi\","
            + "\"gender\":\"MALE\",\"email\":\"a@b.c\"},\"voice_mail\":{\"enable_voicemail\":true,"
            + "\"enable_vm_pin_auth\":false,\"voicemail_pin\":\"1234\",\"prompt_language\":\"en-GB\","
            + "\"msg_read_out_datetime\":\"NEVER\"},\"options\":{\"outbound_caller_id\":\"100\","
            + "\"emergency_call_outbound_caller_id\":\"112\",\"enable_audio_record_calls\":true,"
            + "\"enable_video_record_calls\":false},\"office_hours\":{\"office_hours_mode\":\"CUSTOM\","
            + "\"monday_from\":\"09:00\",\"monday_to\":\"17:00\"}}";
    /**
     * JUnit creates a fresh instance for each test method, so each test gets its own server,
     * started in setUp and shut down in tearDown.
     */
    final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        Context ctx = RuntimeEnvironment.getApplication();
        // The server string is "host:port" of the mock server, which is what routes the screens'
        // requests to it.
        AccountManager.saveAccount(ctx, new Account2("100", "pw", server.getHostName() + ":" + server.getPort()), false);
        AppSession.getInstance().setLoggedIn(ctx, true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Polls up to 250 times with a 20 ms sleep, about 5 seconds in all, idling the main looper on
     * each pass so callbacks posted from network threads run. A condition that is already true
     * skips the loop, and the final assert fails the test if the condition never became true.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void serverSettingsRowOpensFormFilledFromPbx() throws Exception {
        // MockWebServer answers requests in the order the responses were queued: the first request
        // made gets this billing body and the second gets CONFIG.
        server.enqueue(new MockResponse().setBody("{\"billing\":\"1\",\"currency\":\"NGN\"}"));
        server.enqueue(new MockResponse().setBody(CONFIG));
        Activity main = Robolectric.buildActivity(PortActivityMain.class).setup().get();
        main.findViewById(R.id.line_set_serverset).performClick();
        // Returns the intent that the row click started, without launching the activity.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PortActivityPbxSettingTotal.class.getName(), open.getComponent().getClassName());

        // Built from the captured intent so that any extras the main screen added reach the form.
        PortActivityPbxSettingTotal form = Robolectric.buildActivity(PortActivityPbxSettingTotal.class, open).setup().get();
        // The loading mask is hidden once the config has been applied.
        waitFor(() -> form.findViewById(R.id.mask).getVisibility() == View.GONE);
        // Discards the first recorded request, the one answered with the billing body, so the next
        // takeRequest is the params fetch.
        server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/api/extensions/params", server.takeRequest(1, TimeUnit.SECONDS).getPath());
        assertEquals("Lagos#2231", ((EditText) form.findViewById(R.id.pbx_general_pw_et)).getText().toString());
        assertEquals("Ada", ((EditText) form.findViewById(R.id.pbx_general_fn_et)).getText().toString());
        assertTrue(((ToggleButton) form.findViewById(R.id.pbx_vm_open_sw)).isChecked());
        assertTrue(((ToggleButton) form.findViewById(R.id.pbx_options_audio_record_sw)).isChecked());
        assertFalse(((ToggleButton) form.findViewById(R.id.pbx_options_video_record_sw)).isChecked());
        assertEquals("MALE", ((Spinner) form.findViewById(R.id.pbx_general_gender_sp)).getSelectedItem());
        // Each office-hours day is its own row with its own start_time view, so the lookup is
        // scoped to the Monday row.
        assertEquals("09:00", ((TextView) form.findViewById(R.id.pbx_oh_mon_value).findViewById(R.id.start_time)).getText().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.pbx_oh_special_ll).getVisibility());

        // Clicking the special switch hides the special-hours block that was visible just before.
        form.findViewById(R.id.pbx_oh_special_sw).performClick();
        assertEquals(View.GONE, form.findViewById(R.id.pbx_oh_special_ll).getVisibility());
        Spinner busy = form.findViewById(R.id.pbx_fr_busy_sp);
        // Calls the listener directly with position and id 4; choosing that entry on the busy
        // spinner must start PortActivityVPSelect.
        busy.getOnItemSelectedListener().onItemSelected(busy, null, 4, 4);
        assertEquals(PortActivityVPSelect.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverErrorShowsFailureTip() throws Exception {
        // Only a 500 is queued, so the form's config request fails.
        server.enqueue(new MockResponse().setResponseCode(500));
        PortActivityPbxSettingTotal form = Robolectric.buildActivity(PortActivityPbxSettingTotal.class).setup().get();
        TextView tip = form.findViewById(R.id.mask_tips);
        // getText returns a CharSequence, so the comparison uses contentEquals rather than equals.
        waitFor(() -> form.getString(R.string.pbx_set_paramsfail).contentEquals(tip.getText()));
        // On failure the mask stays up to show the tip.
        assertEquals(View.VISIBLE, form.findViewById(R.id.mask).getVisibility());
    }

    @Test
    public void recreatedScreensKeepOneFragment() {
        // Registers TransferFragmentTest.FakeContacts under the contacts authority, so screens
        // that query contacts get rows during setup.
        Robolectric.setupContentProvider(TransferFragmentTest.FakeContacts.class, android.provider.ContactsContract.AUTHORITY);
        for (Class<? extends Activity> screen : java.util.Arrays.asList(PortActivityPrefrence.class,
                PortActivityRingGroupSelect.class, PortActivityPhoneNumberSelect.class, PortActivityQueueSelect.class)) {
            // recreate() tears the activity down and builds it again, as on a configuration
            // change. The assert message names the screen that failed.
            Activity recreated = Robolectric.buildActivity(screen).setup().recreate().get();
            assertEquals(screen.getSimpleName(), 1, TransferFragmentTest.shown(recreated));
        }
    }

    @Test
    public void pickerReturnsChosenTarget() throws Exception {
        // Two ring groups, so the list is expected to reach two rows.
        server.enqueue(new MockResponse().setBody("{\"items\":[{\"number\":\"600\",\"name\":\"Sales\"},{\"number\":\"601\",\"name\":\"Help\"}]}"));
        PortActivityRingGroupSelect picker = Robolectric.buildActivity(PortActivityRingGroupSelect.class).setup().get();
        ListView list = picker.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() == 2);
        assertEquals("/api/ring_groups/list", server.takeRequest(1, TimeUnit.SECONDS).getPath());
        // Position 1 is the second item, number "601" named "Help".
        list.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("601", shadowOf(picker).getResultIntent().getStringExtra("number"));
        assertEquals("Help", shadowOf(picker).getResultIntent().getStringExtra("name"));
        assertTrue(picker.isFinishing());
    }
}
