/*
 * Lists five presence statuses and, when one is tapped while the account state is 1, publishes its
 * label as presence and stores the status on the account. setupStatusView builds the list and
 * checks the row whose label matches the account's current status, falling back to the first row.
 * The activity observes AccountManager from onCreate to onDestroy, and each notification redoes
 * the row highlight on the UI thread according to whether the state is 1.
 */
package com.ellazo.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.chat.StatusInfo;
import common.AvatarLoader;
import app.ui.list.StatusAdapter;

import com.ellazo.manager.Account2;
import com.ellazo.manager.AccountManager;

import common.PreferenceStore;

import ng.stn.app.subscriber.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class PortActivityStatus extends EllaZoBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, Observer {

    /**
     * Filled by loadStatuses; list row positions index into it in the same order.
     */
    List<StatusInfo> statuses = new ArrayList<StatusInfo>();
    StatusAdapter statusAdapter;
    ListView statusListView;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        ObserverRegistry.register(this);
        AccountManager.getInstance().addObserver(this);
        setupStatusView();
        Toolbar tb = (Toolbar) this.findViewById(R.id.toolBar);
        if (tb != null) {
            tb.setBackgroundColor(getResources().getColor(R.color.ellazo_color_toobar_gray));
            tb.setTitle(R.string.status_title);
            tb.setTitleTextAppearance(this, R.style.ToolBarTextAppearance);
            tb.setNavigationIcon(R.drawable.nav_back_ico);
            setSupportActionBar(tb);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        AccountManager.getInstance().deleteObserver(this);
        ObserverRegistry.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AccountManager accountManager = AccountManager.getInstance();
        int state = accountManager.getState();
        if (state != 1)
            return;
        StatusInfo info = (StatusInfo)parent.getAdapter().getItem(position);
        String note = info.getLabel();
        int status = info.getStatusCode();
        boolean global_presence_agent  = PreferenceStore.getInstance().getBoolean(this, "tewqt", getResources().getBoolean(R.bool.presence_agent));
        if (global_presence_agent)
            PresenceSender.sendPresence(-1L, note);
        else {
            for (Map.Entry<Integer, Long> entry : SubscriptionMap.getSubscriptions().entrySet()) {
                Long expires = entry.getValue();
                PresenceSender.sendPresence(expires, note);
            }
        }
        Account2 account = AccountManager.getAccount(this);
        if (account != null) {
            account.setPresence(status);
            // presence code 4 turns the do-not-disturb flag on
            int dndFlag = status == 4 ? 1 : 0;
            // The account is updated and the tip shown only when the flag actually changes, so
            // picking the same status twice does not repeat the toast.
            if (dndFlag != account.getDndFlag()) {
                account.setDndFlag(dndFlag);
                accountManager.updateAccount(getBaseContext(), account);
                if (account.isDoNotDisturb())
                    Toast.makeText(getBaseContext(), R.string.nodisturb_tips, Toast.LENGTH_SHORT).show();
            }
            account.setPresence(status);
            account.setPresenceNote(note);
            AccountManager.saveAccount(this, account, true);
        }
        statusAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home :
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The order here fixes the row positions that indexOfStatus returns and setupStatusView
     * checks.
     */
    void loadStatuses() {
        statuses.clear();
        statuses.add(new StatusInfo.StatusInfoBuilder().setLabel("Available").build(this));
        statuses.add(new StatusInfo.StatusInfoBuilder().setLabel("Away").build(this));
        statuses.add(new StatusInfo.StatusInfoBuilder().setLabel("Do Not Disturb").build(this));
        statuses.add(new StatusInfo.StatusInfoBuilder().setLabel("Business Trip").build(this));
        statuses.add(new StatusInfo.StatusInfoBuilder().setLabel("Lunch").build(this));
    }

    void setupStatusView() {
        loadStatuses();
        statusListView = (ListView) this.findViewById(R.id.status_listview);
        statusListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        statusAdapter = new StatusAdapter(this, statuses);
        statusListView.setAdapter(statusAdapter);
        AccountManager accountManager = AccountManager.getInstance();
        // Rows are highlighted only while the state is 1; otherwise the note stays "Offline",
        // which matches no label, so the first row is checked.
        statusAdapter.setHighlight(accountManager.getState() == 1);
        Account2 account = AccountManager.getAccount(this);
        String note = "Offline";
        if (accountManager.getState() == 1) {
            // A status stored under the account key wins, then the account default, then
            // "Available".
            StatusInfo info = AvatarLoader.getInstance().findStatusByKey(account.getAccountKey());
            if (info == null) {
                info = account.getDefaultStatus(this);
            }
            note = info != null ? info.getLabel() : "Available";
        }
        int selected = indexOfStatus(note);
        statusListView.setItemChecked(selected, true);
        statusListView.setOnItemClickListener(this);
    }

    /**
     * Returns the position of the first label equal to statusLabel ignoring case, or 0 when
     * statusLabel is null or empty or nothing matches. For example "lunch" gives 4 and "Offline"
     * gives 0.
     */
    int indexOfStatus(String statusLabel) {
        boolean match = false;
        int index = -1;
        if (!TextUtils.isEmpty(statusLabel)) {
            Iterator<StatusInfo> iterator = statuses.iterator();
            while(iterator.hasNext()) {
                StatusInfo info = iterator.next();
                index++;
                if (statusLabel.equalsIgnoreCase(info.getLabel())) {
                    match = true;
                    break;
                }
            }
        }
        if (index < 0 || !match)
            index = 0;
        return index;
    }

    @Override
    public void update(Observable observable, Object data) {
        // java.util.Observable calls update on whichever thread notifies, so the adapter is
        // touched only inside runOnUiThread; the null check covers a notification before
        // setupStatusView has created it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (statusAdapter != null) {
                    statusAdapter.setHighlight(AccountManager.getInstance().getState() == 1);
                    statusAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
