/*
 * Shows the preferences from R.xml.preferences and catches taps on the two tone keys to open the
 * system ringtone picker. The request code is the RingtoneManager type, so onActivityResult can
 * map the picked sound back to the same key through toneKey.
 */
package com.ellazo.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import common.PreferenceStore;
import ng.stn.app.subscriber.R;

/**
 * The preference screen of the ring, vibrate, ringtone and notification-sound keys that
 * CallToneManager reads. The two sounds are picked with the system picker, whose result comes
 * back through PortActivityPrefrence.onActivityResult; the request code is the tone type.
 */
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    /**
     * The ringtone type gets one key; every other type, the notification type included, falls to
     * the second.
     */
    static String toneKey(int type) {
        return type == RingtoneManager.TYPE_RINGTONE ? "retewt" : "gfdsg";
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
        int type;
        if (toneKey(RingtoneManager.TYPE_RINGTONE).equals(preference.getKey()))
            type = RingtoneManager.TYPE_RINGTONE;
        else if (toneKey(RingtoneManager.TYPE_NOTIFICATION).equals(preference.getKey()))
            type = RingtoneManager.TYPE_NOTIFICATION;
        else
            return super.onPreferenceTreeClick(screen, preference);
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, type);
        // A stored uri preselects the current choice in the picker.
        String current = PreferenceStore.getInstance().getString(getActivity(), toneKey(type), null);
        if (current != null)
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(current));
        // Started through the host activity, so the activity's onActivityResult receives the
        // result; this fragment's handler runs only if the activity passes it on.
        getActivity().startActivityForResult(intent, type);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == RingtoneManager.TYPE_RINGTONE || requestCode == RingtoneManager.TYPE_NOTIFICATION)
                && resultCode == Activity.RESULT_OK && data != null) {
            Uri picked = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A null picked uri is stored as an empty string, so the key stays present.
            PreferenceStore.getInstance().putString(getActivity(), toneKey(requestCode), picked == null ? "" : picked.toString());
        }
    }
}
