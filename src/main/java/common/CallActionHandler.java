/*
 * Posts and cancels call notifications on one high-importance channel. showIncomingNotification
 * builds an ongoing notification whose body opens PortIncallActivity and whose accept action opens
 * it with the ACCEPT action and the call extras. The dismiss methods cancel by fixed ids. On
 * Android O and later, every call to manager first makes sure the channel exists.
 */
package common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.ellazo.manager.CallSession;
import com.ellazo.ui.PortIncallActivity;

import ng.stn.app.subscriber.R;

/**
 * Posts the incoming-call notification, whose accept action opens PortIncallActivity with the
 * ACCEPT action, and dismisses it and a parked call's notification.
 */
public class CallActionHandler {

    static final String CHANNEL_ID = "calls";
    /**
     * All incoming-call notifications share this id, so a new one replaces the previous one
     * instead of stacking.
     */
    static final int INCOMING_ID = 1;
    /**
     * Used together with the retrieve number as the tag, so each parked call gets its own entry.
     */
    static final int PARK_ID = 2;

    private static final CallActionHandler instance = new CallActionHandler();

    /**
     * The context is ignored; the same instance is always returned.
     */
    public static CallActionHandler getInstance(Context context) {
        return instance;
    }

    private NotificationManager manager(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel with an existing id does not duplicate it, so this can run on every
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.b_calls_channel), NotificationManager.IMPORTANCE_HIGH));
        return manager;
    }

    private PendingIntent accept(Context context, int request, Intent intent) {
        intent.setClass(context, PortIncallActivity.class);
        intent.setAction("ng.stn.app.subscriber.action.ACCEPT");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With the fixed request code, FLAG_UPDATE_CURRENT makes a later incoming call overwrite
        // the extras of the earlier pending intent rather than reuse stale ones.
        return PendingIntent.getActivity(context, request, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void showIncomingNotification(Context context, CallSession session, String displayName) {
        Intent intent = new Intent()
                .putExtra("CALL_TYPE", "NORMAL")
                .putExtra("CALLID", (int) session.getSessionId())
                .putExtra("video", session.isVideo());
        PendingIntent answer = accept(context, INCOMING_ID, intent);
        Intent open = new Intent(context, PortIncallActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_call_incoming)
                .setContentTitle(context.getString(R.string.b_incoming_call))
                .setContentText(displayName == null ? session.getRemote() : displayName + " " + session.getRemote())
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .addAction(0, context.getString(R.string.string_accept), answer);
        manager(context).notify(INCOMING_ID, builder.build());
    }

    public void dismissIncomingNotification(Context context) {
        manager(context).cancel(INCOMING_ID);
    }

    public void dismissParkNotification(Context context, String retrieveNumber) {
        manager(context).cancel(retrieveNumber, PARK_ID);
    }
}
