/*
 * Main menu screen: five cards open the fake incoming-call screen, the video wait screen, a share
 * sheet, the store listing and a more-apps page, while ads are set up according to the provider
 * string held by the application object. onCreate asks for the camera permission, loads ads, binds
 * the cards and builds two reward dialogs. onResume reloads the Unity banner when the SDK is
 * already initialized and then runs checkConsent, whose callback may call loadAds again or show
 * the consent dialog. With the "unity" provider, initUnityAds registers an AdsReadyListener that
 * loads the banner once an ad is ready, and a MainBannerListener that moves each loaded banner
 * view into the unity_ads_viewsteps container. The share, more-apps and privacy-policy links go
 * through isIntentResolvable first, so a missing handler shows a toast instead of a failed launch.
 */
package com.Torvinix.fakecalling;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.Torvinix.fakecalling.Applications.MyApplication;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;

import java.util.List;

public class ActivityMain extends AppCompatActivity {
    ScrollView scrollMenu;
    CardView callCard;
    CardView videoCard;
    CardView moreCard;
    CardView rateCard;
    CardView shareCard;
    AlertDialog consentDialog;
    /**
     * Field initializers run while the activity is being constructed, so this holds the activity
     * itself, not the application context.
     */
    Context context = this;
    /**
     * Application object holding the ad provider name and ad ids; assigned in onCreate before any
     * click handler or consent callback reads it.
     */
    MyApplication app;
    /**
     * Set only by initUnityAds, that is, only on the "unity" path; onResume passes it to
     * UnityBanners whenever the Unity SDK reports itself initialized.
     */
    MainBannerListener bannerListener;
    private AlertDialog videoRewardDialog;
    private AlertDialog chatRewardDialog;
    private FrameLayout adFrame;

    int counter = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        scrollMenu = (ScrollView) findViewById(R.id.scroll_menu);
        //check permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Request code 100 is the value onRequestPermissionsResult checks before it shows
                // its granted or denied toast.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
            }
        }

        app = (MyApplication) getApplicationContext();

        // Load ADS

        loadAds();
        adFrame = (FrameLayout) findViewById(R.id.frame_ad);
        callCard = (CardView) findViewById(R.id.calling);
        videoCard = (CardView) findViewById(R.id.video);
        moreCard = (CardView) findViewById(R.id.more);
        rateCard = (CardView) findViewById(R.id.rateus);
        shareCard = (CardView) findViewById(R.id.shareit);

        // Build the reward dialogs

        buildVideoRewardDialog();
        buildChatRewardDialog();

        // With the "unity" provider the banner is torn down and an interstitial shown before the
        // call screen opens; any other provider goes straight to it. No extra is put, so
        // ActivityWaitCall falls back to contact position 0.
        callCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.adProvider.equals("unity")) {
                    UnityBanners.destroy();
                    showUnityAd(app.unityInterstitialId);
                }
                Intent callIntent = new Intent(getApplicationContext(), ActivityWaitCall.class);
                startActivity(callIntent);
            }
        });

        videoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Providers in this list open the video screen at once; any other value needs an
                // active mobile or Wi-Fi connection first. Inside, only the "unity" literal
                // triggers the banner teardown and interstitial.
                if (app.adProvider.equals(app.admobKey) || app.adProvider.equals(app.unityKey)
                        || app.adProvider.equals("Applovin") || app.adProvider.equals("Adcolony")
                        || app.adProvider.equals("Vungle") || app.adProvider.equals("Mopub")
                        || app.adProvider.equals("facebook")) {
                    if (app.adProvider.equals("unity")) {
                        UnityBanners.destroy();
                        showUnityAd(app.unityInterstitialId);
                    }
                    Intent videoIntent = new Intent(getApplicationContext(), ActivityWaitVideo.class);
                    startActivity(videoIntent);
                } else {

                    // Mobile and Wi-Fi are checked separately; either being CONNECTED is enough,
                    // and a null NetworkInfo for a type counts as not connected.
                    ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                            (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {
                        Intent videoIntent = new Intent(getApplicationContext(), ActivityWaitVideo.class);
                        startActivity(videoIntent);
                    }

                    else
                        Toast.makeText(ActivityMain.this, "Active Your Internet Please !!!", Toast.LENGTH_SHORT).show();

                }
            }
        });

        shareCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent();
                // With package com.Torvinix.fakecalling, the text ends in
                // "...details?id=com.Torvinix.fakecalling".
                String shareMessage = getString(R.string.share_text)
                        + " *** DOWNLOAD!!! from Here ==> https://play.google.com/store/apps/details?id="
                        + getPackageName();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                shareIntent.setType("text/plain");
                // startActivity would throw ActivityNotFoundException if no activity accepts a
                // text/plain send, so the check turns that case into a toast.
                if (isIntentResolvable(shareIntent))
                    startActivity(shareIntent);
                else
                    Toast.makeText(ActivityMain.this, "There is no app availalbe for this task",
                            Toast.LENGTH_SHORT).show();

            }
        });
        rateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the market: scheme first; when no app handles it, the
                // ActivityNotFoundException falls back to the web store page for the same package
                // id.
                try {
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
        moreCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is a plain concatenation of the two AppConfig values, with no separator
                // added between them.
                Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.moreAppsUrlPrefix + AppConfig.moreAppsDeveloperId));
                if (isIntentResolvable(moreAppsIntent))
                    startActivity(moreAppsIntent);
                else
                    Toast.makeText(getApplicationContext(), AppConfig.noAppFoundMessage, Toast.LENGTH_SHORT).show();
            }
        });


    }


    /**
     * Inflates the shared reward layout into a cancellable dialog whose window background is
     * transparent, so only the layout's own background shows, then fills in the chat title,
     * subtitle and icon. Both the watch button and the no link only dismiss the dialog.
     */
    private void buildChatRewardDialog() {
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(this);
        View alert_view = getLayoutInflater().inflate(R.layout.dialogue_reward, null);
        alert_builder.setView(alert_view);
        alert_builder.setCancelable(true);
        chatRewardDialog = alert_builder.create();
        chatRewardDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //InitializeViews
        Button watchVideo = (Button) alert_view.findViewById(R.id.watchVideo);
        TextView no = (TextView) alert_view.findViewById(R.id.no);
        TextView title = (TextView) alert_view.findViewById(R.id.locked_title);
        TextView subTitle = (TextView) alert_view.findViewById(R.id.locked_subTitle);
        ImageView icon = (ImageView) alert_view.findViewById(R.id.locked_icon);
//Set Views text
        title.setText(getString(R.string.watch_vid_chat_title));
        subTitle.setText(getString(R.string.watch_vid_chat_subTitle));
        icon.setImageResource(R.drawable.ic_chat);
// Handle Views
        watchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                chatRewardDialog.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chatRewardDialog.dismiss();
            }
        });
    }

    /**
     * Same construction as buildChatRewardDialog but with the video texts and icon; each dialog
     * inflates its own view, so the two sets of listeners never share widgets.
     */
    private void buildVideoRewardDialog() {
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(this);
        View alert_view = getLayoutInflater().inflate(R.layout.dialogue_reward, null);
        alert_builder.setView(alert_view);
        alert_builder.setCancelable(true);
        videoRewardDialog = alert_builder.create();
        videoRewardDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //InitializeViews
        Button watchVideo = (Button) alert_view.findViewById(R.id.watchVideo);
        TextView no = (TextView) alert_view.findViewById(R.id.no);
        TextView title = (TextView) alert_view.findViewById(R.id.locked_title);
        TextView subTitle = (TextView) alert_view.findViewById(R.id.locked_subTitle);
        ImageView icon = (ImageView) alert_view.findViewById(R.id.locked_icon);
        //Set Views text
        title.setText(getString(R.string.watch_vid_video_title));
        subTitle.setText(getString(R.string.watch_vid_video_subTitle));
        icon.setImageResource(R.drawable.ic_video);
        // Handle Views
        watchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                videoRewardDialog.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoRewardDialog.dismiss();
            }
        });
    }

    /**
     * Picks the ad path from app.adProvider: "unity" initializes the Unity SDK and its listeners,
     * while any other value hands the adView container to the application's showBanner.
     * checkConsent and the consent yes button call this too, so it can run several times during
     * one activity.
     */
    private void loadAds() {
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


    /**
     * Asks the consent SDK for the status of this publisher id and acts in the callback:
     * PERSONALIZED stores that status and reloads ads, NON_PERSONALIZED does nothing, and UNKNOWN
     * either shows the consent dialog or loads ads. A failed update is ignored, so whatever
     * loadAds set up in onCreate stays in place. onResume calls this on every resume.
     */
    private void checkConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = new String[]{app.admobPublisherId};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                switch (consentStatus) {
                    case PERSONALIZED:
                        // Personalized ads consent status.
                        ConsentInformation.getInstance(getApplicationContext()).setConsentStatus(ConsentStatus.PERSONALIZED);
                        loadAds();
                        break;
                    case NON_PERSONALIZED:
                        // Non-personalized ads consent status.
                        //no Load Non-Personalized Ads
                        break;
                    case UNKNOWN:
                        // Unknown consent status.
                        // Check If User Is From Europe
                        if (ConsentInformation.getInstance(getBaseContext()).e()) {
                            // user is from Europe
                            // Display Custom Pop Up, unless it is still showing from before
                            if (consentDialog == null || !consentDialog.isShowing()) showConsentDialog();
                        } else {
                            // user is NOT from Europe
                            // Load Ads as normal
                            loadAds();
                        }
                        break;
                }


            }

            @Override
            public void onFailedToUpdateConsentInfo(String error) {

                // User's consent status failed to update.
            }
        });
    }

    /**
     * Each call replaces consentDialog; checkConsent calls it only while no consent dialog is
     * showing, so the yes handler closes the one on screen.
     */
    public void showConsentDialog() {
        // Not cancelable, so back and outside taps cannot close it; only the yes button dismisses
        // it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        View alert_view = getLayoutInflater().inflate(R.layout.consent_gdpr, null);
        alertDialogBuilder.setView(alert_view)
                .setCancelable(false);
        consentDialog = alertDialogBuilder.create();
        // The dialog is shown before the listeners are attached, which works because they go onto
        // the inflated view the dialog already holds.
        consentDialog.show();
        Button yesBut = (Button) alert_view.findViewById(R.id.button_yes);
        yesBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, then the status is stored as PERSONALIZED and ads
                // are loaded.
                consentDialog.cancel();
                ConsentInformation.getInstance(getApplicationContext()).setConsentStatus(ConsentStatus.PERSONALIZED);
                loadAds();
            }
        });

        TextView consent = (TextView) alert_view.findViewById(R.id.consent);
        consent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open Privacy Policy Link
                Intent policyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy)));
                if (isIntentResolvable(policyIntent))
                    startActivity(policyIntent);
                else
                    Toast.makeText(getApplicationContext(), "There is no app availalbe for this task", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * True when at least one activity matches with MATCH_DEFAULT_ONLY, that is, one declaring the
     * default category, which an implicit startActivity requires.
     */
    public boolean isIntentResolvable(Intent intent) {
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfoList.size() > 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 from onCreate is handled, and only the first result is read
        // because a single permission was requested.
        if (requestCode == 100) {
            // grantResults is empty when the request was interrupted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "Opps..Permission Denied", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen by itself. The activity finishes
        // only after Rate Us; the dialog has no other button, and tapping outside it just
        // dismisses it.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("If You Like This App, Please Rate Your Hero Now !!!");
        alert.setPositiveButton("Rate Us", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                dialog.dismiss();
                // Runs after the store intent starts, so the menu is gone when the user comes back
                // from the store.
                finish();

            }
        });
        alert.create();
        alert.show();
    }

    @Override
    public void onResume() {
        // Also runs right after onCreate on first launch; the banner is reloaded only if the Unity
        // SDK is already initialized.
        super.onResume();
        if (UnityAds.isInitialized()) {
            // UnityBanners keeps one listener, and ActivityWaitCall installs its own, so this one
            // is set again before loading; otherwise banners loaded here would be placed through
            // that screen's listener.
            UnityBanners.setBannerListener(bannerListener);
            UnityBanners.loadBanner(this, app.unityBannerId);
        }

        // Runs on every resume, so the consent status is requested again each time the menu comes
        // back to the foreground.
        checkConsent();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Keeps the banner placement id it was constructed with; initUnityAds creates one each time it
     * runs.
     */
    private class AdsReadyListener implements IUnityAdsListener {
        String placementId;

        public AdsReadyListener(String placementId) {
            this.placementId = placementId;

        }

        @Override
        public void onUnityAdsReady(String placementId) {
            // The no-argument isReady checks the default placement, not the placementId the
            // callback names.
            if (UnityAds.isReady()) {
                // Loads the banner placement given at construction, not the ready one
                UnityBanners.loadBanner(ActivityMain.this, this.placementId);
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
        }
    }

    private class MainBannerListener implements IUnityBannerListener {
        /**
         * Removing the view first keeps addView from throwing IllegalStateException when the same
         * banner view is already a child of this container after a reload.
         */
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
     * The ad listener is added before initialize so the ready callback that loads the banner
     * reaches it; no banner is loaded here directly. Any exception from these SDK calls is
     * swallowed, and bannerListener stays unset if the failure comes before it is created.
     */
    public void initUnityAds(String gameId, Boolean testMode, String placementId) {
        try {
            UnityAds.addListener(new AdsReadyListener(placementId));
            UnityAds.initialize(this, gameId, testMode);

            bannerListener = new MainBannerListener();
            UnityBanners.setBannerListener(bannerListener);

        } catch (Exception ex) {
        }
    }

    /**
     * Callers destroy the banner before calling this.
     */
    public void showUnityAd(String placementId) {
        UnityAds.show(this, placementId);
    }

}
