/*
 * Follows the video call under Robolectric. The Video card opens the ringing screen, Accept opens
 * the call screen, and the call screen plays one of three looping videos over a front camera that
 * it opens and releases with the lifecycle. It borrows open, sound and assertContact from
 * VoiceCallTest and reads the package-visible ringtone and camera fields directly. A front camera
 * is registered only where a test needs one, since without it the call screen's camera stays null.
 */
package com.Torvinix.fakecalling;

import static com.Torvinix.fakecalling.VoiceCallTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.Torvinix.fakecalling.Applications.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The video call, from the Video card to the end of the call. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Before
    public void registerRing() {
        // Registers the ring as a 1000 ms sound with no preparation delay before each test, as
        // VoiceCallTest does for its own sounds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VoiceCallTest.sound(R.raw.ring)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    static void addFrontCamera() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 faces front; with no camera registered, the call screen's camera field stays
        // null.
        ShadowCamera.addCameraInfo(0, front);
    }

    Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void videoCardRingsThenAcceptOpensTheVideoCall() {
        addFrontCamera();
        ActivityMain main = open(ActivityMain.class, new Intent(app, ActivityMain.class));
        // Clears what the menu started while opening, so started() returns the ringing screen.
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.video).performClick();

        ActivityWaitVideo waiting = open(ActivityWaitVideo.class, started());
        VoiceCallTest.assertContact(waiting, R.id.img_hero_1, R.id.name_hero_1, R.id.num_hero_1);
        MediaPlayer ring = waiting.ringtone;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(ring).getState());
        assertTrue(ring.isLooping());
        waiting.findViewById(R.id.accept_call).performClick();
        // END means Accept stopped and released the ring, not merely paused it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring).getState());
        assertTrue(waiting.isFinishing());

        ActivityAcceptVideo call = open(ActivityAcceptVideo.class, started());
        // Each raw video is addressed as this prefix followed by its resource id; the screen picks
        // one at random, so any of the three passes.
        String pkg = "android.resource://com.Torvinix.fakecalling/";
        Set<String> videos = new HashSet<>(Arrays.asList(pkg + R.raw.hero_video, pkg + R.raw.hero_video2, pkg + R.raw.hero_video3));
        ShadowVideoView video = shadowOf((VideoView) call.findViewById(R.id.video_play));
        assertTrue(videos.contains(video.getVideoURIString()));
        MediaPlayer player = new MediaPlayer();
        // Firing the prepared listener by hand with a fresh player shows that the screen makes the
        // video loop.
        video.getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());
        assertNotNull(call.camera);
    }

    @Test
    public void refuseStopsTheRingAndCloses() {
        ActivityWaitVideo waiting = open(ActivityWaitVideo.class, new Intent(app, ActivityWaitVideo.class));
        MediaPlayer ring = waiting.ringtone;
        waiting.findViewById(R.id.call_refus).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring).getState());
        assertNull(started());
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void frontCameraIsReleasedOnPauseAndReopenedOnResume() {
        ActivityAcceptVideo call = open(ActivityAcceptVideo.class, new Intent(app, ActivityAcceptVideo.class));
        // No camera is registered yet, so none is opened.
        assertNull(call.camera);

        addFrontCamera();
        ActivityController<ActivityAcceptVideo> controller = Robolectric.buildActivity(ActivityAcceptVideo.class).setup();
        call = controller.get();
        Camera camera = call.camera;
        // Pause releases the camera and clears the field; resume opens a new one.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(call.camera);
        controller.resume();
        assertNotNull(call.camera);
    }

    @Test
    public void randomVideoIndexStaysWithinItsBounds() {
        Set<Integer> seen = new HashSet<>();
        // 300 draws from 0 to 2 must include both bounds; the chance of missing any one value is
        // near 3·(2/3)^300, far too small to matter.
        for (int i = 0; i < 300; i++) {
            seen.add(ActivityAcceptVideo.randomBetween(0, 2));
        }
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2)), seen);
        // Equal bounds give that bound.
        assertEquals(5, ActivityAcceptVideo.randomBetween(5, 5));
    }

    @Test
    public void finishAnimatesToastsShowsTheInterstitialAndBackPausesTheVideo() {
        ActivityAcceptVideo call = open(ActivityAcceptVideo.class, new Intent(app, ActivityAcceptVideo.class));
        View finish = call.findViewById(R.id.rela_finish);
        finish.performClick();
        // The button scales to 0.9 right away and returns to 1 within 80 ms of looper time.
        assertEquals(0.9f, finish.getScaleX(), 0f);
        assertEquals("Call video finish", ShadowToast.getTextOfLatestToast());
        // With the default AdMob provider, finishing shows the app's interstitial once.
        assertEquals(1, ActivityMainTest.logs("AdMob", "interstitial shown"));
        assertTrue(call.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
        assertEquals(1f, finish.getScaleX(), 0f);

        call = open(ActivityAcceptVideo.class, new Intent(app, ActivityAcceptVideo.class));
        ShadowVideoView video = shadowOf((VideoView) call.findViewById(R.id.video_play));
        // Back pauses the video before the screen finishes.
        call.onBackPressed();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertTrue(call.isFinishing());
    }
}
