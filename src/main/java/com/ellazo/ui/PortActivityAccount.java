/*
 * Shows the user name, display name and SIP server of the current account, and on a click passes
 * that account to PortActivityAdvance under extra "User". The account returned under the same key
 * with RESULT_OK is saved through AccountManager, and the fields are redrawn from it.
 */
package com.ellazo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ellazo.manager.Account2;
import com.ellazo.manager.AccountManager;

import ng.stn.app.subscriber.R;

/**
 * Shows the current account and opens the advanced settings with it; the edited account that
 * comes back is saved.
 */
public class PortActivityAccount extends EllaZoBaseActivity implements View.OnClickListener {
    /**
     * The request code that onActivityResult checks to recognise this screen's result.
     */
    static final int REQUEST_ADVANCE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        setupToolbar(getString(R.string.a_account_title));
        findViewById(R.id.activity_account_advance).setOnClickListener(this);
        showAccount();
    }

    void showAccount() {
        Account2 account = AccountManager.getCurrentAccount(this);
        // With no current account, the fields keep their layout text.
        if (account != null) {
            ((TextView) findViewById(R.id.activity_account_username)).setText(account.getUserName());
            ((TextView) findViewById(R.id.activity_account_displayname)).setText(account.getDisplayName());
            ((TextView) findViewById(R.id.activity_account_server)).setText(account.sipServer);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this, PortActivityAdvance.class);
        // Passed as a Serializable; null when there is no current account.
        intent.putExtra("User", AccountManager.getCurrentAccount(this));
        startActivityForResult(intent, REQUEST_ADVANCE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, another request code or missing data leaves the stored account untouched.
        if (requestCode == REQUEST_ADVANCE && resultCode == RESULT_OK && data != null) {
            AccountManager.saveAccount(this, (Account2) data.getSerializableExtra("User"), true);
            // Reads the account back from AccountManager, so the screen shows what was saved.
            showAccount();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
