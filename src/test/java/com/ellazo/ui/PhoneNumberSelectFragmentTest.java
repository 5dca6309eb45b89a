/*
 * Opens the phone number picker over the fake contacts provider and checks that tapping a row
 * returns that row's number as an OK result and finishes the screen.
 */
package com.ellazo.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import common.AppSession;
import ng.stn.app.subscriber.R;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberSelectFragmentTest {
    @Test
    public void pickedNumberIsTheResult() {
        Robolectric.setupContentProvider(TransferFragmentTest.FakeContacts.class, ContactsContract.AUTHORITY);
        AppSession.getInstance().setLoggedIn(RuntimeEnvironment.getApplication(), true);
        Activity act = Robolectric.buildActivity(PortActivityPhoneNumberSelect.class).setup().get();
        // Idles the main looper so the fragment and its list are populated before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The list is the first child of the conten_fragment container that the picker fills.
        ListView list = (ListView) ((ViewGroup) act.findViewById(R.id.conten_fragment)).getChildAt(0);
        assertEquals(2, list.getCount());
        // Row 1 of the fake contacts carries number "302", which must come back under the "number"
        // extra.
        TransferFragmentTest.tapRow(list, 1);
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals("302", shadowOf(act).getResultIntent().getStringExtra("number"));
    }
}
