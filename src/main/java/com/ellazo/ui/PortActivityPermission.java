/*
 * Runs a permission-request screen that other activities start for a result. The static launchers
 * pack the dangerous and special permission lists and a force flag into the intent, and onCreate
 * reads them back. onResume finishes at once with result 0 when every permission is held and
 * otherwise shows a help dialog. The dialog's settings button asks the system for the missing
 * dangerous permissions on the first press and opens app settings on later presses.
 * onRequestPermissionsResult then finishes with the outcome or, in force mode, narrows the list to
 * what is still missing and shows the dialog again.
 */
package com.ellazo.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import common.PermissionUtils;
import com.ellazo.manager.PortSipService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ng.stn.app.subscriber.R;

public class PortActivityPermission extends AppCompatActivity {

	/**
	 * Permissions asked through the runtime request. In force mode this is replaced by the
	 * still-denied subset after each request, so later help text and requests name only those.
	 */
	private String dangerousPermissions[];
	/**
	 * Each entry is checked through PermissionUtils.hasSpecialPermission; null means there is
	 * nothing to check.
	 */
	private String specialPermissions[];
	/**
	 * When true, a denied request shows the help dialog again instead of finishing, and the
	 * dialog's quit button also stops PortSipService.
	 */
	private boolean forceMode = false;
	/**
	 * Static, so the dialog is shared across instances; showHelpDialog builds one only while this
	 * is null, and onDestroy and both buttons clear it.
	 */
	static AlertDialog alertDialog;
	HashMap<String, String> permissionDescriptions = new HashMap<>();
	/**
	 * Starts true so the first settings-button press asks the system again; that press sets it
	 * false, and later presses with permissions still denied open app settings instead.
	 */
	boolean canRetryRequest = true;

	/**
	 * requiredOnly only picks the permission set (all or required); it does not turn on forceMode.
	 */
	public static void launch(Activity act, int request, boolean requiredOnly) {
		if(!requiredOnly)
			launchWithPermissions(act, request, PermissionUtils.allPermissions,null,false);
		else
			launchWithPermissions(act, request, PermissionUtils.requiredPermissions,null,false);
	}

	public static void launchWithPermissions(
			Activity act,
			int request,
			String[] dangerousPermissions,
			String[] specialPermissions,
			boolean forceMode
	) {
		Intent intent = new Intent(act, PortActivityPermission.class);
		// From Android 13 posting notifications is a runtime permission, so it is appended to the
		// caller's list; for example, a two-entry list becomes three.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			ArrayList<String> permissionList = new ArrayList<>();
			permissionList.addAll(Arrays.asList(dangerousPermissions));
			permissionList.add(Manifest.permission.POST_NOTIFICATIONS);
			dangerousPermissions = permissionList.toArray(new String[permissionList.size()]);
		}
		if(dangerousPermissions != null)
			intent.putExtra("dangerous", dangerousPermissions);
		if(specialPermissions != null)
			intent.putExtra("specials", specialPermissions);
		// Always sent, and read back with a default of false.
		intent.putExtra("extra_force", forceMode);

		// The caller gets this request code back with result 0 when everything was granted, or 1
		// otherwise.
		ActivityCompat.startActivityForResult(act, intent, request, null);
	}

	public static void launchIfNeeded(Activity act, int request) {
		// Starts the screen in force mode with the required set only when some required permission
		// is missing; otherwise nothing is launched.
		if(!PermissionUtils.hasRequiredPermissions(act))
			launchWithPermissions(act, request, PermissionUtils.requiredPermissions,null,true);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		if (getIntent() == null) throw new RuntimeException("PermissionsActivity!");

		// Either array is null when the launcher left it out, and hasAllPermissions treats null as
		// nothing to check.
		dangerousPermissions = getIntent().getStringArrayExtra("dangerous");
		specialPermissions = getIntent().getStringArrayExtra("specials");
		forceMode = getIntent().getBooleanExtra("extra_force",false);

		setContentView(R.layout.activity_permissions);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the static dialog from outliving this activity's window, and
		// nulling lets a later instance build its own.
		if(alertDialog != null)
			alertDialog.dismiss();
		alertDialog = null;
	}

	/**
	 * True only if every dangerous and every special permission is held; a null list counts as
	 * satisfied.
	 */
	private boolean hasAllPermissions()
	{
		if(dangerousPermissions != null && !PermissionUtils.hasPermissions(this, dangerousPermissions))
			return false;

		if(specialPermissions != null)
			for (String permission:specialPermissions)
			{
				if(!PermissionUtils.hasSpecialPermission(this, permission))
					return false;
			}

		return true;
	}

	/**
	 * Builds one line per permission, matching case-insensitively: known permissions get localized
	 * text and any other keeps its raw name. For example, camera plus an unknown permission gives
	 * the camera text, a newline, the raw name, then a newline.
	 */
	private String buildPermissionMessage(String[] permissions)
	{
		String message = "";
		for (String permission:permissions)
		{
			String description = permission;
			if(permission.equalsIgnoreCase(Manifest.permission.CAMERA))
				description = getString(R.string.permission_camera_desc);
			else if(permission.equalsIgnoreCase(Manifest.permission.RECORD_AUDIO))
				description = getString(R.string.permission_audio_desc);
			else if(permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE))
				description = getString(R.string.permission_storage_desc);
			else if(permission.equalsIgnoreCase(Manifest.permission.WRITE_CONTACTS))
				description = getString(R.string.permission_wcontact_desc);
			else if(permission.equalsIgnoreCase(Manifest.permission.READ_CONTACTS))
				description = getString(R.string.permission_rcontact_desc);
			else if(permission.equalsIgnoreCase(Settings.ACTION_MANAGE_OVERLAY_PERMISSION))
				description = getString(R.string.special_permission_overlay_desc);
			else if(permission.equalsIgnoreCase(Manifest.permission.POST_NOTIFICATIONS))
				description = getString(R.string.special_permission_notification);


			message = message+description+"\n";
		}

		return message;
	}

	private void showHelpDialog()
	{
		if(alertDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.permission_help_title);
			String message = getString(R.string.permission_help_content);
			// The format string is filled with the app name first, then the per-permission lines.
			message = String.format(message,getString(R.string.app_name), buildPermissionMessage(dangerousPermissions));
			builder.setMessage(message);
			builder.setNegativeButton(forceMode ? R.string.permission_help_quit : android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Result 1 tells the caller that not everything was granted.
					setResult(1);
					finish();
					if (forceMode) {
						//stop service
						stopService(new Intent(PortActivityPermission.this, PortSipService.class));
					}
					alertDialog = null;
				}
			});
			builder.setPositiveButton(R.string.permission_help_setting, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					alertDialog = null;

					// Counts permissions denied at the moment of the press, not when the dialog
					// was built.
					int denyCount = filterMissingPermissions(dangerousPermissions).length;
					if (denyCount > 0 && !canRetryRequest) {
						PermissionUtils.openAppSettings(PortActivityPermission.this, 3345);
					} else {
						canRetryRequest = false;
						requestPermissionsOrSettings(dangerousPermissions);
					}
				}
			});
			alertDialog = builder.create();
			alertDialog.show();
			// Not cancellable, so back presses and outside taps cannot close it; only a button
			// does.
			alertDialog.setCancelable(false);
		}
	}

	/**
	 * Requests the dangerous permissions if any is missing, and only when all are held moves on to
	 * the overlay permission, so the two steps happen in that order across calls.
	 */
	private void requestPermissionsOrSettings(String... permissions) {
		boolean allDangerousGranted = PermissionUtils.hasPermissions(PortActivityPermission.this, permissions);

		if(!allDangerousGranted) {
			ActivityCompat.requestPermissions(PortActivityPermission.this, permissions, 0);
		}else {
			if(!PermissionUtils.hasSpecialPermission(PortActivityPermission.this,Settings.ACTION_MANAGE_OVERLAY_PERMISSION))
			{
				PermissionUtils.requestOverlayPermission(PortActivityPermission.this);
			}
		}
	}

	private void finishWithResult(boolean isAllGranted) {
		setResult(isAllGranted ? 0 : 1);
		finish();
	}

	/**
	 * Keeps the input order and returns an empty array when nothing is denied.
	 */
	private String[] filterMissingPermissions(String[] permissions) {
		ArrayList<String> missing = new ArrayList<>();
		for (int i = 0; i < permissions.length; i++) {
			if (ContextCompat.checkSelfPermission(this, permissions[i]) == PackageManager.PERMISSION_DENIED) {
				missing.add(permissions[i]);
			}
		}
		return missing.toArray(new String[missing.size()]);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Without force mode one answer ends the screen: result 0 if no permission in the request
		// is still denied, else 1.
		if(!forceMode) {
			// only check if the request is not forced to request permissions
			boolean isAllGranted = true;
			String[] missingPermissions = filterMissingPermissions(permissions);
			if (missingPermissions.length > 0) {
				isAllGranted = false;
			}
			finishWithResult(isAllGranted);
		}else {
			// when request is forced, we should ask user  to grant permissions
			if(requestCode == 0) {
				//we ask user to grant dangerous permissions, and then ask user to grant special permissions

				//check if all dangerous permissions were granted.
				String missingDangerousPermissions[] = filterMissingPermissions(permissions);
				if(missingDangerousPermissions.length > 0)
				{
					// Narrowing makes the dialog text and the next request cover only the denied
					// ones; for example, asking for camera and audio with audio denied leaves just
					// audio.
					dangerousPermissions = missingDangerousPermissions;
					showHelpDialog();
					return;
				}

				//dangerous permissions has been granted, now request special permissions
				if(!PermissionUtils.hasSpecialPermission(this, Settings.ACTION_MANAGE_OVERLAY_PERMISSION))
				{
					// The dangerous permissions are now held, so this call goes down the overlay
					// request path.
					requestPermissionsOrSettings(permissions);
				}
				else
				{
					//seems have all permissions, finish this activity
					finishWithResult(true);
				}
			}else {
				// Any other request code in force mode just brings the dialog back.
				showHelpDialog();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on the first show and again on each return from the system prompt, settings or
		// overlay screen, so a grant made there finishes the screen here.
		if(!hasAllPermissions())
		{
			showHelpDialog();
		}else {
			finishWithResult(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only forwards the call; permissions are checked again in onResume instead.
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
