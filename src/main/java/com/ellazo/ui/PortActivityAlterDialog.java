/*
 * Shows a small untitled window with event, time and remote texts, which closes itself
 * timeoutMillis after it is created. launch packs the three texts and the launch time into the
 * intent. onCreate opens the login screen and finishes when more than timeoutMillis has passed
 * since launch, then builds the window and schedules dismissTask. Pausing or destroying removes
 * the pending task, and pausing also finishes the window.
 */
package com.ellazo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import ng.stn.app.subscriber.R;

public class PortActivityAlterDialog extends Activity{

    TextView eventView = null;
    TextView timeView = null;
    TextView remoteView = null;
    int timeoutMillis = 2000;//ms
    private Handler handler = new Handler();
    Runnable dismissTask = new Runnable(){
        @Override
        public void run() {
            finish();
        }
    };

    public static void launch(Context context,String eventText,String timeText,String remoteText){

        Intent intent = new Intent(context,PortActivityAlterDialog.class);
        intent.putExtra("event",eventText);
        intent.putExtra("time",timeText);
        // The launch time lets onCreate tell whether the alert is older than timeoutMillis. For
        // example, one created 2500 ms after launch exceeds 2000 and opens the login screen.
        intent.putExtra("currentTime",System.currentTimeMillis());
        intent.putExtra("remote",remoteText);
        // NEW_TASK is needed when the context isn't an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    void bindViews(){
        eventView = (TextView)findViewById(R.id.tvevent);
        timeView = (TextView)findViewById(R.id.tvtime);
        remoteView = (TextView)findViewById(R.id.tvremote);
        eventView.setText(getIntent().getStringExtra("event"));
        timeView.setText(getIntent().getStringExtra("time"));
        remoteView.setText(getIntent().getStringExtra("remote"));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long currentTime = System.currentTimeMillis();
        long launchTime = getIntent().getLongExtra("currentTime",System.currentTimeMillis());

        if ((currentTime - launchTime) > timeoutMillis){
            startActivity(new Intent(this, PortActivityLogin.class));
            finish();
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_autodissmiss_dialog);
        // dismissTask finishes the window after timeoutMillis unless onPause or onDestroy removes
        // it first.
        handler.postDelayed(dismissTask,timeoutMillis);
        bindViews();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        handler.removeCallbacks(dismissTask);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(dismissTask);
        // The window doesn't survive losing the foreground; it closes instead of waiting for the
        // timer.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
