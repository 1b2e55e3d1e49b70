// Stand-in for the Unity Ads 3.x SDK, which no registry here serves. Its banner is a plain labelled
// view of the activity that loads it, kept until destroy(), so that a reload hands the listener the
// same view.
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

public final class UnityBanners {
    private static IUnityBannerListener listener;
    private static TextView banner;

    public static void setBannerListener(IUnityBannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void loadBanner(Activity activity, String placementId) {
        if (banner == null || banner.getContext() != activity) {
            destroy();
            banner = new TextView(activity);
            banner.setText("Unity banner " + placementId);
            banner.setBackgroundColor(Color.WHITE);
        }
        Log.i("UnityBanners", "load " + placementId);
        if (listener != null) {
            listener.onUnityBannerLoaded(placementId, banner);
        }
    }

    public static void destroy() {
        if (banner != null && banner.getParent() != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        banner = null;
        Log.i("UnityBanners", "destroy");
    }
}
