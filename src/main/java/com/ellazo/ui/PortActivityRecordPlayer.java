/*
 * Plays one recorded audio file chosen from a path list passed in the launching intent, with a
 * single button that toggles playback. onCreate picks the path and puts the file name in the
 * title. Each click either starts a fresh MediaPlayer or, when one exists, stops it. Completion
 * and start failures both go through stop, which releases the player and restores the button
 * label. The player field is non-null only while a playback is set up.
 */
package com.ellazo.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import ng.stn.app.subscriber.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Plays one audio record: entry "item" of the path list "play_set" sent by PortActivityRecords.openRecords.
 */
public class PortActivityRecordPlayer extends EllaZoBaseActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener {

    String path;
    MediaPlayer player = null;
    Button playButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_player);
        ArrayList<String> playSet = getIntent().getStringArrayListExtra("play_set");
        // The index extra defaults to 0, so without "item" the first path in the list plays.
        path = playSet.get(getIntent().getIntExtra("item", 0));
        ((TextView) findViewById(R.id.record_player_title)).setText(new File(path).getName());
        playButton = findViewById(R.id.record_player_play);
        playButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click while a player exists stops playback instead of starting a second player.
        if (player != null) {
            stop();
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.setOnCompletionListener(this);
            player.start();
            playButton.setText(R.string.record_player_stop);
        } catch (Exception e) {
            // Releases the half-built player, so the next click starts afresh.
            stop();
            Toast.makeText(this, R.string.record_cannot_find, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
    }

    void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        playButton.setText(R.string.record_player_play);
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
