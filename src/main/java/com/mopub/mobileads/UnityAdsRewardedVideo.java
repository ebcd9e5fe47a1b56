/*
 * MoPub custom-event adapter that plays rewarded video through Unity Ads. checkAndInitializeSdk
 * reads the game and zone ids once per instance and starts the SDK at most once per process, using
 * a flag it shares with UnityAdsInterstitial. A single static listener turns Unity Ads callbacks
 * into MoPubRewardedVideoManager events, keyed by this class and a fixed network id. Its onShow
 * and onHide calls keep the static s_adShowing flag up to date, and that flag makes any load fail
 * while an ad is on screen.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.mopub.common.BaseLifecycleListener;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.util.HashMap;
import java.util.Map;

public class UnityAdsRewardedVideo extends CustomEventRewardedVideo {

    /**
     * Returned by getAdNetworkId and passed with every manager event, so all events map to one
     * network entry no matter which zone played.
     */
    @NonNull
    private static final String UNITY_NETWORK_CONSTANT_ID = "unit_id";

    @Nullable
    @Override
    protected CustomEventRewardedVideoListener getVideoListenerForSdk() {
        return sVideoListener;
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        return sLifecycleListener;
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        return UNITY_NETWORK_CONSTANT_ID;
    }

    @Override
    protected void onInvalidate() {

    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull final Activity launcherActivity,
                                            @NonNull final Map<String, Object> localExtras,
                                            @NonNull final Map<String, String> serverExtras)
            throws Exception {
        // Returns true only on the first call for this instance. Later calls return false and
        // change nothing.
        if (!m_initialized)
        {
            m_initialized = true;

            // zoneId is read only when gameId is present. Without gameId, both keep their field
            // defaults.
            if (null != serverExtras.get("gameId") && serverExtras.get("gameId") instanceof String)
            {
                m_gameId = serverExtras.get("gameId");
                m_zoneId = serverExtras.get("zoneId");
            }

            // initialise Unity Ads only for the first time
            if (!UnityAdsInterstitial.s_providerInitialized)
            {
                // The flag is a static field of UnityAdsInterstitial, so whichever adapter gets
                // here first starts the SDK with its gameId, and the other adapter skips init.
                UnityAdsInterstitial.s_providerInitialized = true;
                UnityAds.setDebugMode(false);
                UnityAds.init(launcherActivity, m_gameId, sVideoListener);
            }

            return true;
        }

        return false;
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity,
                                          @NonNull Map<String, Object> localExtras,
                                          @NonNull Map<String, String> serverExtras)
            throws Exception {

        // While an ad is showing, a load fails at once with INTERNAL_ERROR.
        if (s_adShowing)
        {
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(
                    UnityAdsRewardedVideo.class,
                    UNITY_NETWORK_CONSTANT_ID,
                    MoPubErrorCode.INTERNAL_ERROR);
        }
        else
        {
            // Registers this adapter's listener again so that fetch and video callbacks reach it,
            // whichever listener was set before.
            UnityAds.setListener(sVideoListener);
            // If ads are already available, success is reported now. Otherwise nothing is reported
            // here, and the result arrives later through onFetchCompleted or onFetchFailed.
            if (UnityAds.canShowAds())
            {
                MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(
                        UnityAdsRewardedVideo.class,
                        UNITY_NETWORK_CONSTANT_ID);
            }
        }
    }

    @Override
    protected boolean hasVideoAvailable() {
        return UnityAds.canShow() && UnityAds.canShowAds();
    }

    @Override
    protected void showVideo() {
        UnityAds.setListener(sVideoListener);
        if (this.hasVideoAvailable()) {

            HashMap<String, Object> options = new HashMap<String, Object>();
            options.put("noOfferScreen", true);
            options.put("openAnimated", true);
            options.put("useDeviceOrientationForVideo", true);

            // The zone is set just before showing, so the video plays from this instance's zone.
            UnityAds.setZone(m_zoneId);
            UnityAds.show(options);

        } else {

            // A video that is unavailable at show time is reported as a load failure with
            // NETWORK_NO_FILL.
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(
                    UnityAdsRewardedVideo.class,
                    UNITY_NETWORK_CONSTANT_ID,
                    MoPubErrorCode.NETWORK_NO_FILL);
        }
    }

    ///////////////////////////////////////////////
    // video listener
    ///////////////////////////////////////////////
    private static class UnityAdsRewardedVideoListener implements IUnityAdsListener, CustomEventRewardedVideoListener {

        @Override
        public void onFetchCompleted() {
            MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(
                    UnityAdsRewardedVideo.class,
                    UNITY_NETWORK_CONSTANT_ID);
        }

        @Override
        public void onFetchFailed() {
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(
                    UnityAdsRewardedVideo.class,
                    UNITY_NETWORK_CONSTANT_ID,
                    MoPubErrorCode.NETWORK_NO_FILL);
        }

        @Override
        public void onHide() {
            s_adShowing = false;
        }

        @Override
        public void onShow() {
            s_adShowing = true;
        }

        @Override
        public void onVideoCompleted(final String rewardKey, final boolean skipped) {

            // A skipped video sends only the closed event. A watched one sends completed first,
            // with a reward that has no label or amount, and then closed.
            if (!skipped)
            {
                MoPubRewardedVideoManager.onRewardedVideoCompleted(
                        UnityAdsRewardedVideo.class,
                        UNITY_NETWORK_CONSTANT_ID,
                        MoPubReward.success(MoPubReward.NO_REWARD_LABEL, MoPubReward.NO_REWARD_AMOUNT));
            }

            MoPubRewardedVideoManager.onRewardedVideoClosed(
                    UnityAdsRewardedVideo.class,
                    UNITY_NETWORK_CONSTANT_ID);
        }

        @Override
        public void onVideoStarted() {
            MoPubRewardedVideoManager.onRewardedVideoStarted(
                    UnityAdsRewardedVideo.class,
                    UNITY_NETWORK_CONSTANT_ID);
        }
    }



    /**
     * One instance serves every adapter instance, which is why its events name the class and not
     * an instance.
     */
    private static final UnityAdsRewardedVideoListener sVideoListener = new UnityAdsRewardedVideoListener();

    private static boolean s_adShowing = false;
    private String m_gameId = "YOUR_UNITY_GAME_ID";
    private String m_zoneId = "rewardedVideoZone";
    private boolean m_initialized = false;

    ////////////////////////////////////////////////////////
    // lifecycle listener
    ////////////////////////////////////////////////////////
    private static final LifecycleListener sLifecycleListener = new BaseLifecycleListener() {

        @Override
        public void onPause(@NonNull Activity activity) {
            super.onPause(activity);
        }

        @Override
        public void onResume(@NonNull Activity activity) {
            super.onResume(activity);
        }
    };
}
