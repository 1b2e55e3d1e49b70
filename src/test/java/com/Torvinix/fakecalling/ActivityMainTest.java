/*
 * Drives the main menu under Robolectric. It opens the screen through start() and fakes outside
 * apps with addHandler, the network country with setCountry and the network through the
 * connectivity shadow. It then clicks cards and checks the next started activity or the latest
 * toast. Ad requests are counted by log lines under the AdMob, UnityBanners and UnityAds tags, and
 * those counts grow across every start() within a test. Robolectric makes a fresh application for
 * each test, so changing adProvider in one test does not reach the next.
 */
package com.Torvinix.fakecalling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.Torvinix.fakecalling.Applications.MyApplication;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The main menu: its cards, the camera permission, the consent dialog and the ads. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * The store path the share, rate and back tests expect at the end of each link.
     */
    final String store = "details?id=com.Torvinix.fakecalling";

    /** Lets an outside app take this intent. */
    static void addHandler(Intent intent) {
        // Without a registered ResolveInfo the package manager resolves no activity for the
        // intent, and the screens fall back to a toast; the handler names a package outside the
        // app.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Handler";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    static void setCountry(String iso) {
        // Sets the network country as an ISO code; the consent tests use de to get the dialog and
        // us to skip it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkCountryIso(iso);
    }

    ActivityController<ActivityMain> controller;

    ActivityMain start() {
        // setup() runs create, start and resume; idling the main looper then runs the work those
        // steps posted.
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops anything started during setup, so started() returns only what later clicks launch.
        shadowOf(app).clearNextStartedActivities();
        return controller.get();
    }

    Intent started() {
        // Pops the oldest started intent not yet read, or returns null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Counts entries under tag whose message begins with start; the log keeps everything written
     * during the test, so counts only grow.
     */
    static int logs(String tag, String start) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) count++;
        }
        return count;
    }

    @Test
    public void startShowsCardsAdsConsentAndAsksForCamera() {
        ActivityMain main = start();
        for (int id : new int[]{R.id.calling, R.id.video, R.id.more, R.id.rateus, R.id.shareit}) {
            assertTrue(main.findViewById(id).isShown());
        }
        // One child means a banner was added to the AdMob container.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.adView)).getChildCount());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The camera permission is requested with request code 100, which the result calls below
        // reuse.
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // A grant result of 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, and each is
        // answered with its own toast.
        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals("Opps..Permission Denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewardDialogsAreBuiltWithTheirTextsAndIcons() throws Exception {
        ActivityMain main = start();
        // Each row holds a private field name, the expected title and subtitle, and the icon id as
        // a string, so the whole table fits one array type.
        String[][] expected = {{"videoRewardDialog", main.getString(R.string.watch_vid_video_title),
                main.getString(R.string.watch_vid_video_subTitle), "" + R.drawable.ic_video},
                {"chatRewardDialog", main.getString(R.string.watch_vid_chat_title),
                        main.getString(R.string.watch_vid_chat_subTitle), "" + R.drawable.ic_chat}};
        for (String[] row : expected) {
            // The dialogs are private fields read by reflection; they exist after start but are
            // not shown.
            java.lang.reflect.Field field = ActivityMain.class.getDeclaredField(row[0]);
            field.setAccessible(true);
            Dialog dialog = (Dialog) field.get(main);
            assertFalse(dialog.isShowing());
            dialog.show();
            assertEquals(row[1], ((TextView) dialog.findViewById(R.id.locked_title)).getText().toString());
            assertEquals(row[2], ((TextView) dialog.findViewById(R.id.locked_subTitle)).getText().toString());
            assertEquals(Integer.parseInt(row[3]), shadowOf(((android.widget.ImageView)
                    dialog.findViewById(R.id.locked_icon)).getDrawable()).getCreatedFromResId());
            dialog.findViewById(R.id.no).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void shareCardSendsTheStoreLinkOrToasts() {
        ActivityMain main = start();
        main.findViewById(R.id.shareit).performClick();
        // No handler is registered yet, so nothing starts and the screen toasts instead.
        assertNull(started());
        assertEquals("There is no app availalbe for this task", ShadowToast.getTextOfLatestToast());

        addHandler(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        main.findViewById(R.id.shareit).performClick();
        String text = started().getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the share_text string followed by the store link.
        assertTrue(text.startsWith(main.getString(R.string.share_text)));
        assertTrue(text.endsWith(store));
    }

    @Test
    public void rateCardOpensTheStoreOrItsWebPage() {
        ActivityMain main = start();
        // With checkActivities on, starting an intent that no activity resolves throws, as on a
        // device. Only the web page has a handler here, so the market link fails and the card
        // opens the http page.
        shadowOf(app).checkActivities(true);
        addHandler(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + store)));
        main.findViewById(R.id.rateus).performClick();
        assertEquals("http://play.google.com/store/apps/" + store, started().getDataString());

        // Once market links resolve too, the card prefers them over the web page.
        addHandler(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + store)));
        main.findViewById(R.id.rateus).performClick();
        assertEquals("market://" + store, started().getDataString());
    }

    @Test
    public void moreAppsCardOpensTheDeveloperPageOrToasts() {
        ActivityMain main = start();
        main.findViewById(R.id.more).performClick();
        assertNull(started());
        assertEquals(AppConfig.noAppFoundMessage, ShadowToast.getTextOfLatestToast());

        // The card's target is the two AppConfig parts joined, the developer page.
        Uri page = Uri.parse(AppConfig.moreAppsUrlPrefix + AppConfig.moreAppsDeveloperId);
        addHandler(new Intent(Intent.ACTION_VIEW, page));
        main.findViewById(R.id.more).performClick();
        assertEquals(page, started().getData());
    }

    @Test
    public void backAsksForARatingThenOpensTheStoreAndCloses() {
        ActivityMain main = start();
        // Back only asks: the rating dialog appears and the activity keeps running until its
        // positive button is pressed.
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(main.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs anything the click posted before the started intent and the finishing state
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://" + store, started().getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void consentFromTheEeaIsAskedAndYesStoresPersonalized() {
        // de is an EEA country, so while consent is still unknown the dialog is shown.
        setCountry("de");
        ActivityMain main = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The consent view opens the privacy policy page: a toast without a handler, then the page
        // once one is registered.
        dialog.findViewById(R.id.consent).performClick();
        assertEquals("There is no app availalbe for this task", ShadowToast.getTextOfLatestToast());
        Uri policy = Uri.parse(main.getString(R.string.privacy_policy));
        addHandler(new Intent(Intent.ACTION_VIEW, policy));
        dialog.findViewById(R.id.consent).performClick();
        assertEquals(policy, started().getData());
        // A pause and resume while the dialog is up must not show a second one.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        int banners = logs("AdMob", "banner");
        // Yes closes the dialog and loads one banner at once.
        dialog.findViewById(R.id.button_yes).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(banners + 1, logs("AdMob", "banner"));
        // After consent, resume loads a further banner but shows no further dialog.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(banners + 2, logs("AdMob", "banner"));
    }

    @Test
    public void consentStatusDecidesBetweenDialogAndAds() {
        // The consent status is set before start(), so the screen reads it on creation.
        ConsentInformation consent = ConsentInformation.getInstance(app);
        consent.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        start();
        // A known status shows no dialog and goes straight to the banner.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(1, logs("AdMob", "banner"));

        consent.setConsentStatus(ConsentStatus.PERSONALIZED);
        start();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // Counts are cumulative across starts in this test: 1 after the first, 3 after the second,
        // 5 after the third.
        assertEquals(3, logs("AdMob", "banner"));

        consent.setConsentStatus(ConsentStatus.UNKNOWN);
        // An unknown status from a country outside the EEA also skips the dialog.
        setCountry("us");
        start();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(5, logs("AdMob", "banner"));
    }

    @Test
    public void unityBannerLandsOnceReadyAndAgainOnResume() {
        // Switching to Unity puts the banner in the Unity container and leaves the AdMob one
        // empty.
        app.adProvider = app.unityKey;
        ActivityMain main = start();
        ViewGroup unity = main.findViewById(R.id.unity_ads_viewsteps);
        assertEquals(1, unity.getChildCount());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.adView)).getChildCount());
        int loads = logs("UnityBanners", "load");
        // Each resume loads the Unity banner again, yet the container still holds one child.
        controller.pause().resume();
        assertEquals(loads + 1, logs("UnityBanners", "load"));
        assertEquals(1, unity.getChildCount());
    }

    @Test
    public void callCardOpensTheCallAfterTheUnityAd() {
        app.adProvider = app.unityKey;
        ActivityMain main = start();
        // The call card removes the Unity banner, shows the Unity interstitial once and then
        // starts the ringing screen.
        main.findViewById(R.id.calling).performClick();
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.unity_ads_viewsteps)).getChildCount());
        assertEquals(1, logs("UnityAds", "show " + app.unityInterstitialId));
        assertEquals(ActivityWaitCall.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void videoCardOpensTheVideoCallForListedProvidersOrWithANetwork() {
        app.adProvider = app.unityKey;
        ActivityMain main = start();
        main.findViewById(R.id.video).performClick();
        assertEquals(1, logs("UnityAds", "show " + app.unityInterstitialId));
        assertEquals(ActivityWaitVideo.class.getName(), started().getComponent().getClassName());

        // A provider matching neither key makes the card check the network. With Wi-Fi absent and
        // mobile only connecting, nothing starts and a toast asks for internet; once Wi-Fi is
        // connected, the video call opens.
        app.adProvider = "other";
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTING));
        main.findViewById(R.id.video).performClick();
        assertNull(started());
        assertEquals("Active Your Internet Please !!!", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        main.findViewById(R.id.video).performClick();
        assertEquals(ActivityWaitVideo.class.getName(), started().getComponent().getClassName());
    }
}
