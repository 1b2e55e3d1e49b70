/*
 * A call-in-progress screen for the contact at the position passed as an intent extra. It starts a
 * chronometer, shows the caller, and plays that caller's voice through the shared MyApplication.
 * Three buttons end the call, start ActivityMain, or share a store link to the app. Ending the
 * call, adding a call, and going back all stop the sound. Ads depend on app.adProvider: "unity"
 * loads Unity banners through an inner listener and shows a Unity interstitial, and any other
 * value uses the application's own banner and interstitial methods.
 */
package com.Torvinix.fakecalling;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.Torvinix.fakecalling.Applications.MyApplication;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;

import java.util.List;

public class ActivityAcceptCall extends AppCompatActivity {
    /**
     * Intent extra key for the contact position. When the extra is missing, position 0 is used.
     */
    public static String contactPositionExtra = "Contact2Position";
    int contactPosition;
    RelativeLayout finishCallButton;
    ImageView addCallButton;
    ImageView shareAppButton;
    ImageView heroImage;
    TextView userNameView;
    TextView userNumberView;
    Chronometer callTimer;
    MyApplication app;
    AcceptCallBannerListener bannerListener;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accept_call);
        
        // Must be assigned before setupAds and the click handlers, because each of them reads
        // app.adProvider.
        app = (MyApplication) getApplicationContext();
        
        Intent intent = getIntent();
        contactPosition = intent.getIntExtra(contactPositionExtra, 0);
        
        setupAds();
        
        addCallButton = (ImageView) findViewById(R.id.add_call);
        shareAppButton = (ImageView) findViewById(R.id.send_app);

        heroImage = (ImageView) findViewById(R.id.img_hero);
        userNameView = (TextView) findViewById(R.id.user_name);
        userNumberView = (TextView) findViewById(R.id.user_num);
        callTimer = (Chronometer) findViewById(R.id.second_cal);
        // The timer starts before the caller's voice begins playing in showContact.
        callTimer.start();
        showContact(contactPosition);
        finishCallButton = (RelativeLayout) findViewById(R.id.finish_call);
        finishCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                app.stopSound();
                callTimer.stop();

                // Unity banners are destroyed before the Unity interstitial is shown. Both ad
                // paths are triggered before finish closes the screen.
                if (app.adProvider.equals("unity")) {
                    UnityBanners.destroy();
                    showAd(app.unityInterstitialId);
                } else {
                    showInterstitialAd();
                }
                
                finish();
            }
        });

        // Stops the voice and timer and replaces this screen with ActivityMain. Unity banners are
        // destroyed first when that provider is active.
        addCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (app.adProvider.equals("unity")) {
                    UnityBanners.destroy();
                }
                
                startActivity(new Intent(getApplicationContext(), ActivityMain.class));
                app.stopSound();
                callTimer.stop();
                finish();
            }
        });

        shareAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the share_text string followed by a store link built from
                // this app's package name.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + " *** DOWNLOAD!!! from Here ==> https://play.google.com/store/apps/details?id=" + getPackageName());
                shareIntent.setType("text/plain");
                // Checking first avoids startActivity throwing when no app handles plain-text
                // ACTION_SEND.
                if (isIntentResolvable(shareIntent))
                    startActivity(shareIntent);
                else
                    Toast.makeText(ActivityAcceptCall.this, "There is no app available for this task", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setupAds() {
        if (app.adProvider.equals("unity")) {
            loadBanner(app.unityBannerId);
        } else {
            RelativeLayout adView = (RelativeLayout) findViewById(R.id.adView);
            app.showBanner(adView);
        }
    }

    public void showInterstitialAd() {
        // Fetches the same application object that onCreate stored.
        app = (MyApplication) getApplicationContext();
        app.showInterstitial();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Going back destroys Unity banners and stops the voice, as the end-call button does.
        if (app.adProvider.equals("unity")) {
            UnityBanners.destroy();
        }
        
        finish();
        app.stopSound();
    }

    private void showContact(int pos) {
        // Only position 0 is handled. Any other position leaves the layout's default views and
        // plays no voice.
        switch (pos) {
            case 0:
                showCaller(R.drawable.famous1,
                        resolveString(R.string.contact_1_name),
                        resolveString(R.string.contact_1_number),
                        R.raw.voice_1);
                break;
        }
    }

    /**
     * Fills the image, name and number views, then starts the voice clip.
     */
    private void showCaller(int heroResource, String heroName, String heroNumber, int sound) {
        heroImage.setImageResource(heroResource);
        userNameView.setText(heroName);
        userNumberView.setText(heroNumber);
        playVoice(sound);
    }

    private String resolveString(int resId) {
        return getString(resId);
    }

    public void playVoice(int voiceSound) {
        app.playSound(getApplicationContext(), voiceSound);
    }

    public boolean isIntentResolvable(Intent intent) {
        PackageManager packageManager = getPackageManager();
        // MATCH_DEFAULT_ONLY limits results to activities accepting CATEGORY_DEFAULT, which is
        // what startActivity needs for an implicit intent.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }
    
    public void loadBanner(String placementId) {
        // Kept in a field so onResume can register the same listener again.
        bannerListener = new AcceptCallBannerListener();
        UnityBanners.setBannerListener(bannerListener);

        UnityBanners.loadBanner(this, placementId);
    }

    public void showAd (String id) {
        UnityAds.show(this, id);
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // Registers the listener and reloads the banner on each resume, but only once the Unity
        // SDK reports it is initialized.
        if (UnityAds.isInitialized()) {
            UnityBanners.setBannerListener(bannerListener);
            UnityBanners.loadBanner(this, app.unityBannerId);
        }
    }
    
    /**
     * Only onUnityBannerLoaded acts. Removing the view first means a banner already inside the
     * container is moved, not added a second time.
     */
    private class AcceptCallBannerListener implements IUnityBannerListener {
        @Override
        public void onUnityBannerLoaded(String placementId, View view) {
            ((ViewGroup) findViewById(R.id.unity_ads_viewsteps)).removeView(view);
            ((ViewGroup) findViewById(R.id.unity_ads_viewsteps)).addView(view);
        }

        @Override
        public void onUnityBannerUnloaded(String placementId) {

        }

        @Override
        public void onUnityBannerShow(String placementId) {

        }

        @Override
        public void onUnityBannerClick(String placementId) {

        }

        @Override
        public void onUnityBannerHide(String placementId) {

        }

        @Override
        public void onUnityBannerError(String placementId) {

        }
    }
}
