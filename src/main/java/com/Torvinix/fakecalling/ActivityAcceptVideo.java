/*
 * A video-call screen that loops one of three bundled videos at random. It shows the front camera
 * preview in a SurfaceView through the legacy Camera API. setupCamera opens the camera in onCreate
 * and onResume. The SurfaceHolder callbacks configure and start the preview, and onPause stops and
 * releases the camera. The finish button runs a short press animation, shows a toast, triggers an
 * interstitial for the configured ad provider, and closes the screen.
 */
package com.Torvinix.fakecalling;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.Torvinix.fakecalling.Applications.MyApplication;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;

import java.io.IOException;
import java.util.Random;

public class ActivityAcceptVideo extends Activity implements SurfaceHolder.Callback {
    RelativeLayout finishLayout;
    SurfaceView cameraPreview;

    int cameraCount;
    /**
     * Null whenever no camera is held. onPause sets it back to null so that openFrontCamera in
     * onResume opens it again.
     */
    Camera camera;
    MyApplication app;
    VideoView videoView;
    VideoBannerListener bannerListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accept_video);

        setupAds();

        finishLayout = (RelativeLayout) findViewById(R.id.rela_finish);
        videoView = (VideoView) findViewById(R.id.video_play);

        setupCamera();
        playRandomVideo();

        finishLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setAnimation(finishLayout);
                Toast.makeText(getApplicationContext(),
                        "Call video finish", Toast.LENGTH_SHORT).show();

                if (app.adProvider.equals("unity")) {
                    UnityBanners.destroy();
                    showAd(app.unityInterstitialId);
                } else {
                    showInterstitialAd();
                }

                finish();
            }
        });
    }

    private void setupAds() {
        // app is set here first, because every later ad and click path reads it.
        app = (MyApplication) getApplicationContext();

        if (app.adProvider.equals("unity")) {
            // On the Unity path, this only creates the listener. The banner itself loads in
            // onResume, once UnityAds is initialized.
            setupBanner(app.unityPlacementId, app.unityTestEnabled, app.unityBannerId);

        } else {
            RelativeLayout adView = (RelativeLayout) findViewById(R.id.adView);
            app.showBanner(adView);
        }
    }

    public void showInterstitialAd() {
        app = (MyApplication) getApplicationContext();
        app.showInterstitial();
    }

    public void setupCamera() {
        cameraPreview = (SurfaceView) findViewById(R.id.surfaceCam);
        cameraPreview.getHolder().addCallback(this);

        // Push buffers were required for camera preview on older platforms. Newer ones set this
        // type automatically.
        cameraPreview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        openFrontCamera();
    }

    public void openFrontCamera() {
        int cameraId;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        // Opens the first front-facing camera that opens, unless one is open already. If none
        // exists or opening throws, camera keeps its previous value, which is null on first start.
        for (cameraId = 0; cameraId < cameraCount && camera == null; cameraId++) {
            Camera.getCameraInfo(cameraId, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    camera = Camera.open(cameraId);
                } catch (RuntimeException e) {
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Going back destroys Unity banners and pauses playback.
        if (app.adProvider.equals("unity")) {
            UnityBanners.destroy();
        }

        finish();
        videoView.pause();
        videoView = null;
    }

    @Override
    protected void onResume() {
        // Reopens the camera that onPause released. On the first start, onCreate has already
        // opened it, so the loop in openFrontCamera skips.
        setupCamera();

        if (UnityAds.isInitialized()) {
            UnityBanners.setBannerListener(bannerListener);
            UnityBanners.loadBanner(this, app.unityBannerId);
        }

        // Resumes the VideoView that playRandomVideo started.
        videoView.resume();
        super.onResume();
    }

    public void playRandomVideo() {
        // Both bounds are inclusive, so the result is 0, 1 or 2, one index for each of the three
        // videos below.
        int videoIndex = randomBetween(0, 2);
        int[] videoSource = {R.raw.hero_video, R.raw.hero_video2, R.raw.hero_video3};

        // An android.resource URI made from the package name and a raw id lets VideoView play a
        // bundled file.
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + videoSource[videoIndex]));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set here because the MediaPlayer is only handed over once it is
                // prepared.
                mp.setLooping(true);
            }
        });
        videoView.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A null camera or any failure in setup is caught here, so a missing camera leaves the
        // surface empty.
        try {
            Camera.Parameters param = camera.getParameters();
            // Uses the first size the camera reports. The display is turned 90 degrees for a
            // portrait screen.
            Camera.Size previewSize = param.getSupportedPreviewSizes().get(0);
            param.setPreviewSize(previewSize.width, previewSize.height);
            camera.setParameters(param);
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) { }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            Camera.Parameters param = camera.getParameters();
            Camera.Size previewSize = param.getSupportedPreviewSizes().get(0);
            param.setPreviewSize(previewSize.width, previewSize.height);
            camera.setParameters(param);
            camera.setDisplayOrientation(90);

            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("CameraPreview", "surfaceCreated");
            }
            camera.startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview is stopped here. The camera is released in onPause.
        if (camera != null) {
            camera.stopPreview();
        }

        Log.e("CameraPreview", "surfaceDestroyed");
    }

    public void setAnimation(final View view) {
        view.setScaleX(0.9f);
        view.setScaleY(0.9f);

        // The Handler is created on the UI thread during onClick. It restores full size after 80
        // ms, which gives a brief press effect.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
            }
        }, 80);
    }

    @Override
    public void onPause() {
        // Releasing the camera frees it for other apps while this screen is paused. Setting the
        // field to null lets the next resume open it again.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    public static int randomBetween(int min, int max) {
        Random r = new Random();
        // nextInt(max - min + 1) gives 0 to max - min inclusive, and adding min shifts that range.
        // For example, (0, 2) calls nextInt(3).
        return r.nextInt((max - min) + 1) + min;
    }

    public void setupBanner(String gameId, Boolean testMode, String placementId) {
        // Creates the listener that onResume registers with UnityBanners.
        bannerListener = new VideoBannerListener();
    }

    public void showAd (String id) {
        UnityAds.show(this, id);
    }
    
    /**
     * Only onUnityBannerLoaded acts. It moves the banner view into the container, removing it
     * first so it is not added twice.
     */
    private class VideoBannerListener implements IUnityBannerListener {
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
