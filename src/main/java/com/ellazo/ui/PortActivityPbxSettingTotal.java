/*
 * Shows and loads a PBX settings form for one extension: general profile, voicemail, call options,
 * office hours and call-forwarding actions. onCreate builds the views, then asks RequestManager
 * for the extension parameters, and the response or failure callback hands off to fillForm on the
 * UI thread. A successful parse stores a UserPBXConfig in pbxConfig, which fillForm copies into
 * the widgets; a null pbxConfig leaves the mask covering the form with a failure message. Choosing
 * certain entries in the forwarding spinners opens a picker activity under one of the request
 * codes declared at the top.
 */
package com.ellazo.ui;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;

import com.ellazo.javabean.UserPBXConfig;

import json.JsonConverter;
import app.chat.ApiEndpoints;
import app.chat.RequestManager;
import app.chat.RequestManager.RequestTag;
import ng.stn.app.subscriber.R;

import java.util.Arrays;
import java.util.Calendar;

import okhttp3.Headers;
import okhttp3.Request;

public class PortActivityPbxSettingTotal extends EllaZoBaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, RequestManager.ResponseCallback, CompoundButton.OnCheckedChangeListener {

    /**
     * Request codes for startActivityForResult, one per picker activity; the extension picker uses
     * two codes so its results can tell spinner position 1 apart from position 6.
     */
    private static final int EXTENSION_SELECT_REQUEST = 52;
    private static final int QUEUE_SELECT_REQUEST = 854;
    private static final int VP_SELECT_REQUEST = 120;
    private static final int RING_GROUP_SELECT_REQUEST = 886;
    private static final int EXTENSION_SELECT_REQUEST_ALT = 804;
    /**
     * Null until a PBX_EXTENSION_PARAMS response parses; fillForm reads it to choose between the
     * failure mask and the filled form.
     */
    UserPBXConfig pbxConfig;
    /**
     * Scratch state for onItemSelected: reset to -1 on every call and set only for the four
     * forwarding spinners, so -1 means the event came from some other spinner.
     */
    private int selectedSpinnerId = -1;
    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pbx_setting_total);
        initViews();
        // Views must exist before this request, because either callback ends in fillForm, which
        // looks them up; tag type PBX_EXTENSION_PARAMS is what routes the reply back to the
        // matching case in onResponse and onFailure.
        RequestManager.getInstance().sendRequest(new RequestTag(ApiEndpoints.ApiType.PBX_EXTENSION_PARAMS),
                ApiEndpoints.buildUrl("/api/extensions/params"), 0, null, null, this);
    }

    /**
     * Both outcomes go through fillForm, which decides from pbxConfig alone; after a failure
     * pbxConfig is still null, so the mask stays up with the error text.
     */
    private void refreshOnFailure() {
        fillForm();
    }

    private void refreshOnSuccess() {
        fillForm();
    }


    /**
     * Opens a 24-hour dialog seeded with the device's current hour and minute rather than the
     * value already shown in the field.
     */
    private void showTimePicker() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_LIGHT,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                    }
                }, hour, minute, true);
        timePickerDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Start and end fields of every weekday share these IDs, so one case per ID covers all
        // seven rows wired up in initViews.
        switch (v.getId()){
            case R.id.start_time:
                showTimePicker();
                break;
            case R.id.end_time:
                showTimePicker();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so the activity consumes all menu selections; only the home
        // arrow finishes it.
        if (item.getItemId() == android.R.id.home) finish();
        return true;
    }

    /**
     * Binds a spinner to a string-array resource with a right-aligned layout for both the closed
     * view and the drop-down, and routes selections to this activity's onItemSelected.
     */
    void setupSpinner(int resSpinner, int resArray) {
        Spinner sp = findViewById(resSpinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                resArray, R.layout.simple_spinner_dropdown_item_right);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_right);
        sp.setAdapter(adapter);
        sp.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        sp.setOnItemSelectedListener(this);
    }

    @Override
    public void onResponse(RequestTag tag, Request request, int code, Headers headers, String response) {
        switch (tag.getType()) {
            case PBX_EXTENSION_PARAMS:
                try {
                    // If parsing throws, pbxConfig keeps its previous value, null on a first load,
                    // and fillForm then shows the failure message instead of the form.
                    pbxConfig = new JsonConverter().fromJson(response, UserPBXConfig.class);
                } catch (Exception e) {
                }
                // Posted to the UI thread because fillForm changes views; which thread delivers
                // this callback is up to RequestManager.
                runOnUiThread(this::refreshOnSuccess);
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgress(RequestTag tag, String fileName, long written, long total) {
    }

    @Override
    public void onFailure(RequestTag tag, Request request, String error) {
        switch (tag.getType()) {
            case PBX_EXTENSION_PARAMS:
                runOnUiThread(this::refreshOnFailure);
                break;
            default:
                break;
        }
    }

    /**
     * The toolbar setup is skipped when the layout has no toolBar view; the spinners and time
     * fields are wired whether or not it exists.
     */
    void initViews() {
        Toolbar toolbar = findViewById(R.id.toolBar);
        if (toolbar != null) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.ellazo_color_toobar_gray));
            toolbar.setTitle(R.string.set_svrset);
            toolbar.setTitleTextAppearance(this, R.style.ToolBarTextAppearance);
            toolbar.setNavigationIcon(R.drawable.nav_back_ico);
            toolbar.setTitleMarginStart(0);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setupSpinner(R.id.pbx_vm_readnum_sp, R.array.voicemail_time);
        setupSpinner(R.id.pbx_general_gender_sp, R.array.gender);
        setupSpinner(R.id.pbx_vm_language_sp, R.array.voicemail_language);
        // All four forwarding spinners share one action list, so a given position means the same
        // action in each, which is what onItemSelected relies on.
        setupSpinner(R.id.pbx_fr_busy_sp, R.array.anction_noanswer);
        setupSpinner(R.id.pbx_fr_noanswer_sp, R.array.anction_noanswer);
        setupSpinner(R.id.pbx_fr_office_sp, R.array.anction_noanswer);
        setupSpinner(R.id.pbx_fr_outoffice_sp, R.array.anction_noanswer);
        // Each weekday row holds its own start_time and end_time child, so the lookup goes through
        // the row first to reach the right pair.
        findViewById(R.id.pbx_oh_mon_rl).findViewById(R.id.start_time).setOnClickListener(this);
        findViewById(R.id.pbx_oh_mon_rl).findViewById(R.id.end_time).setOnClickListener(this);
        findViewById(R.id.pbx_oh_tue_rl).findViewById(R.id.start_time).setOnClickListener(this);
        findViewById(R.id.pbx_oh_tue_rl).findViewById(R.id.end_time).setOnClickListener(this);
        findViewById(R.id.pbx_oh_wed_rl).findViewById(R.id.start_time).setOnClickListener(this);
        findViewById(R.id.pbx_oh_wed_rl).findViewById(R.id.end_time).setOnClickListener(this);
        findViewById(R.id.pbx_oh_thu_rl).findViewById(R.id.start_time).setOnClickListener(this);
        findViewById(R.id.pbx_oh_thu_rl).findViewById(R.id.end_time).setOnClickListener(this);
        findViewById(R.id.pbx_oh_fri_rl).findViewById(R.id.start_time).setOnClickListener(this);
        findViewById(R.id.pbx_oh_fri_rl).findViewById(R.id.end_time).setOnClickListener(this);
        findViewById(R.id.pbx_oh_sat_rl).findViewById(R.id.start_time).setOnClickListener(this);
        findViewById(R.id.pbx_oh_sat_rl).findViewById(R.id.end_time).setOnClickListener(this);
        findViewById(R.id.pbx_oh_sun_rl).findViewById(R.id.start_time).setOnClickListener(this);
        findViewById(R.id.pbx_oh_sun_rl).findViewById(R.id.end_time).setOnClickListener(this);
    }

    void fillForm() {
        // Without a parsed config only the mask's tip text changes; the mask stays visible and
        // covers the empty form.
        if (pbxConfig == null) {
            ((TextView) findViewById(R.id.mask_tips)).setText(getString(R.string.pbx_set_paramsfail));
        } else {
            findViewById(R.id.mask).setVisibility(View.GONE);
            ((EditText)findViewById(R.id.pbx_general_pw_et)).setText(pbxConfig.getPassword());
            ((EditText)findViewById(R.id.pbx_general_fn_et)).setText(pbxConfig.getProfile().getFirst_name());
            EditText lastNameEditText = (EditText)findViewById(R.id.pbx_general_ln_et);
            Spinner genderSpinner = (Spinner)findViewById(R.id.pbx_general_gender_sp);
            lastNameEditText.setText(pbxConfig.getProfile().getLast_name());
            String[] genderSpinnerItems = getResources().getStringArray(R.array.gender);
            // binarySearch returns a negative value when the server's gender string is not found
            // in the array, and the ternary then falls back to the first entry; the language and
            // read-out spinners below follow the same rule.
            int result = Arrays.binarySearch(genderSpinnerItems, pbxConfig.getProfile().getGender());
            genderSpinner.setSelection(result < 0 ? 0 : result);
            ((EditText)findViewById(R.id.pbx_general_email_et)).setText(pbxConfig.getProfile().getEmail());
            Spinner sp_language = (Spinner)findViewById(R.id.pbx_vm_language_sp);
            String[] languageSpinnerItems = getResources().getStringArray(R.array.voicemail_language);
            int result_language = Arrays.binarySearch(languageSpinnerItems, pbxConfig.getVoice_mail().getPrompt_language());
            sp_language.setSelection(result_language < 0 ? 0 : result_language);
            EditText pbx_general_pin_et = (EditText)findViewById(R.id.pbx_general_pin_et);
            pbx_general_pin_et.setText("");
            pbx_general_pin_et.setText(pbxConfig.getVoice_mail().getVoicemail_pin());
            Spinner sp_pbx_vm_readnum = (Spinner)findViewById(R.id.pbx_vm_readnum_sp);
            String[] voicemailTimeItems = getResources().getStringArray(R.array.voicemail_time);
            int result_vm = Arrays.binarySearch(voicemailTimeItems, pbxConfig.getVoice_mail().getMsg_read_out_datetime());
            sp_pbx_vm_readnum.setSelection(result_vm < 0 ? 0 : result_vm);
            ((ToggleButton)findViewById(R.id.pbx_vm_open_sw)).setChecked(pbxConfig.getVoice_mail().getEnable_voicemail());
            ((ToggleButton)findViewById(R.id.pbx_vm_auth_sw)).setChecked(pbxConfig.getVoice_mail().getEnable_vm_pin_auth());
            ((EditText)findViewById(R.id.pbx_options_outid_et)).setText(pbxConfig.getOptions().getOutbound_caller_id());
            ((EditText)findViewById(R.id.pbx_options_emergency_et)).setText(pbxConfig.getOptions().getEmergency_call_outbound_caller_id());
            ((ToggleButton)findViewById(R.id.pbx_options_audio_record_sw)).setChecked(pbxConfig.getOptions().getEnable_audio_record_calls());
            ((ToggleButton)findViewById(R.id.pbx_options_video_record_sw)).setChecked(pbxConfig.getOptions().getEnable_video_record_calls());
            // Any mode other than exactly "CUSTOM", null included, counts as global hours: the
            // global switch is checked and the special switch is not.
            String officeMode = pbxConfig.getOffice_hours().getOffice_hours_mode();
            boolean isOfficeMode = "CUSTOM".equals(officeMode);
            ToggleButton officeSwitch =  ((ToggleButton)findViewById(R.id.pbx_oh_global_sw));
            officeSwitch.setChecked(!isOfficeMode);
            ToggleButton specialSwitch = (ToggleButton)findViewById(R.id.pbx_oh_special_sw);
            specialSwitch.setChecked(isOfficeMode);
            // The listener is attached after setChecked, so filling the form does not trigger
            // onCheckedChanged; the panel's visibility is set directly at the end of this method
            // instead.
            specialSwitch.setOnCheckedChangeListener(this);
            ((TextView)findViewById(R.id.pbx_oh_mon_value).findViewById(R.id.start_time)).setText(pbxConfig.getOffice_hours().getMonday_from());
            ((TextView)findViewById(R.id.pbx_oh_mon_value).findViewById(R.id.end_time)).setText(pbxConfig.getOffice_hours().getMonday_to());
            ((TextView)findViewById(R.id.pbx_oh_tue_value).findViewById(R.id.start_time)).setText(pbxConfig.getOffice_hours().getTuesday_from());
            ((TextView)findViewById(R.id.pbx_oh_tue_value).findViewById(R.id.end_time)).setText(pbxConfig.getOffice_hours().getTuesday_to());
            ((TextView)findViewById(R.id.pbx_oh_wed_value).findViewById(R.id.start_time)).setText(pbxConfig.getOffice_hours().getWednesday_from());
            ((TextView)findViewById(R.id.pbx_oh_wed_value).findViewById(R.id.end_time)).setText(pbxConfig.getOffice_hours().getWednesday_to());
            ((TextView)findViewById(R.id.pbx_oh_thu_value).findViewById(R.id.start_time)).setText(pbxConfig.getOffice_hours().getThursday_from());
            ((TextView)findViewById(R.id.pbx_oh_thu_value).findViewById(R.id.end_time)).setText(pbxConfig.getOffice_hours().getThursday_to());
            ((TextView)findViewById(R.id.pbx_oh_fri_value).findViewById(R.id.start_time)).setText(pbxConfig.getOffice_hours().getFriday_from());
            ((TextView)findViewById(R.id.pbx_oh_fri_value).findViewById(R.id.end_time)).setText(pbxConfig.getOffice_hours().getFriday_to());
            ((TextView)findViewById(R.id.pbx_oh_sat_value).findViewById(R.id.start_time)).setText(pbxConfig.getOffice_hours().getSaturday_from());
            ((TextView)findViewById(R.id.pbx_oh_sat_value).findViewById(R.id.end_time)).setText(pbxConfig.getOffice_hours().getSaturday_to());
            ((TextView)findViewById(R.id.pbx_oh_sun_value).findViewById(R.id.start_time)).setText(pbxConfig.getOffice_hours().getSunday_from());
            ((TextView)findViewById(R.id.pbx_oh_sun_value).findViewById(R.id.end_time)).setText(pbxConfig.getOffice_hours().getSunday_to());
            // Mirrors what onCheckedChanged does for the special switch, so the custom-hours panel
            // matches the switch state after loading.
            if (isOfficeMode) {
                findViewById(R.id.pbx_oh_special_ll).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.pbx_oh_special_ll).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The special switch is the only view registered with this listener, so its case is the
        // only one handled; the panel shows when it is checked and hides otherwise.
        int id = buttonView.getId();
        switch (id) {
            case R.id.pbx_oh_special_sw:
                if (isChecked) {
                    findViewById(R.id.pbx_oh_special_ll).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.pbx_oh_special_ll).setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onItemSelected( AdapterView<?> parent, View view, int position, long id) {
        // Cleared on each call so an event from a spinner outside the forwarding group, such as
        // gender or language, cannot reuse the previous spinner's values.
        selectedSpinnerId = -1;
        selectedPosition = -1;
        switch (parent.getId()) {
            case R.id.pbx_fr_busy_sp:
                selectedSpinnerId = R.id.pbx_fr_busy_sp;
                selectedPosition = position;
                break;
            case R.id.pbx_fr_noanswer_sp:
                selectedSpinnerId = R.id.pbx_fr_noanswer_sp;
                selectedPosition = position;
                break;
            case R.id.pbx_fr_office_sp:
                selectedSpinnerId = R.id.pbx_fr_office_sp;
                selectedPosition = position;
                break;
            case R.id.pbx_fr_outoffice_sp:
                selectedSpinnerId = R.id.pbx_fr_outoffice_sp;
                selectedPosition = position;
                break;
            default:
                break;
        }
        // Resource IDs are positive, so a value above zero means one of the four forwarding
        // spinners fired. Spinners report position 0 when first laid out, and because position 0
        // has no case, that first callback opens nothing.
        if (selectedSpinnerId > 0) {
            // Positions 1, 2, 4, 5 and 6 each open a picker; any other position only records the
            // choice. For example, choosing index 5 in the busy spinner opens the queue picker
            // under QUEUE_SELECT_REQUEST.
            switch (selectedPosition) {
                case 1:
                    Intent it = new Intent(this, PortActivityExtensionSelect.class);
                    startActivityForResult(it, EXTENSION_SELECT_REQUEST);
                    break;
                case 2:
                    Intent ring_group = new Intent(this, PortActivityRingGroupSelect.class);
                    startActivityForResult(ring_group, RING_GROUP_SELECT_REQUEST);
                    break;
                case 4:
                    Intent vp = new Intent(this, PortActivityVPSelect.class);
                    startActivityForResult(vp, VP_SELECT_REQUEST);
                    break;
                case 5:
                    Intent queue = new Intent(this, PortActivityQueueSelect.class);
                    startActivityForResult(queue, QUEUE_SELECT_REQUEST);
                    break;
                case 6:
                    Intent extension = new Intent(this, PortActivityExtensionSelect.class);
                    // Same picker as position 1 but a separate request code, so the returned
                    // extension can be told apart by which action was chosen.
                    startActivityForResult(extension, EXTENSION_SELECT_REQUEST_ALT);
                    break;
            }
        }
    }

    @Override
    public void onNothingSelected( AdapterView<?> parent) {
    }
}
