/*
 * Owns a single interstitial and a single sound player for the whole process. onCreate starts
 * loading the interstitial. showInterstitial shows it only when a load has finished, then always
 * requests the next one. playSound stops the previous sound first, so at most one player exists at
 * a time.
 */
package com.Torvinix.fakecalling.Applications;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the ad settings that every screen reads, the app's own (AdMob) ads and the call sound.
 */
public class MyApplication extends Application {
    public String admobKey = "admob";
    public String unityKey = "unity";
    /** admobKey or unityKey: which provider's ads the screens show. */
    public String adProvider = admobKey;

    public String admobPublisherId = "pub-0000000000000000";
    public String unityPlacementId = "0000000";
    public String unityBannerId = "banner";
    public String unityInterstitialId = "video";
    public boolean unityTestEnabled = true;

    private InterstitialAd interstitialAd;
    private MediaPlayer player;

    @Override
    public void onCreate() {
        super.onCreate();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.loadAd();
    }

    public void showBanner(RelativeLayout layout) {
        AdView adView = new AdView(layout.getContext());
        // Clearing the layout first keeps exactly one banner in it, however many times this is
        // called.
        layout.removeAllViews();
        layout.addView(adView);
        adView.loadAd();
    }

    public void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        // Reloads even when no ad was ready, so a later call may find one loaded.
        interstitialAd.loadAd();
    }

    public void playSound(Context context, int soundId) {
        stopSound();
        player = MediaPlayer.create(context, soundId);
        player.start();
    }

    public void stopSound() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
