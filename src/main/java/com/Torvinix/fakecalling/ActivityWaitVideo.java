/*
 * Shows an incoming video call for contact 1 and loops a ring until the user answers, refuses or
 * goes back. onCreate creates and starts the player. The Accept and Refuse buttons both end in
 * onBackPressed, which stops and releases the player and clears the field, so onResume, onPause
 * and onDestroy check for null before touching it. Accept first starts the video call screen, then
 * closes this one.
 */
package com.Torvinix.fakecalling;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Incoming video call. It shows contact 1 and rings until Accept, Refuse or Back.
 */
public class ActivityWaitVideo extends AppCompatActivity {
    /**
     * Set to null in onBackPressed; the lifecycle methods check for null before using it.
     */
    MediaPlayer ringtone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waiting_call);

        ((ImageView) findViewById(R.id.img_hero_1)).setImageResource(R.drawable.famous1);
        ((TextView) findViewById(R.id.name_hero_1)).setText(R.string.contact_1_name);
        ((TextView) findViewById(R.id.num_hero_1)).setText(R.string.contact_1_number);

        // Looping makes the ring repeat until a button or Back stops it.
        ringtone = MediaPlayer.create(getBaseContext(), R.raw.ring);
        ringtone.setLooping(true);
        ringtone.start();

        findViewById(R.id.accept_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), ActivityAcceptVideo.class));
                onBackPressed();
            }
        });
        findViewById(R.id.call_refus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ringtone.stop();
        ringtone.release();
        ringtone = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ringtone != null) ringtone.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ringtone != null) ringtone.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ringtone != null) ringtone.release();
    }
}
