/*
 * Manages one banner or MREC ad view inside a full-screen RelativeLayout laid over the Unity
 * activity. Unity_CreateBannerAd builds the MaxAdView and its container, both hidden, then
 * attaches them on the UI thread and starts the first load. The first onAdLoaded stops refresh and
 * hides the views, so nothing appears until Unity_Show makes both visible and starts auto-refresh;
 * Unity_Hide reverses that. SDK callbacks and show/hide events go to the Unity object set by
 * Unity_SetListenerName, which is shared by all instances. Unity_Clear(true) drops the fields at
 * once and destroys the views later on the UI thread.
 */
package com.valdelix.hladvertisement.applovinmax;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import hardlight.hladvertisement.AdvertisementUtility;
import com.unity3d.player.UnityPlayer;

import hardlight.hlcore.ActivityCore;
import hardlight.hlcore.HLOutput;
import hardlight.hlcore.HLUnityCore;

public final class AppLovinMaxBannerProvider implements MaxAdViewAdListener, MaxAdRevenueListener
{
    private static final String LOG_PREFIX = AppLovinMaxAdMediator.LogPrefix + " [Banner]";
    /**
     * Static, so every banner instance reports to the same Unity object; it has to be set before a
     * banner is created so that callbacks have a target.
     */
    private static String s_listenerName;
    // State.
    private boolean m_firstLoad = true;
    /**
     * Built on the calling thread in CreateAdView; from then on, visibility and refresh changes
     * are made on the UI thread.
     */
    private MaxAdView m_adView;
    private RelativeLayout m_contentView;
    public static void Unity_SetListenerName(String listenerName)
    {
        s_listenerName = listenerName;
    }
    /**
     * A second create is rejected while either view exists; after Unity_Clear(true) both are null,
     * so a new banner can be built. An unknown bannerType is logged, and the method returns before
     * any view is created.
     */
    public void Unity_CreateBannerAd(String adUnitId, int bannerType, boolean isAtBottom, float widthInNativeUnitDistance, float heightInNativeUnitDistance)
    {
        if (m_adView != null || m_contentView != null)
        {
            AdvertisementUtility.LogError(LOG_PREFIX, "Banner with id: " + adUnitId + " already initialised. ");
            return;
        }

        final ActivityCore activity = HLUnityCore.Instance().GetActivity();
        // For example, bannerType 1 maps to MaxAdFormat.MREC, while 2 maps to null and abandons
        // the create.
        final MaxAdFormat adFormat = BannerType.ToMaxAdFormat(bannerType);

        if (adFormat == null)
        {
            AdvertisementUtility.LogError(LOG_PREFIX, "Unknown banner type: " + bannerType + ".");
            return;
        }

        // Create content.
        final RelativeLayout.LayoutParams viewLayoutParams = AppLovinMaxUtility.GetRelativeLayoutParams(isAtBottom, widthInNativeUnitDistance, heightInNativeUnitDistance);

        // Create the ad and ad view.
         if (!CreateAdView(adUnitId, adFormat, activity, viewLayoutParams))
             return;

        // Reached only when CreateAdView succeeded, so m_adView is set by the time the UI-thread
        // runnable adds it to the container.
        CreateAdViewLayout(activity);
        AddViewsToHierarchy(activity);

    }

    private boolean CreateAdView(String adUnitId,
                                 MaxAdFormat adFormat,
                                 Activity activity,
                                 RelativeLayout.LayoutParams viewLayoutParams)
    {

        if (m_adView != null)
            return false;

        try
        {
            // Create the bannerview.
            AppLovinSdk sdk = AppLovinMaxAdMediator.GetSdk();
            m_adView = new MaxAdView(adUnitId, adFormat, sdk, activity);
            m_adView.setListener(this);
            m_adView.setRevenueListener(this);
            m_adView.setLayoutParams(viewLayoutParams);
            // Starts GONE so the ad cannot be seen during its first load, before Unity_Show.
            m_adView.setVisibility(View.GONE);

        } catch (Exception e)
        {
            HLOutput.LogError(LOG_PREFIX, "Failed to create an ad view: " + e);
            return false;
        }
        return true;
    }

    private void CreateAdViewLayout(Activity activity){

        if (m_contentView != null) {
            return;
        }
        // Create the hidden container layout for the ad view.
        m_contentView = new RelativeLayout(activity);
        // Also GONE; Unity_IsShown reports true only once both the container and the ad view are
        // VISIBLE.
        m_contentView.setVisibility(View.GONE);
    }

    private void AddViewsToHierarchy(final Activity activity) {
        // Must run on UI thread.
        AdvertisementUtility.RunSafelyOnUiThread(LOG_PREFIX,
                activity,
                new Runnable() {
                    @Override
                    public void run()
                    {
                        // Create the layout and add the ad view.

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        m_contentView.addView(m_adView);
                        activity.addContentView(m_contentView, layoutParams);

                        // The first load starts only after the ad view is attached, inside the
                        // same UI-thread runnable.
                        Load();
                    }
                });
    }


    /**
     * Does nothing if the ad view has already been dropped by Unity_Clear(true).
     */
    private void Load() {
        if (m_adView == null)
            return;
        m_adView.loadAd();
    }

    /**
     * Returns without sending OnShown when either view is missing; otherwise OnShown is sent at
     * once, from the calling thread, independent of when the queued runnable applies the
     * visibility.
     */
    public void Unity_Show()
    {

        if (m_contentView == null)
            return;
        if (m_adView == null)
            return;

        // Must be updated on the UI thread.
        AdvertisementUtility.RunSafelyOnUiThread(LOG_PREFIX,
                HLUnityCore.Instance().GetActivity(),
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        m_contentView.setVisibility(View.VISIBLE);
                        m_adView.setVisibility(View.VISIBLE);
                        m_adView.startAutoRefresh();
                        // Shown before the first load, so that load must not hide it.
                        m_firstLoad = false;
                    }
                }
        );

        UnityPlayer.UnitySendMessage(s_listenerName, "OnShown", "");
    }

    /**
     * Both views must be VISIBLE; a newly created banner reports false until Unity_Show's runnable
     * has run.
     */
    public boolean Unity_IsShown()
    {
        if (m_contentView == null)
            return false;
        if (m_adView == null)
            return false;

        return m_contentView.getVisibility() == View.VISIBLE && m_adView.getVisibility() == View.VISIBLE;
    }


    /**
     * Refresh is stopped as well as hiding the views, so a hidden banner does not keep loading
     * ads; m_firstLoad is not changed here.
     */
    public void Unity_Hide()
    {

        if (m_contentView == null)
            return;
        if (m_adView == null)
            return;

        // The views are held here, as Unity_Clear may drop the fields before this runs.
        final RelativeLayout contentView = m_contentView;
        final MaxAdView adView = m_adView;

        // Must be updated on the UI thread.
        AdvertisementUtility.RunSafelyOnUiThread(LOG_PREFIX,
                HLUnityCore.Instance().GetActivity(),
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        contentView.setVisibility(View.GONE);
                        adView.setVisibility(View.GONE);
                        adView.stopAutoRefresh();
                    }
                }
        );

        UnityPlayer.UnitySendMessage(s_listenerName, "OnHidden", "");
    }

    /**
     * With isFullRelease false the views stay attached and a later Unity_Show reuses them; with
     * true, the banner is hidden and then fully torn down.
     */
    public void Unity_Clear(boolean isFullRelease)
    {
        Unity_Hide();

        if (!isFullRelease)
            return;

        // The fields are dropped at once, so a new banner can be created; the views are released
        // on the UI thread after the hide queued above, and the next banner's first load hides it.
        final RelativeLayout contentView = m_contentView;
        final MaxAdView adView = m_adView;
        m_contentView = null;
        m_adView = null;
        // Reset so that the next banner this instance creates hides itself on its first load.
        m_firstLoad = true;

        AdvertisementUtility.RunSafelyOnUiThread(LOG_PREFIX,
                HLUnityCore.Instance().GetActivity(),
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Either view may be null when clearing a banner whose create never built
                        // it.
                        if (contentView != null)
                        {
                            contentView.removeAllViews();
                            ((ViewGroup) contentView.getParent()).removeView(contentView);
                        }

                        if (adView != null)
                        {
                            // The listeners are detached before destroy, so no further load or
                            // revenue callbacks reach this provider.
                            adView.setListener(null);
                            adView.setRevenueListener(null);
                            adView.destroy();
                        }
                    }
                }
        );
    }

    /*
     * MaxAdListener
     */

    @Override
    public void onAdLoaded(MaxAd maxAd)
    {
        // Applies only to a banner's first load before any Unity_Show; later refresh loads leave
        // visibility alone.
        if (m_firstLoad && m_adView != null)
        {
            // Immediately stop auto-refresh and hide and delay showing the ad view until the user calls
            // show().
            m_adView.stopAutoRefresh();
            m_adView.setVisibility(View.GONE);
            m_contentView.setVisibility(View.GONE);

            // Flips true to false, so this block runs once per banner.
            m_firstLoad = !m_firstLoad;
        }

        // OnLoaded is sent for every load, including auto-refresh loads after Unity_Show.
        AdvertisementUtility.Log(LOG_PREFIX, "onAdLoaded");
        UnityPlayer.UnitySendMessage(s_listenerName, "OnLoaded", "");
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, MaxError error)
    {
        // Network errors skip the error log but are still reported to Unity below.
        if (!AppLovinMaxUtility.IsNetworkError(error))
        {
            AdvertisementUtility.LogError(LOG_PREFIX, "onAdLoadFailed", new AppLovinMaxError(adUnitId, error));
        }

        // Payload is "code|message"; for example, code 5 with message "failed" gives "5|failed".
        String message = String.format("%s|%s",
                error.getCode(),
                error.getMessage());

        UnityPlayer.UnitySendMessage(s_listenerName, "OnLoadFailed", message);
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError){
        // Logged through AppLovinMaxError so the log names the failing waterfall network; Unity
        // gets "OnError" here, which is separate from "OnLoadFailed".
        AdvertisementUtility.LogError(LOG_PREFIX, "onAdDisplayFailed", new AppLovinMaxError(maxAd.getAdUnitId(), maxError));

        String message = String.format("%s|%s",
                maxError.getCode(),
                maxError.getMessage());

        UnityPlayer.UnitySendMessage(s_listenerName, "OnError", message);
    }
    @Override
    public void onAdClicked(MaxAd maxAd)
    {
        AdvertisementUtility.Log(LOG_PREFIX, "onAdClicked");
        UnityPlayer.UnitySendMessage(s_listenerName, "OnClicked", "");
    }

    @Override
    public void onAdRevenuePaid(MaxAd maxAd)
    {
        AdvertisementUtility.Log(LOG_PREFIX, "onAdRevenuePaid");

        // Payload is "revenue|precision|network"; for example, revenue 0.002, precision "p" and
        // network "N" give "0.002|p|N".
        String message = String.format("%s|%s|%s",
                maxAd.getRevenue(),
                maxAd.getRevenuePrecision(),
                maxAd.getNetworkName());

        UnityPlayer.UnitySendMessage(s_listenerName, "OnRevenue", message);
    }
    /**
     * Expand, collapse, displayed and hidden callbacks are not forwarded; Unity receives show and
     * hide events only from Unity_Show and Unity_Hide.
     */
    @Override
    public void onAdExpanded(final MaxAd maxAd) { }
    @Override
    public void onAdCollapsed(final MaxAd maxAd) { }

    @Override
    public void onAdDisplayed(final MaxAd maxAd) { }

    @Override
    public void onAdHidden(final MaxAd maxAd) { }

    /**
     * Maps the integer banner type sent from Unity to a MAX format; these constants must match the
     * values the caller sends.
     */
    private static class BannerType
    {
        public static final int Banner = 0;
        public static final int MREC   = 1;

        public static MaxAdFormat ToMaxAdFormat(int type)
        {
            switch (type)
            {
                case Banner:
                    return MaxAdFormat.BANNER;
                case MREC:
                    return MaxAdFormat.MREC;
                default:
                    return null;
            }
        }
    }
}
