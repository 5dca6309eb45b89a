package com.ellazo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ellazo.manager.Account2;
import com.ellazo.manager.AccountManager;
import com.ellazo.manager.PortSipService;

import app.chat.StringUtils;
import app.chat.UserStore;
import common.AppSession;
import ng.stn.app.subscriber.R;

/**
 * Takes user name, password and server (the PBX the app talks to), saves the account, asks the
 * service to register and opens the main screen.
 */
public class PortActivityLogin extends AppCompatActivity implements View.OnClickListener {
    EditText userName;
    EditText password;
    EditText server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        userName = (EditText) findViewById(R.id.activity_login_username);
        password = (EditText) findViewById(R.id.activity_login_password);
        server = (EditText) findViewById(R.id.activity_login_server);
        findViewById(R.id.activity_login_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String user = userName.getText().toString().trim();
        String pwd = password.getText().toString();
        String host = server.getText().toString().trim();
        if (StringUtils.isEmpty(user) || StringUtils.isEmpty(pwd) || StringUtils.isEmpty(host)) {
            Toast.makeText(this, R.string.a_login_empty_field, Toast.LENGTH_SHORT).show();
            return;
        }
        AccountManager.saveAccount(this, new Account2(user, pwd, host), true);
        // The PBX user id the billing requests send is the extension logged in.
        UserStore.getInstance(this).setUserId(user);
        AppSession.getInstance().setLoggedIn(this, true);
        // Drops a registration the previous account may still hold, so REGIEST registers this one.
        PortSipService.start(this, new Intent(this, PortSipService.class).setAction("ng.stn.app.subscriber.action.UNREGIEST"));
        Intent intent = new Intent(this, PortSipService.class);
        intent.setAction("ng.stn.app.subscriber.action.REGIEST");
        PortSipService.start(this, intent);
        startActivity(new Intent(this, PortActivityMain.class));
        finish();
    }
}
