/*
 * Follows the voice call under Robolectric from the Calling card through the ringing screen to the
 * call screen, and checks how each screen stops its sound, timer and ads. Every MediaPlayer the
 * code creates is recorded in players in creation order, so lastPlayer can check which sound the
 * newest one plays and return its state. Helpers such as open, sound and assertContact are static,
 * so VideoCallTest uses them too. Ad checks count log lines through ActivityMainTest.logs, and
 * these counts add up over a test.
 */
package com.Torvinix.fakecalling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.Torvinix.fakecalling.Applications.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The voice call, from the Calling card to the end of the call. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCallTest {
    final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener; as an instance field it starts empty in each test.
     */
    final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** Robolectric reads no raw file: each sound is registered as one second long. */
    @Before
    public void registerSounds() {
        for (int id : new int[]{R.raw.ring, R.raw.voice_1}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound(id)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    static String sound(int id) {
        // Builds the android.resource URI of a raw sound, the same form under which its MediaInfo
        // is registered and against which each player's data source is compared.
        return "android.resource://com.Torvinix.fakecalling/" + id;
    }

    ShadowMediaPlayer lastPlayer(int id) {
        // Fails when the newest player does not play the expected sound, so a wrong or missing
        // player shows up here.
        ShadowMediaPlayer last = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(sound(id)), last.getDataSource());
        return last;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Runs create, start and resume with the given intent, then idles the main looper so that
        // posted work has run.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    static void assertContact(Activity screen, int image, int name, int number) {
        assertEquals(R.drawable.famous1,
                shadowOf(((ImageView) screen.findViewById(image)).getDrawable()).getCreatedFromResId());
        assertEquals(screen.getString(R.string.contact_1_name), ((TextView) screen.findViewById(name)).getText().toString());
        assertEquals(screen.getString(R.string.contact_1_number), ((TextView) screen.findViewById(number)).getText().toString());
    }

    static boolean timerRunning(Activity screen) {
        // True while the call timer has been started and not stopped, read from the Chronometer's
        // private mStarted field.
        return ReflectionHelpers.getField(screen.findViewById(R.id.second_cal), "mStarted");
    }

    @Test
    public void callFromTheMenuRingsThenAcceptOpensTheCall() {
        ActivityMain main = open(ActivityMain.class, new Intent(app, ActivityMain.class));
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.calling).performClick();

        ActivityWaitCall waiting = open(ActivityWaitCall.class, started());
        assertContact(waiting, R.id.img_hero_1, R.id.name_hero_1, R.id.num_hero_1);
        ShadowMediaPlayer ring = lastPlayer(R.raw.ring);
        assertEquals(ShadowMediaPlayer.State.STARTED, ring.getState());
        assertEquals(1, ((ViewGroup) waiting.findViewById(R.id.adView)).getChildCount());
        // 1100 ms passes the 1000 ms registered length: by then the first ring player has ended
        // and been released, and a newer ring player is playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer(R.raw.ring).getState());
        assertTrue(lastPlayer(R.raw.ring) != ring);
        assertEquals(ShadowMediaPlayer.State.END, ring.getState());

        waiting.findViewById(R.id.accept_call).performClick();
        // Accept ends the current ring player, not the first one.
        assertEquals(ShadowMediaPlayer.State.END, lastPlayer(R.raw.ring).getState());
        assertTrue(waiting.isFinishing());
        Intent accepted = started();
        // Contact 1 is position 0; the default of -1 makes a missing extra fail.
        assertEquals(0, accepted.getIntExtra(ActivityAcceptCall.contactPositionExtra, -1));

        ActivityAcceptCall call = open(ActivityAcceptCall.class, accepted);
        assertContact(call, R.id.img_hero, R.id.user_name, R.id.user_num);
        assertTrue(timerRunning(call));
        // The call screen starts the voice_1 sound on opening.
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer(R.raw.voice_1).getState());
    }

    @Test
    public void leavingARingingScreenPausesTheRingAndDestroyReleasesIt() {
        // Both ringing screens must pause the ring with the activity, restart it on resume and
        // release it on destroy.
        for (Class<? extends Activity> type : Arrays.asList(ActivityWaitCall.class, ActivityWaitVideo.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
            ShadowMediaPlayer ring = lastPlayer(R.raw.ring);
            controller.pause();
            assertEquals(ShadowMediaPlayer.State.PAUSED, ring.getState());
            controller.resume();
            assertEquals(ShadowMediaPlayer.State.STARTED, ring.getState());
            controller.pause().stop().destroy();
            assertEquals(ShadowMediaPlayer.State.END, ring.getState());
        }
    }

    @Test
    public void refuseStopsTheRingAndShowsTheInterstitial() {
        ActivityWaitCall waiting = open(ActivityWaitCall.class, new Intent(app, ActivityWaitCall.class));
        // Refusing a voice call shows the AdMob interstitial and starts nothing.
        waiting.findViewById(R.id.call_refus).performClick();
        assertEquals(ShadowMediaPlayer.State.END, lastPlayer(R.raw.ring).getState());
        assertEquals(1, ActivityMainTest.logs("AdMob", "interstitial shown"));
        assertNull(started());
        assertTrue(waiting.isFinishing());
    }

    /** The screen's Unity banner is in place, and the button destroys it and shows Unity's interstitial. */
    void assertUnityAds(Activity screen, int button, int interstitials) {
        ViewGroup banner = screen.findViewById(R.id.unity_ads_viewsteps);
        // The banner container holds one child before the click and none after.
        assertEquals(1, banner.getChildCount());
        screen.findViewById(button).performClick();
        assertEquals(0, banner.getChildCount());
        // interstitials is the expected running total, since the log is not cleared between
        // screens.
        assertEquals(interstitials, ActivityMainTest.logs("UnityAds", "show " + app.unityInterstitialId));
        // No AdMob interstitial may appear while Unity is the provider.
        assertEquals(0, ActivityMainTest.logs("AdMob", "interstitial shown"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unityProviderGivesTheBannerAndInterstitialOfUnity() {
        app.adProvider = app.unityKey;
        // The main menu is opened first, then each screen in turn, so the Unity interstitial count
        // goes 1, 2, 3.
        open(ActivityMain.class, new Intent(app, ActivityMain.class));
        ActivityWaitCall waiting = open(ActivityWaitCall.class, new Intent(app, ActivityWaitCall.class));
        // With Unity as the provider, the AdMob banner container stays empty.
        assertEquals(0, ((ViewGroup) waiting.findViewById(R.id.adView)).getChildCount());
        assertUnityAds(waiting, R.id.call_refus, 1);
        assertUnityAds(open(ActivityAcceptCall.class, new Intent(app, ActivityAcceptCall.class)), R.id.finish_call, 2);
        assertUnityAds(open(ActivityAcceptVideo.class, new Intent(app, ActivityAcceptVideo.class)), R.id.rela_finish, 3);
    }

    @Test
    public void finishAddCallAndBackStopTheCall() {
        ActivityAcceptCall call = open(ActivityAcceptCall.class, new Intent(app, ActivityAcceptCall.class));
        // Finish stops the voice and the timer and shows the AdMob interstitial.
        call.findViewById(R.id.finish_call).performClick();
        assertEquals(ShadowMediaPlayer.State.END, lastPlayer(R.raw.voice_1).getState());
        assertFalse(timerRunning(call));
        assertEquals(1, ActivityMainTest.logs("AdMob", "interstitial shown"));
        assertTrue(call.isFinishing());

        call = open(ActivityAcceptCall.class, new Intent(app, ActivityAcceptCall.class));
        // Add call returns to the main menu and also ends the voice and the timer.
        call.findViewById(R.id.add_call).performClick();
        assertEquals(ActivityMain.class.getName(), started().getComponent().getClassName());
        assertEquals(ShadowMediaPlayer.State.END, lastPlayer(R.raw.voice_1).getState());
        assertFalse(timerRunning(call));
        assertTrue(call.isFinishing());

        call = open(ActivityAcceptCall.class, new Intent(app, ActivityAcceptCall.class));
        // Back ends the voice too.
        call.onBackPressed();
        assertEquals(ShadowMediaPlayer.State.END, lastPlayer(R.raw.voice_1).getState());
        assertTrue(call.isFinishing());
    }

    @Test
    public void shareFromTheCallSendsTheStoreLinkOrToasts() {
        ActivityAcceptCall call = open(ActivityAcceptCall.class, new Intent(app, ActivityAcceptCall.class));
        call.findViewById(R.id.send_app).performClick();
        assertNull(started());
        // Without a text handler nothing starts, and the call screen shows its own toast message.
        assertEquals("There is no app available for this task", ShadowToast.getTextOfLatestToast());

        ActivityMainTest.addHandler(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        call.findViewById(R.id.send_app).performClick();
        Intent share = started();
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.Torvinix.fakecalling"));
    }
}
