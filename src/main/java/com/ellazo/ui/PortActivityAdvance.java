/*
 * Edits the advanced settings of the Account2 passed in the launching intent under "User", along
 * with presence, logging and call switches kept in PreferenceStore. onCreate reads the refresh
 * limits from resources, binds the views, loads the account into the fields and then loads the
 * stored preferences. Toggle changes enable or disable the related inputs through
 * onCheckedChanged. Leaving with back or the toolbar arrow writes the fields back into the
 * account, returns it as the result and saves the preferences. Tapping the log row zips the log
 * folder and shares the archive.
 */
package com.ellazo.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ellazo.manager.Account2;
import com.ellazo.view.DropDownListTextView;

import common.PermissionUtils;
import common.PreferenceStore;
import ng.stn.app.subscriber.R;
import app.chat.LogFileUtils;
import app.chat.SingleLineFilter;
import app.chat.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PortActivityAdvance extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener , View.OnFocusChangeListener, View.OnClickListener , AdapterView.OnItemSelectedListener {

    Account2 account;
    EditText displayName;
    EditText authName;
    EditText stunPort;
    EditText stunServer;

    EditText subscribeRefresh;
    EditText publishRefresh;
    EditText voicemailNumber;
    /**
     * Lower and upper bounds for both refresh fields, read from resources in onCreate and used by
     * MaxValueWatcher, onFocusChange and savePresenceSettings.
     */
    int subTimeMin;
    int subTimeMax;

    DropDownListTextView proxyServer;
    RadioGroup transportGroup;
    ToggleButton logEnabled;
    ToggleButton stunEnabled;
    ToggleButton presenceEnabled;
    ToggleButton tlsCertEnabled;
    private List<String> proxyList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These limits must be read before initViews, because initViews builds the MaxValueWatcher
        // from them.
        subTimeMin = getResources().getInteger(R.integer.presence_sub_time_min);
        subTimeMax = getResources().getInteger(R.integer.presence_sub_time_max);

        setContentView(R.layout.activity_advance);
        initViews();
        // The caller must supply the account, since loadFields reads from it right away.
        account = (Account2) getIntent().getSerializableExtra("User");

        loadFields();
        loadPresenceSettings();
    }

    private void initViews() {
        setupToolbar(getString(R.string.activity_login_advance));

        displayName = (EditText) findViewById(R.id.activity_advance_displayname);
        proxyServer = (DropDownListTextView) findViewById(R.id.activity_advance_proxy_server);
        proxyServer.setAlwaysFilter(false);
        proxyServer.setThreshold(1024);

        // The log row starts the zip-and-share path in onClick.
        findViewById(R.id.activity_advance_logpath_ll).setOnClickListener(this);

        findViewById(R.id.activity_advance_ll_category_outbound).setVisibility(View.GONE);
        // The proxy field can't be edited, so saveFields writes back the text that loadFields put
        // there.
        proxyServer.setEnabled(false);

        authName = (EditText) findViewById(R.id.activity_advance_proxy_authname);
        transportGroup = (RadioGroup) findViewById(R.id.activity_advance_transport);

        findViewById(R.id.activity_advance_ll_transport).setVisibility(View.GONE);

        stunPort = (EditText) findViewById(R.id.activity_advance_stun_port);
        stunServer = (EditText) findViewById(R.id.activity_advance_stun_server);

        publishRefresh = (EditText) findViewById(R.id.activity_advance_pub_refresh);
        subscribeRefresh = (EditText) findViewById(R.id.activity_advance_sub_refresh);

        voicemailNumber = (EditText) findViewById(R.id.activity_advance_voicemail);

        voicemailNumber.setFilters(new InputFilter[]{new SingleLineFilter("\r\n")});

        ToggleButton toggleButton = (ToggleButton) findViewById(R.id.activity_advance_mobile_switch);
        // The listener is attached before setChecked, so if the stored value changes the button's
        // state, onCheckedChanged writes that value back to the same key.
        toggleButton.setOnCheckedChangeListener(this);
        toggleButton.setChecked(PreferenceStore.getInstance().getBoolean(this, "ofjsidf", getResources().getBoolean(R.bool.prefrence_voipcall_default)));

        // One watcher is shared by both refresh fields; it caps values at the maximum while
        // typing. onFocusChange raises values below the minimum once a field loses focus.
        TextWatcher textChecker = new MaxValueWatcher(subTimeMin, subTimeMax);
        publishRefresh.addTextChangedListener(textChecker);
        publishRefresh.setOnFocusChangeListener(this);
        subscribeRefresh.addTextChangedListener(textChecker);
        subscribeRefresh.setOnFocusChangeListener(this);

        stunEnabled = (ToggleButton) findViewById(R.id.activity_advance_enablestun);
        stunEnabled.setOnCheckedChangeListener(this);

        logEnabled = (ToggleButton) findViewById(R.id.activity_advance_enablelog);
        logEnabled.setOnCheckedChangeListener(this);

        presenceEnabled = (ToggleButton) findViewById(R.id.activity_advance_enableagent);
        presenceEnabled.setOnCheckedChangeListener(this);

        tlsCertEnabled = (ToggleButton) findViewById(R.id.activity_advance_enabletlscert);
        tlsCertEnabled.setOnCheckedChangeListener(this);

        updateLogPathVisibility();
    }

    /**
     * Shows or hides the log share row depending on the log folder and the log preference.
     */
    private void updateLogPathVisibility() {
        // The row is shown only when a log path exists, its directory holds files and the log
        // preference is on. An empty path leaves dirEmpty true, so the row is hidden.
        boolean dirEmpty = true;
        String logPath = LogFileUtils.getLogPath(this, null);
        boolean logEnable = false;
        boolean visible;
        if (!TextUtils.isEmpty(logPath)) {
            dirEmpty = LogFileUtils.isDirEmpty(logPath);
            logEnable = PreferenceStore.getInstance().getBoolean(this, "ncnnc", false);
        }

        visible = !dirEmpty && logEnable;

        findViewById(R.id.activity_advance_logpath_ll).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolBar);

        if (toolbar != null) {
            toolbar.setBackgroundColor(this.getResources()
                    .getColor(R.color.ellazo_color_toobar_gray));
            toolbar.setTitleTextAppearance(this, R.style.ToolBarTextAppearance);

            if (!StringUtils.isNotEmpty(title)) {
                toolbar.setTitle("");
            }

            toolbar.setNavigationIcon(R.drawable.nav_back_ico);
            toolbar.setTitle(title);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

    void saveFields() {
        account.setDisplayName(displayName.getText().toString());

        // The whole field text is passed as the server, with 5060 as the port argument.
        account.setProxyServer(proxyServer.getText().toString(), 5060);
        account.setVoicemail(voicemailNumber.getText().toString());
        account.setAuthName(authName.getText().toString());
        // Empty or non-numeric port text is saved as 5060.
        account.setStunPort(StringUtils.parseInt(stunPort.getText().toString(), 5060));
        account.setStunServer(stunServer.getText().toString());
        int selectedId = transportGroup.getCheckedRadioButtonId();
        // Transport codes are UDP 0, TLS 1 and TCP 2. If no button or some other button is
        // checked, 0 is saved.
        int val = 0;
        switch (selectedId) {
            case R.id.activity_advance_transport_udp:
                val = 0;
                break;
            case R.id.activity_advance_transport_tls:
                val = 1;
                break;
            case R.id.activity_advance_transport_tcp:
                val = 2;
                break;
        }
        account.setTransport(val);
        account.setStunEnabled(stunEnabled.isChecked());
    }

    void savePresenceSettings() {
        PreferenceStore.getInstance().putBoolean(this, "tewqt", presenceEnabled.isChecked());
        // Empty or non-numeric text counts as 0. Stored refresh times are never below subTimeMin.
        int val = StringUtils.parseInt(subscribeRefresh.getText().toString(), 0);
        if (val < subTimeMin) {
            val = subTimeMin;
        }
        PreferenceStore.getInstance().putInt(this, "wqet", val);
        val = StringUtils.parseInt(publishRefresh.getText().toString(), 0);
        if (val < subTimeMin) {
            val = subTimeMin;
        }
        PreferenceStore.getInstance().putInt(this, "yerye", val);
        PreferenceStore.getInstance().putBoolean(this, "ncnnc", logEnabled.isChecked());
        PreferenceStore.getInstance().putBoolean(this, "qewgf", tlsCertEnabled.isChecked());
    }

    /**
     * Builds the drop-down choices in the order outbound proxy, SIP server, SIP domain. Empty
     * values are skipped and duplicates are kept, so the list can hold zero to three entries.
     */
    ArrayList<String> collectProxyServers() {
        ArrayList<String> proxyList = new ArrayList<>();
        if (!TextUtils.isEmpty(account.outboundProxy)) {
            proxyList.add(account.outboundProxy);
        }
        if (!TextUtils.isEmpty(account.sipServer)) {
            proxyList.add(account.sipServer);
        }
        if (!TextUtils.isEmpty(account.sipDomain)) {
            proxyList.add(account.sipDomain);
        }
        return proxyList;
    }

    void loadFields() {
        displayName.setText(account.getDisplayName() == null ? "" : account.getDisplayName());

        int port = account.getProxyPort();
        // A stored port of 0 is shown as the default 5060.
        if (port == 0) {
            port = 5060;// default
        }
        String server = account.getProxyServer();

        if (!TextUtils.isEmpty(server)) {
            // The port is added only when it differs from 5060; for example, a host with port 5080
            // shows as "host:5080", while port 0 or 5060 shows the host alone.
            proxyServer.setText(server + (port != 5060 ? ":" + port : ""));
        }
        proxyList = collectProxyServers();
        // The adapter and the click listener are attached only when there is at least one choice,
        // so an empty list leaves the field without a drop-down.
        if (proxyList.size() > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, proxyList);
            proxyServer.setOnClickListener(this);
            proxyServer.setDropDownAnchor(R.id.activity_advance_proxy_server);
            proxyServer.setOnItemSelectedListener(this);
            proxyServer.setAdapter(adapter);
        }
        authName.setText(account.getAuthName());
        stunPort.setText("" + account.getStunPort());
        stunServer.setText(account.getStunServer());

        voicemailNumber.setText(account.getVoicemail());
        int selectedId = R.id.activity_advance_transport_udp;
        // An unknown transport code leaves UDP selected.
        switch (account.getTransport()) {
            case 0:
                selectedId = R.id.activity_advance_transport_udp;
                break;
            case 1:
                selectedId = R.id.activity_advance_transport_tls;
                break;
            case 2:
                selectedId = R.id.activity_advance_transport_tcp;
                break;
        }
        transportGroup.check(selectedId);

        // Setting the opposite state first makes sure the second call changes the state, so
        // onCheckedChanged runs and the STUN fields are enabled or disabled to match.
        stunEnabled.setChecked(!account.isStunEnabled());
        stunEnabled.setChecked(account.isStunEnabled());
    }

    void loadPresenceSettings() {
        // The default for the log switch is on only when a log folder exists and the debug default
        // resource is true.
        boolean logs = !TextUtils.isEmpty(LogFileUtils.getLogFolder(this, null)) && getResources().getBoolean(R.bool.debug_default);
        logEnabled.setChecked(PreferenceStore.getInstance().getBoolean(this, "ncnnc", logs));

        // Same two-step set as for STUN, so the refresh fields' enabled state follows the stored
        // presence value.
        presenceEnabled.setChecked(!PreferenceStore.getInstance().getBoolean(this, "tewqt", getResources().getBoolean(R.bool.presence_agent)));
        presenceEnabled.setChecked(PreferenceStore.getInstance().getBoolean(this, "tewqt", getResources().getBoolean(R.bool.presence_agent)));

        tlsCertEnabled.setChecked(PreferenceStore.getInstance().getBoolean(this, "qewgf", getResources().getBoolean(R.bool.tls_cert)));

        publishRefresh.setText("" + PreferenceStore.getInstance().getInt(this, "yerye", getResources().getInteger(R.integer.presence_pub_time)));
        subscribeRefresh.setText("" + PreferenceStore.getInstance().getInt(this, "wqet", getResources().getInteger(R.integer.presence_sub_time)));
    }

    public void onAdvanceAboutClick(View view) {
        startActivity(new Intent(PortActivityAdvance.this, PortActivityAbout.class));
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The edited account goes back to the caller as the "User" extra with RESULT_OK. The
        // result must be set before super.onBackPressed finishes the activity.
        saveFields();
        intent.putExtra("User", account);
        setResult(RESULT_OK, intent);
        savePresenceSettings();
        super.onBackPressed();
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch is matched by its view id. The STUN and presence cases enable or disable
        // their input fields and clear focus when disabled; the others write their preference at
        // once.
        switch (buttonView.getId()) {
            case R.id.activity_advance_enablestun:
                stunPort.setEnabled(isChecked);
                stunPort.setClickable(isChecked);
                stunPort.setFocusable(isChecked);
                stunPort.setFocusableInTouchMode(isChecked);

                stunServer.setEnabled(isChecked);
                stunServer.setClickable(isChecked);
                stunServer.setFocusable(isChecked);
                stunServer.setFocusableInTouchMode(isChecked);
                if (!isChecked) {
                    stunServer.clearFocus();
                    stunPort.clearFocus();
                }
                break;
            case R.id.activity_advance_enablelog: {
                String logPath = LogFileUtils.getLogPath(this, null);
                // The new state is stored before the visibility check, because
                // updateLogPathVisibility reads this same key.
                PreferenceStore.getInstance().putBoolean(this, "ncnnc", isChecked);
                TextView logPathTv = ((TextView) findViewById(R.id.activity_advance_logpath));
                logPathTv.setText("");

                if (isChecked) {
                    if (TextUtils.isEmpty(logPath)) {
                        // With no log path, storage permission is requested with code 101;
                        // onRequestPermissionsResult sets the switch from the answer.
                        PermissionUtils.requestPermission(PortActivityAdvance.this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                getString(R.string.storage_permission_need), 101);
                    } else {
                        logPathTv.setText("" + logPath);
                    }
                }

                logPathTv.setText(R.string.activity_advance_title_share_log);
                updateLogPathVisibility();
            }
            break;
            case R.id.activity_advance_enableagent:
                publishRefresh.setEnabled(isChecked);
                publishRefresh.setClickable(isChecked);
                publishRefresh.setFocusable(isChecked);
                publishRefresh.setFocusableInTouchMode(isChecked);

                subscribeRefresh.setEnabled(isChecked);
                subscribeRefresh.setClickable(isChecked);
                subscribeRefresh.setFocusable(isChecked);
                subscribeRefresh.setFocusableInTouchMode(isChecked);
                if (!isChecked) {
                    publishRefresh.clearFocus();
                    subscribeRefresh.clearFocus();
                }
                break;
            case R.id.activity_advance_mobile_switch:
                PreferenceStore.getInstance().putBoolean(this,
                        "ofjsidf",
                        isChecked);
                break;

        }
    }

    public class MaxValueWatcher implements TextWatcher {
        final int minValue;
        final int maxValue;

        MaxValueWatcher(int min, int max) {
            minValue = min;
            maxValue = max;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null && !s.equals("")) {
                if (minValue != -1 && maxValue != -1) {
                    // Text that isn't a number parses as 0, so it is never capped. For example,
                    // with a maximum of 100, typing 250 turns the text into 100.
                    int value = 0;
                    try {
                        value = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                    }
                    if (value > maxValue) {
                        // Replacing the text runs this method again, but the new value equals the
                        // maximum, so it stops there.
                        s.replace(0, s.length(), "" + maxValue);
                    }
                }
            }

        }
    }


    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Runs only on focus loss, so the user can type freely. Empty or non-numeric text reads as
        // 0 and is raised to subTimeMin.
        if (!hasFocus) {
            switch (view.getId()) {
                case R.id.activity_advance_sub_refresh:
                    TextView textView = (TextView)
                            view;
                    if (StringUtils.parseInt(
                            textView.getText().toString(),
                            0) < subTimeMin) {
                        textView.setText(""
                                + subTimeMin);
                    }
                    break;
                case R.id.activity_advance_pub_refresh: {
                    textView = (TextView)
                            view;
                    if (StringUtils.parseInt(
                            textView.getText().toString(),
                            0) < subTimeMin) {
                        textView.setText(""
                                + subTimeMin);
                    }
                }
                break;
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The toolbar arrow goes through onBackPressed, so it saves and returns the account
            // the same way as the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            // An empty result, which means the request was dropped, counts as denied. Unchecking
            // runs onCheckedChanged again, which stores false for the log preference.
            boolean canWrite = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            logEnabled.setChecked(canWrite);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_advance_proxy_server:
                proxyServer.showDropDown();
                // falls through to the log sharing below
            case R.id.activity_advance_logpath_ll:

                String logPath = LogFileUtils.getLogPath(this, null);
                String zipPath = LogFileUtils.getShareDir(this);
                // With no share directory, nothing is zipped or shared.
                if (!TextUtils.isEmpty(zipPath)) {
                    zipPath += File.separator + "log.zip";
                    final File zipFile = new File(zipPath);

                    // Any earlier archive is deleted first, so each share builds log.zip anew.
                    LogFileUtils.delete(zipFile, 0);

                    if (LogFileUtils.isLogPathReady(this, logPath)) {
                        try {
                            LogFileUtils.zip(logPath, zipFile.getAbsolutePath());
                            LogFileUtils.shareFile(this, zipFile);
                        } catch (IOException e) {
                            // A zip failure is reported, and nothing is shared.
                            Toast.makeText(this, R.string.log_share_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;

        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
