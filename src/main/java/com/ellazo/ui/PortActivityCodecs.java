/*
 * Lists CODECS as a multiple-choice list whose checks mirror the preferences
 * DeviceManager.register reads, so a change applies at the next registration.
 */
package com.ellazo.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import common.PreferenceStore;

/**
 * The codecs the SIP stack offers, each switched on or off and kept in PreferenceStore under
 * "codec_" and its name.
 */
public class PortActivityCodecs extends EllaZoBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Positions in the list are indexes into this array, and each name forms its preference key,
     * such as "codec_G722".
     */
    public static final String[] CODECS = {"PCMU", "PCMA", "G722", "G729", "GSM", "OPUS", "H264", "VP8"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, CODECS));
        for (int i = 0; i < CODECS.length; i++) {
            // Unset preferences default to on, the same default DeviceManager uses.
            listView.setItemChecked(i, PreferenceStore.getInstance().getBoolean(this, "codec_" + CODECS[i], true));
        }
        listView.setOnItemClickListener(this);
        setContentView(listView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In multiple-choice mode the list toggles the row's check before calling this, so
        // isItemChecked gives the new state.
        PreferenceStore.getInstance().putBoolean(this, "codec_" + CODECS[position],
                ((ListView) parent).isItemChecked(position));
    }
}
