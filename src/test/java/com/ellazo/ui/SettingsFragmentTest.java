/*
 * Robolectric test of the preference screen hosted by PortActivityPrefrence. The boolean defaults
 * must be stored once the screen opens. Picking a ringtone must round-trip through
 * RingtoneManager's picker and be saved under "retewt".
 */
package com.ellazo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;

import org.robolectric.RuntimeEnvironment;

import common.AppSession;
import common.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void screenKeepsTheKeysCallToneManagerReads() {
        AppSession.getInstance().setLoggedIn(app, true);
        PortActivityPrefrence activity = Robolectric.buildActivity(PortActivityPrefrence.class).setup().get();
        SettingsFragment fragment = activity.preferenceFragment;

        // The defaults come from R.bool and are stored as the screen opens.
        assertTrue(PreferenceStore.getInstance().getBoolean(app, "48fdjqgynb", false));
        assertTrue(PreferenceStore.getInstance().getBoolean(app, "sgfdty", false));

        Preference ringtone = fragment.findPreference("retewt");
        // Clicking the ringtone preference must start RingtoneManager's picker for a result
        // instead of changing a value in place.
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), ringtone);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());

        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // The picked Uri comes back as the activity result and is stored as its string form.
        // "gfdsg" must stay unset, so the pick writes under "retewt" and not there.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), PreferenceStore.getInstance().getString(app, "retewt", null));
        assertEquals(null, PreferenceStore.getInstance().getString(app, "gfdsg", null));
    }
}
