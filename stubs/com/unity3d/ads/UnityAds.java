// Stand-in for the Unity Ads 3.x SDK, which no registry here serves. It shows no ad: it keeps the
// SDK's state, logs each ad it would show and tells the added listeners what the SDK would.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class UnityAds {
    public enum FinishState { COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED }

    private static final List<IUnityAdsListener> listeners = new ArrayList<>();
    private static boolean initialized;

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    /** Ready is told later on the main thread, as the SDK does once its ads are loaded. */
    public static void initialize(Activity activity, final String gameId, boolean testMode) {
        Log.i("UnityAds", "initialize " + gameId + (testMode ? " (test mode)" : ""));
        initialized = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (IUnityAdsListener listener : new ArrayList<>(listeners)) {
                    listener.onUnityAdsReady(gameId);
                }
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * True as soon as initialize runs, unlike the SDK's, which stays false until an ad is loaded.
     */
    public static boolean isReady() {
        return initialized;
    }

    public static void show(Activity activity, String placementId) {
        for (IUnityAdsListener listener : new ArrayList<>(listeners)) {
            if (!initialized) {
                listener.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, "show before initialize");
                continue;
            }
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        }
        Log.i("UnityAds", (initialized ? "show " : "not initialized, no ad for ") + placementId);
    }
}
