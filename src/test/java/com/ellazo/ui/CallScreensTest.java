/*
 * Drives the call screens end to end with Robolectric: placing calls, ring back, refusals, failed
 * invites, answering from a notification, sensors, permissions, park and the floating overlay.
 * Before each test the account is saved, the session is marked logged in, PortSipService registers
 * through its intent, and the microphone is granted. After each test every call is hung up and the
 * overlay hidden. The helpers build a status screen, pop the next started activity, and read the
 * tone manager's private ringback field by reflection.
 */
package com.ellazo.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellazo.manager.AccountManager;
import com.ellazo.manager.Account2;
import com.ellazo.manager.CallManager;
import com.ellazo.manager.CallSession;
import com.ellazo.manager.PortSipService;
import com.portsip.PortSipSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.chat.CallToneManager;
import common.AppSession;
import ng.stn.app.subscriber.R;
import overlay.OverlayController;

@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {
    final Application app = RuntimeEnvironment.getApplication();
    final PortSipSdk sdk = AppSession.getSdk();
    final CallManager calls = CallManager.getInstance();

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as the login screen does, then lets PortSipService register. */
    @Before
    public void logIn() {
        AccountManager.saveAccount(app, new Account2("100", "secret", "127.0.0.1:8080"), false);
        AppSession.getInstance().setLoggedIn(app, true);
        AccountManager.getInstance().setLoginState(0);
        Intent register = new Intent(app, PortSipService.class).setAction("ng.stn.app.subscriber.action.REGIEST");
        // startCommand delivers the register intent to the service, and idling lets registration
        // complete before the test dials.
        Robolectric.buildService(PortSipService.class, register).create().startCommand(0, 1);
        idle();
        // With the microphone granted, audio calls skip the permission screen; tests that need a
        // refusal deny it again.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void hangUp() {
        calls.hangUpAll(app);
        OverlayController.getInstance().hide();
        idle();
    }

    EllaZoBaseActivity screen() {
        // PortActivityStatus stands in as the concrete EllaZoBaseActivity from which calls are
        // placed.
        return Robolectric.buildActivity(PortActivityStatus.class).setup().get();
    }

    String nextStarted() {
        // Pops the next activity started from the application and throws if none was started.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    Object ringBack() throws Exception {
        // The private ringbackTone field is non-null while ring back plays.
        Field f = CallToneManager.class.getDeclaredField("ringbackTone");
        f.setAccessible(true);
        return f.get(CallToneManager.getInstance());
    }

    @Test
    public void placedCallRingsBackUntilAnswered() throws Exception {
        Uri tone = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.ring_backtone);
        // Registers 1000 ms of media with no preparation delay for the ring back resource, so the
        // shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        CallSession call = screen().startCall("200", CallSession.AUDIO_CALL, null);
        assertEquals(PortIncallActivity.class.getName(), nextStarted());
        assertEquals(CallSession.CallState.OUTGOING, call.getState());

        sdk.remoteRinging(call.getSessionId());
        idle();
        assertEquals(CallSession.CallState.RINGING, call.getState());
        // Remote ringing starts ring back, and the answer below releases it.
        assertNotNull(ringBack());

        sdk.remoteAnswer(call.getSessionId());
        idle();
        assertEquals(CallSession.CallState.INCALL, call.getState());
        assertNull(ringBack());
    }

    @Test
    public void refusedNumbersAndCalls() {
        EllaZoBaseActivity screen = screen();
        // An empty number is refused with the input tip. Login state 2 makes even a real number
        // fail with the login tip.
        assertFalse(screen.validateNumber(""));
        assertEquals(app.getString(R.string.input_number_tips), ShadowToast.getTextOfLatestToast());
        AccountManager.getInstance().setLoginState(2);
        assertFalse(screen.validateNumber("200"));
        assertEquals(app.getString(R.string.inlongin_tips), ShadowToast.getTextOfLatestToast());

        screen.startCall("200", CallSession.AUDIO_CALL, null);
        screen.startCall("201", CallSession.AUDIO_CALL, null);
        // Two calls fill the limit, so the third returns null, shows the too-many-calls toast and
        // leaves the count at 2.
        assertNull(screen.startCall("202", CallSession.AUDIO_CALL, null));
        assertEquals(app.getString(R.string.toomanycalls), ShadowToast.getTextOfLatestToast());
        assertEquals(2, calls.getSessionCount());

        screen.startCall("203", CallSession.SESSION_TYPE_VIDEO, null);
        // Only the microphone was granted, so a video call opens the permission screen with CAMERA
        // in its "dangerous" list.
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(PortActivityPermission.class.getName(), ask.getComponent().getClassName());
        assertTrue(java.util.Arrays.asList(ask.getStringArrayExtra("dangerous")).contains(Manifest.permission.CAMERA));
    }

    @Test
    public void failedInviteShowsAlertThatClosesAfterTwoSeconds() {
        // Without registration the invite fails: the session id is negative and an alert activity
        // is started.
        sdk.unregister();
        CallSession call = screen().startCall("200", CallSession.AUDIO_CALL, null);
        assertTrue(call.getSessionId() < 0);
        Intent alert = shadowOf(app).getNextStartedActivity();
        PortActivityAlterDialog dialog = Robolectric.buildActivity(PortActivityAlterDialog.class, alert).setup().get();
        assertEquals(app.getString(R.string.invite_failue), ((TextView) dialog.findViewById(R.id.tvevent)).getText().toString());
        assertEquals("200", ((TextView) dialog.findViewById(R.id.tvremote)).getText().toString());
        // Idling for two seconds runs the delayed close, so the alert is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(dialog.isFinishing());

        // An intent stamped five seconds in the past makes the rebuilt alert open the login
        // screen.
        alert.putExtra("currentTime", System.currentTimeMillis() - 5000);
        Robolectric.buildActivity(PortActivityAlterDialog.class, alert).setup();
        assertEquals(PortActivityLogin.class.getName(), nextStarted());
    }

    @Test
    public void incomingCallAnsweredFromNotificationEndsWithScreen() {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // Vibrate ringer mode makes the incoming call vibrate instead of ringing.
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        long id = sdk.remoteIncomingCall("300", "Bob", false);
        idle();
        assertTrue(shadowOf(vibrator).isVibrating());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The first action of the call notification carries the accept intent, which is used to
        // build the in-call screen directly.
        Intent accept = shadowOf(n.actions[0].actionIntent).getSavedIntent();

        PortIncallActivity screen = Robolectric.buildActivity(PortIncallActivity.class, accept).setup().get();
        // Building the screen from that intent answers the call, stops the vibration and clears
        // the notification.
        assertEquals("incall", sdk.getCallState(id));
        assertEquals(CallSession.CallState.INCALL, calls.getCurrentSession().getState());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        sdk.remoteHangUp(id);
        idle();
        assertEquals(0, calls.getSessionCount());
        // The remote hangup removes the session and finishes the in-call screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void darkRoomKeepsTouchesButTheEarStopsThem() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT), near = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).addSensor(light);
        shadowOf(sensors).addSensor(near);
        screen().startCall("200", CallSession.AUDIO_CALL, null);
        PortIncallActivity incall = Robolectric.buildActivity(PortIncallActivity.class).setup().get();
        List<MotionEvent> touches = new ArrayList<>();
        ((ViewGroup) incall.findViewById(android.R.id.content)).getChildAt(0).setOnTouchListener((v, e) -> touches.add(e));
        // Light then proximity each report 0 in turn, and each is followed by one touch. Only one
        // of the two touches reaches the content view's listener.
        for (Sensor sensor : new Sensor[]{light, near}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                    .setValues(new float[]{0}).build(), sensor);
            incall.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        }
        assertEquals(1, touches.size());
    }

    @Test
    public void refusedPermissionOnAnswerHangsUpAll() {
        // Result 1 from the permission screen hangs up all calls.
        answerWithoutMicrophone(sdk.remoteIncomingCall("300", "Bob", false), 1);
        assertEquals(0, calls.getSessionCount());
    }

    @Test
    public void grantedPermissionOnAnswerAnswersNamedCall() {
        long id = sdk.remoteIncomingCall("7789", "Ada", false);
        // Result 0, with the microphone granted before it returns, lets the call with that id be
        // answered.
        answerWithoutMicrophone(id, 0);
        assertEquals("incall", sdk.getCallState(id));
    }

    /** Accepts the incoming call while the microphone is refused, then returns the permission screen's result. */
    void answerWithoutMicrophone(long id, int result) {
        // The microphone is denied and idled first, so accepting opens the permission screen for a
        // result instead of answering.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        idle();
        Intent accept = new Intent("ng.stn.app.subscriber.action.ACCEPT").putExtra("CALL_TYPE", "NORMAL")
                .putExtra("CALLID", (int) id);
        PortIncallActivity screen = Robolectric.buildActivity(PortIncallActivity.class, accept).setup().get();
        Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PortActivityPermission.class.getName(), ask.getComponent().getClassName());
        // For result 0 the permission is granted before the result is delivered, so the screen's
        // check passes when it resumes.
        if (result == 0)
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(screen).receiveResult(ask, result, null);
        idle();
    }

    @Test
    public void parkAcceptedDialsRetrieveNumber() {
        Intent park = new Intent().putExtra("parked-identity", "sip:101@pbx").putExtra("state", "parked")
                .putExtra("call-type", "audio").putExtra("retrieve-number", "*801");
        PortParkActivity screen = Robolectric.buildActivity(PortParkActivity.class, park).setup().get();
        // The message shows the extension from the parked identity, and accepting dials the
        // retrieve number.
        assertTrue(((TextView) screen.findViewById(R.id.park_message)).getText().toString().contains("101"));
        screen.findViewById(R.id.park_accept).performClick();
        assertEquals("*801", calls.getCurrentSession().getRemote());

        // A PARK broadcast whose state is terminated closes the park screen. setPackage keeps the
        // broadcast inside this app.
        screen.sendBroadcast(new Intent("ng.stn.app.subscriber.action.PARK").setPackage(app.getPackageName())
                .putExtras(park).putExtra("state", "terminated"));
        idle();
        assertTrue(screen.isFinishing());

        // An ACCEPT intent of type PARK dials its retrieve_number extra directly.
        Intent retrieve = new Intent("ng.stn.app.subscriber.action.ACCEPT").putExtra("CALL_TYPE", "PARK")
                .putExtra("retrieve_number", "*802");
        Robolectric.buildActivity(PortIncallActivity.class, retrieve).setup();
        assertEquals("*802", calls.getCurrentSession().getRemote());
    }

    @Test
    public void overlayDecision() {
        CallSession call = screen().startCall("200", CallSession.AUDIO_CALL, null);
        sdk.remoteAnswer(call.getSessionId());
        idle();
        // With a call in progress and overlay drawing refused, a new status screen asks for the
        // overlay permission.
        ShadowSettings.setCanDrawOverlays(false);
        org.robolectric.android.controller.ActivityController<PortActivityStatus> other =
                Robolectric.buildActivity(PortActivityStatus.class).setup();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(other.get()).getNextStartedActivityForResult().intent.getAction());
        shadowOf(app).clearNextStartedActivities();
        other.pause().resume();
        // After a pause and resume with no permission, the screen returns to the in-call screen
        // and shows no overlay.
        assertEquals(PortIncallActivity.class.getName(), nextStarted());
        assertFalse(OverlayController.getInstance().isShowing());

        ShadowSettings.setCanDrawOverlays(true);
        other.pause();
        // With the permission, pausing shows the overlay, and hanging up all calls hides it.
        assertTrue(OverlayController.getInstance().isShowing());
        calls.hangUpAll(app);
        assertFalse(OverlayController.getInstance().isShowing());
    }

    @Test
    public void permissionScreenAnswersOneWhenRefusedAndZeroWhenGranted() {
        // With the microphone denied, placing a call opens the permission screen for a result.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        EllaZoBaseActivity screen = screen();
        screen.startCall("200", CallSession.AUDIO_CALL, null);
        Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
        PortActivityPermission refused = Robolectric.buildActivity(PortActivityPermission.class, ask).setup().get();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Pressing the dialog's negative button sets result 1.
        assertEquals(1, shadowOf(refused).getResultCode());

        shadowOf(app).grantPermissions(ask.getStringArrayExtra("dangerous"));
        PortActivityPermission granted = Robolectric.buildActivity(PortActivityPermission.class, ask).setup().get();
        // With every requested permission granted, the screen finishes at once with result 0.
        assertEquals(0, shadowOf(granted).getResultCode());
        assertTrue(granted.isFinishing());
    }
}
