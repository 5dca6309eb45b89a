/*
 * The Application subclass. onCreate stores the instance behind getContext and sets up the call
 * tone manager and ProviderFactory. It keeps a list of activities that screens add and remove, so
 * clearActivities can finish them all. The static Logger writes every message to logcat and, when
 * a preference flag is on, appends it to app.log.
 */
package com.ellazo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ellazo.ui.PortIncallActivity;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.chat.CallToneManager;
import app.chat.LogFileUtils;
import app.chat.ProviderFactory;
import common.CallActionHandler;
import common.PreferenceStore;
import ng.stn.app.subscriber.R;
import overlay.OverlayController;

/**
 * Keeps the app context and the open screens, gives the logger and sets up the singletons.
 */
public class PortApplication extends Application {
    /**
     * Set in onCreate, so getContext returns null before the application is created.
     */
    private static PortApplication instance;
    private static final Logger logger = new Logger();
    private final List<Activity> activities = new ArrayList<>();

    /**
     * Logs to logcat and, while the advanced screen's log flag is on, to app.log in the log folder.
     */
    public static class Logger {
        public void log(String tag, String msg) {
            Log.d(tag, msg);
            Context context = getContext();
            // The "ncnnc" preference is read on every log call, with the R.bool.debug_default
            // resource as its default.
            boolean enabled = PreferenceStore.getInstance().getBoolean(context, "ncnnc",
                    context.getResources().getBoolean(R.bool.debug_default));
            // getLogPath creates the folder if needed; a null result, such as a failed mkdirs,
            // skips the file write.
            String path = enabled ? LogFileUtils.getLogPath(context, null) : null;
            if (path != null) {
                // The file is opened in append mode and closed again for each message.
                try (FileWriter out = new FileWriter(path + "/app.log", true)) {
                    out.write(new Date() + " " + tag + ": " + msg + "\n");
                } catch (IOException e) {
                    Log.w(tag, e);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CallToneManager.getInstance().init(this);
        ProviderFactory.setProviderMode(getResources().getInteger(R.integer.provider_mode));
        ProviderFactory.init(this);
    }

    public static Context getContext() {
        return instance;
    }

    public static Logger getLogger() {
        return logger;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void clearActivities() {
        for (Activity activity : new ArrayList<>(activities))
            activity.finish();
        activities.clear();
    }

    public void showCallScreen(long callId) {
        Intent intent = new Intent(this, PortIncallActivity.class);
        // NEW_TASK is required to start an activity from the application context rather than from
        // an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // PortIncallActivity reads CALLID with getIntExtra.
        intent.putExtra("CALLID", (int) callId);
        startActivity(intent);
    }

    public void onCallsEnded() {
        // Run when calls end: it stops the tones, hides the overlay and dismisses the
        // incoming-call notification.
        CallToneManager.getInstance().stopAll();
        OverlayController.getInstance().hide();
        CallActionHandler.getInstance(this).dismissIncomingNotification(this);
    }
}
