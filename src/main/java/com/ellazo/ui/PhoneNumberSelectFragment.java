/*
 * Reuses the contact list and makes a row tap the activity's result.
 */
package com.ellazo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import holder.ContactInfo;
import holder.ContactViewHolder;

/**
 * Lists the phone's contact numbers; the chosen one is the activity's result as extra "number".
 */
public class PhoneNumberSelectFragment extends LocalContactsFragment implements AdapterView.OnItemClickListener {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set after onCreateView, so it replaces any parent-fragment listener the base class
        // installed.
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's holder points itemView at the number view, whose tag is the row's ContactInfo.
        ContactInfo info = (ContactInfo) ((ContactViewHolder) view.getTag()).itemView.getTag();
        hostActivity.setResult(Activity.RESULT_OK, new Intent().putExtra("number", info.number));
        hostActivity.finish();
    }
}
