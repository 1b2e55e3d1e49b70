/*
 * Runs the splash activity with real sleeps and checks that it starts the main menu and finishes.
 */
package com.Torvinix.fakecalling;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The app's start: the launcher activity runs its splash out and opens the main menu. */
@RunWith(RobolectricTestRunner.class)
public class AcitvitySplashTest {
    @Test
    public void splashOpensMainMenuAndCloses() throws Exception {
        AcitvitySplash splash = Robolectric.setupActivity(AcitvitySplash.class);
        ShadowActivity shadow = shadowOf(splash);
        // Polls at most 100 times at 100 ms, ten seconds in all, and stops as soon as the splash
        // is finishing, so a slow or stuck splash fails the assertions instead of hanging.
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            Thread.sleep(100);
        }
        Intent started = shadow.getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), started.getComponent().getClassName());
        assertEquals(true, splash.isFinishing());
    }
}
