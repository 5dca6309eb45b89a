package common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Permission checks and the requests for runtime, app-settings and draw-over-apps permissions.
 */
public class PermissionUtils {

    public static final String[] requiredPermissions = {Manifest.permission.RECORD_AUDIO};

    public static final String[] allPermissions = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions)
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }

    public static boolean hasRequiredPermissions(Context context) {
        return hasPermissions(context, requiredPermissions);
    }

    /**
     * Audio calls need the microphone, video calls the camera too.
     */
    public static boolean hasCallPermissions(Context context, boolean audioOnly) {
        if (audioOnly)
            return hasPermissions(context, Manifest.permission.RECORD_AUDIO);
        return hasPermissions(context, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    /**
     * Only the overlay ("android.settings.action.MANAGE_OVERLAY_PERMISSION") is checked; others
     * count as granted.
     */
    public static boolean hasSpecialPermission(Context context, String permission) {
        if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(permission))
            return Settings.canDrawOverlays(context);
        return true;
    }

    public static void openAppSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the system's draw-over-apps screen; the result comes back with request code 88.
     */
    public static void requestOverlayPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, 88);
    }

    /**
     * Shows the rationale when the system says so, then asks; the result goes to the activity's
     * onRequestPermissionsResult with requestCode.
     */
    public static void requestPermission(Activity activity, String permission, String rationale, int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
            Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show();
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
