/*
 * Fake incoming-call screen: it shows one contact's picture, name and number, loops a ringtone and
 * offers accept and refuse buttons. The contact index comes from the ContactPosition extra,
 * defaulting to 0, the only index showContact fills in. Accept opens the answered-call screen with
 * the same index and then leaves through onBackPressed, which stops and releases the ringtone;
 * refuse does that release itself, shows an interstitial and finishes. onPause and onResume pause
 * and restart the ringtone, and onResume also re-registers this screen's banner listener.
 */
package com.Torvinix.fakecalling;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.Torvinix.fakecalling.Applications.MyApplication;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;

public class ActivityWaitCall extends AppCompatActivity {
    /**
     * Callers that put no extra under this key get contact 0.
     */
    public static String CONTACT_POSITION_EXTRA = "ContactPosition";
    RelativeLayout acceptButton;
    RelativeLayout refuseButton;
    int contactIndex;
    ImageView heroImage;
    TextView heroName;
    TextView heroNumber;
    /**
     * Set to null once refuse or back has stopped and released it; onResume, onPause and onDestroy
     * test for null before using it.
     */
    MediaPlayer ringtone;
    MyApplication app;
    WaitCallBannerListener bannerListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waiting_call);

        initAds();
        contactIndex = getIntent().getIntExtra(CONTACT_POSITION_EXTRA, 0);

        heroImage = (ImageView) findViewById(R.id.img_hero_1);
        heroName = (TextView) findViewById(R.id.name_hero_1);
        heroNumber = (TextView) findViewById(R.id.num_hero_1);
        showContact(contactIndex);

        playRingtone();

        acceptButton = (RelativeLayout) findViewById(R.id.accept_call);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onBackPressed then stops the ringtone and finishes this screen, so it does not
                // keep ringing behind the call screen.
                startAcceptCall(contactIndex);
                onBackPressed();

            }
        });

        refuseButton = (RelativeLayout) findViewById(R.id.call_refus);
        refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The player is released and nulled before finish(), so onPause and onDestroy skip
                // it.
                ringtone.stop();
                ringtone.release();
                ringtone = null;
                if (app.adProvider.equals("unity")) {
                    UnityBanners.destroy();
                    showUnityAd(app.unityInterstitialId);
                } else {
                    showInterstitialAd();
                }
                finish();
            }
        });


    }

    /**
     * Any position other than 0 leaves the views as the layout defines them.
     */
    private void showContact(int position) {
        switch (position) {
            case 0:
                setContactInfo(R.drawable.famous1, resolveString(R.string.contact_1_name), resolveString(R.string.contact_1_number));
                break;

        }

    }

    private void setContactInfo(int imageResource, String name, String number) {
        heroImage.setImageResource(imageResource);
        heroName.setText(name);
        heroNumber.setText(number);
    }

    private String resolveString(int id) {
        return getString(id);
    }

    private void startAcceptCall(int position) {
        if (app.adProvider.equals("unity")) {
            UnityBanners.destroy();
        }
        Intent callIntent = new Intent(getApplicationContext(), ActivityAcceptCall.class);
        callIntent.putExtra(ActivityAcceptCall.contactPositionExtra, position);
        startActivity(callIntent);
    }

    /**
     * The "unity" branch only swaps in this screen's banner listener and requests a banner;
     * UnityAds.initialize is called only from ActivityMain.
     */
    private void initAds() {
        app = (MyApplication) getApplicationContext();

        if (app.adProvider.equals("unity")) {
            initUnityAds(
                    app.unityPlacementId, app.unityTestEnabled, app.unityBannerId
            );


        } else {
            RelativeLayout adView = (RelativeLayout) findViewById(R.id.adView);
            app.showBanner(adView);
        }
    }

    public void showInterstitialAd() {
        app = (MyApplication) getApplicationContext();
        app.showInterstitial();
    }


    // start banner ads
    private class WaitCallBannerListener implements IUnityBannerListener {
        @Override
        public void onUnityBannerLoaded(final String placementId, View view) {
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

    /**
     * Only placementId is used here: the listener is replaced with this screen's and a banner is
     * requested at once.
     */
    public void initUnityAds(String gameId, Boolean testMode, String placementId) {

        bannerListener = new WaitCallBannerListener();
        UnityBanners.setBannerListener(bannerListener);

        UnityBanners.loadBanner(this, placementId);
    }

    public void showUnityAd(String placementId) {
        UnityAds.show(this, placementId);
    }

    //  end banner ads
    @Override
    public void onBackPressed() {
        // super already finishes the activity. The ringtone must still be non-null here, because
        // the refuse button calls finish() directly rather than coming through this method.
        super.onBackPressed();
        finish();
        ringtone.stop();
        ringtone.release();
        ringtone = null;
        if (app.adProvider.equals("unity")) {
            UnityBanners.destroy();
        }
    }

    /**
     * Re-registers this screen's listener so banners go into its own container, and resumes the
     * ring that onPause paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ringtone != null) ringtone.start();
        if (UnityAds.isInitialized()) {
            UnityBanners.setBannerListener(bannerListener);
            UnityBanners.loadBanner(this, app.unityBannerId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing keeps the playback position, so start() in onResume carries on from the same
        // point.
        if (ringtone != null) ringtone.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released without being nulled; the refuse and back paths null it, so this
        // runs only when the screen closes some other way.
        if (ringtone != null) ringtone.release();
    }

    /**
     * Each completion releases the finished player and creates and starts a new one, looping the
     * ring. The field always holds the newest player, which stop() and release() act on.
     */
    public void playRingtone() {

        ringtone = MediaPlayer.create(getBaseContext(), R.raw.ring);
        ringtone.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                playRingtone();
            }
        });
        try {
            ringtone.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ringtone.start();
    }

}
