/*
 * Shows one AppLovin MAX banner or MREC per provider instance over the current activity and
 * reports its events to Unity by message. Unity_CreateBannerAd builds a hidden ad view at once,
 * then posts a UI task that puts it in a full-screen RelativeLayout, attaches that to the activity
 * and starts loading. Show and Hide switch visibility and auto-refresh on the UI thread and notify
 * Unity immediately. m_firstLoad keeps the banner hidden after its first load unless Show ran
 * first. Unity_Clear(true) removes both views so a new banner can be created.
 */
package hardlight.hladvertisement.applovinmax;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.unity3d.player.UnityPlayer;

import hardlight.hladvertisement.AdvertisementUtility;
import hardlight.hlcore.HLUnityCore;

//################################################################################
//##
//## APPLOVINMAXBANNERPROVIDER
//##
//## Provides interface for displaying banner advertisements via SDK wrapper APIs.
//##
//################################################################################

public final class AppLovinMaxBannerProvider implements MaxAdViewAdListener
{
    //==========================================================================
    //==
    //== CONSTANTS
    //====================

    private static final String s_logPrefix = AppLovinMaxAdMediator.LogPrefix +
        " [Banner]";



    //==========================================================================
    //==
    //== CONSTRUCTORS
    //====================

    public AppLovinMaxBannerProvider()
    {
        // A new provider hides its banner on the first load, as Unity_Clear(true) also arranges.
        m_firstLoad = true;
    }



    //==========================================================================
    //==
    //== PUBLIC FUNCTIONS (UNITY)
    //====================

    public static void Unity_SetListenerName(String listenerName)
    {
        // Static, so every banner provider sends to the last name set here. Set it before creating
        // a banner, since every event message is addressed to this name.
        s_listenerName = listenerName;
    }

    /**
     * Always hides the banner, which sends OnHidden if a banner exists. With destroy it also drops
     * both references so a new banner can be created, and resets m_firstLoad so that banner is
     * hidden again on its first load. The ad view is destroyed and the container taken out of the
     * activity's content view on the UI thread, after the hide.
     */
    public void Unity_Clear(boolean destroy)
    {
        Unity_Hide();

        if (!destroy)
        {
            return;
        }

        // Locals hold the old views for the posted task, because the fields are cleared at once so
        // a new banner can be created before that task runs.
        final RelativeLayout contentView = m_contentView;
        final MaxAdView adView = m_adView;
        m_contentView = null;
        m_adView = null;
        m_firstLoad = true;

        AdvertisementUtility.RunSafelyOnUiThread
        (
            s_logPrefix,
            HLUnityCore.Instance().GetActivity(),
            new Runnable()
            {
                @Override
                public void run()
                {
                    if (contentView != null)
                    {
                        // The ad view is detached from the container before the container is
                        // removed from the activity's view tree.
                        contentView.removeAllViews();
                        ((ViewGroup) contentView.getParent()).removeView(contentView);
                    }

                    if (adView != null)
                    {
                        // The listener is cleared first so the destroyed view sends no more
                        // callbacks to this provider.
                        adView.setListener(null);
                        adView.destroy();
                    }
                }
            }
        );
    }

    /**
     * Succeeds once per provider until Unity_Clear(true). bannerAdType 0 maps to BANNER and 1 to
     * MREC; any other value logs an error and creates nothing. Width and height arrive in native
     * units, and HLUnityCore converts them to pixels. The ad view exists when this returns, but it
     * is attached and loaded only when the posted UI task runs.
     */
    public void Unity_CreateBannerAd
    (
        String adUnitId,
        int bannerAdType,
        boolean isAtBottom,
        float widthInNativeUnitDistance,
        float heightInNativeUnitDistance
    )
    {
        // Either view being set means a banner was created and not destroyed. Unity_Clear(false)
        // keeps both views, so this check still refuses after it.
        if ((m_adView != null) || (m_contentView != null))
        {
            AdvertisementUtility.LogError
            (
                s_logPrefix,
                "Banner with id: " + adUnitId + " already initialised. "
            );
            return;
        }

        Activity contextActivity = HLUnityCore.Instance().GetActivity();

        MaxAdFormat maxBannerAdFormat = BannerType.ToMaxAdFormat(bannerAdType);
        if (maxBannerAdFormat == null)
        {
            AdvertisementUtility.LogError
            (
                s_logPrefix,
                "Unknown banner type: " + bannerAdType + "."
            );
            return;
        }

        // Create AdView.
        CreateAdView
        (
            adUnitId,
            maxBannerAdFormat,
            contextActivity,
            GetRelativeLayoutParams(isAtBottom, widthInNativeUnitDistance, heightInNativeUnitDistance)
        );

        // Create AdViewLayout.
        CreateAdViewLayout(contextActivity);

        // Add ad view to content view.
        AddViewsToHierarchy(contextActivity);
    }

    public void Unity_Hide()
    {
        if (m_contentView == null)
        {
            return;
        }

        if (m_adView == null)
        {
            return;
        }

        // The visibility change is posted to the UI thread, but OnHidden is sent at once, before
        // the view is actually hidden. Unity_Show behaves the same way with OnShown. The view is
        // held here, as Unity_Clear may drop the field before the task runs.
        final Activity contextActivity = HLUnityCore.Instance().GetActivity();
        final MaxAdView adView = m_adView;

        // Hide ad.
        AdvertisementUtility.RunSafelyOnUiThread
        (
            s_logPrefix,
            contextActivity,
            new Runnable()
            {
                @Override
                public void run()
                {
                    // Auto-refresh is stopped so a hidden banner does not keep requesting new ads;
                    // Unity_Show restarts it.
                    adView.setVisibility(View.GONE);
                    adView.stopAutoRefresh();
                }
            }
        );

        UnityPlayer.UnitySendMessage(s_listenerName, "OnHidden", "");
    }

    /**
     * Reads visibility on the calling thread, so just after Unity_Show or Unity_Hide it can still
     * report the old state until the posted UI task has run.
     */
    public boolean Unity_IsShown()
    {
        if (m_contentView == null)
        {
            return false;
        }

        if (m_adView == null)
        {
            return false;
        }

        return m_adView.getVisibility() == View.VISIBLE;
    }

    public void Unity_Show()
    {
        if (m_contentView == null)
        {
            return;
        }

        if (m_adView == null)
        {
            return;
        }

        final Activity contextActivity = HLUnityCore.Instance().GetActivity();

        // Show ad.
        AdvertisementUtility.RunSafelyOnUiThread
        (
            s_logPrefix,
            contextActivity,
            new Runnable()
            {
                @Override
                public void run()
                {
                    // Auto-refresh is restarted before the view is made visible, undoing what Hide
                    // or the first-load handler stopped.
                    m_adView.startAutoRefresh();
                    m_adView.setVisibility(View.VISIBLE);
                    // Shown before the first load, so that load must not hide it.
                    m_firstLoad = false;
                }
            }
        );

        UnityPlayer.UnitySendMessage(s_listenerName, "OnShown", "");
    }



    //==========================================================================
    //==
    //== PUBLIC FUNCTIONS (AD LISTENER)
    //====================

    @Override
    public void onAdClicked(MaxAd ad)
    {
        AdvertisementUtility.Log(s_logPrefix, "onAdClicked");

        // Clicks are forwarded with an empty payload; the banner sends no ad unit id or type.
        UnityPlayer.UnitySendMessage(s_listenerName, "OnClicked", "");
    }

    /**
     * The collapse, display, expand and hide callbacks are required by the listener interface but
     * report nothing to Unity.
     */
    @Override
    public void onAdCollapsed(MaxAd ad)
    {
    }

    @Override
    public void onAdDisplayed(MaxAd ad)
    {
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error)
    {
        AdvertisementUtility.LogError
        (
            s_logPrefix,
            "onAdDisplayFailed",
            new AppLovinMaxError(ad.getAdUnitId(), error)
        );

        // Unity receives "code|message" from the top-level error; for example, code C and message
        // M become "C|M". The log line above carries the waterfall detail built by
        // AppLovinMaxError.
        String errorMessageBuilder = String.format
        (
            "%s|%s",
            error.getCode(),
            error.getMessage()
        );

        UnityPlayer.UnitySendMessage(s_listenerName, "OnError", errorMessageBuilder);
    }

    @Override
    public void onAdExpanded(MaxAd ad)
    {
    }

    @Override
    public void onAdHidden(MaxAd ad)
    {
    }

    @Override
    public void onAdLoaded(MaxAd maxAd)
    {
        // The banner becomes visible on its first load; keep it hidden until
        // it is shown explicitly.
        if (m_firstLoad && (m_adView != null))
        {
            // m_firstLoad is cleared here or by Unity_Show, so later refresh loads leave the
            // visibility set by Show or Hide.
            m_adView.stopAutoRefresh();
            m_adView.setVisibility(View.GONE);
            m_firstLoad = false;
        }

        AdvertisementUtility.Log(s_logPrefix, "onAdLoaded");

        // Sent for every load this listener receives, whether or not the banner is visible.
        UnityPlayer.UnitySendMessage(s_listenerName, "OnLoaded", "");
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error)
    {
        // Failures that AppLovinMaxUtility classes as network errors are not logged, but Unity
        // still gets OnLoadFailed in the same "code|message" form.
        if (!AppLovinMaxUtility.IsNetworkError(error))
        {
            AdvertisementUtility.LogError
            (
                s_logPrefix,
                "onAdLoadFailed",
                new AppLovinMaxError(adUnitId, error)
            );
        }

        String errorMessageBuilder = String.format
        (
            "%s|%s",
            error.getCode(),
            error.getMessage()
        );

        UnityPlayer.UnitySendMessage(s_listenerName, "OnLoadFailed", errorMessageBuilder);
    }



    //==========================================================================
    //==
    //== PRIVATE FUNCTIONS
    //====================

    private void AddViewsToHierarchy(Activity contextActivity)
    {
        // Runs on the UI thread because it changes the view tree. The container fills the content
        // area, while the ad view inside keeps its own pixel size and top or bottom alignment.
        // Loading starts only after both views are attached.
        AdvertisementUtility.RunSafelyOnUiThread
        (
            s_logPrefix,
            contextActivity,
            new Runnable()
            {
                @Override
                public void run()
                {
                    // Create layout.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                    (
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                    );

                    m_contentView.addView(m_adView);
                    contextActivity.addContentView(m_contentView, layoutParams);

                    // Begin loading process.
                    Load();
                }
            }
        );
    }

    /**
     * Builds the view hidden, so nothing shows before a load and an explicit Show. The SDK object
     * is whatever the mediator holds at this moment.
     */
    private void CreateAdView
    (
        String adUnitId,
        MaxAdFormat adFormat,
        Activity contextActivity,
        RelativeLayout.LayoutParams adViewLayoutParams
    )
    {
        // Check to see if ad view is initialised.
        if (m_adView != null)
        {
            return;
        }

        // Create ad view.
        AppLovinSdk sdk = AppLovinMaxAdMediator.GetSdk();
        m_adView = new MaxAdView(adUnitId, adFormat, sdk, contextActivity);
        // This provider receives the ad view's callbacks, which drive the first-load hide and the
        // Unity messages.
        m_adView.setListener(this);
        m_adView.setLayoutParams(adViewLayoutParams);

        m_adView.setVisibility(View.GONE);
    }

    private void CreateAdViewLayout(Activity contextActivity)
    {
        // Check to see if content view is initialised.
        if (m_contentView != null)
        {
            return;
        }

        // Create content view.
        m_contentView = new RelativeLayout(contextActivity);
    }

    /**
     * Example: with isAtBottom true, the box of the converted pixel size is pinned to the parent's
     * bottom edge and centred horizontally; with false it is pinned to the top edge.
     */
    private static RelativeLayout.LayoutParams GetRelativeLayoutParams
    (
        boolean isAtBottom,
        float widthInNativeUnitDistance,
        float heightInNativeUnitDistance
    )
    {
        // Get width/height in pixels.
        int pixelWidth = HLUnityCore.Unity_GetPixelsFromNativeUnitDistance
        (
            widthInNativeUnitDistance
        );

        int pixelHeight = HLUnityCore.Unity_GetPixelsFromNativeUnitDistance
        (
            heightInNativeUnitDistance
        );

        // Build relative layout parameters.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
        (
            pixelWidth,
            pixelHeight
        );

        layoutParams.addRule
        (
            isAtBottom ? RelativeLayout.ALIGN_PARENT_BOTTOM :
                RelativeLayout.ALIGN_PARENT_TOP
        );
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        return layoutParams;
    }

    /**
     * Called only from the attach task, after the ad view is in the hierarchy.
     */
    private void Load()
    {
        if (m_adView == null)
        {
            return;
        }

        m_adView.loadAd();
    }



    //==========================================================================
    //==
    //== NESTED TYPES
    //====================

    private static class BannerType
    {
        public static final int Banner = 0;
        public static final int MREC = 1;

        /**
         * Turns the integer passed to Unity_CreateBannerAd into a MAX format. Null marks an
         * unknown value, which the caller logs and rejects.
         */
        public static MaxAdFormat ToMaxAdFormat(int bannerType)
        {
            switch (bannerType)
            {
                case BannerType.Banner:
                {
                    return MaxAdFormat.BANNER;
                }

                case BannerType.MREC:
                {
                    return MaxAdFormat.MREC;
                }

                default:
                {
                    return null;
                }
            }
        }
    }



    //==========================================================================
    //==
    //== FIELDS
    //====================

    private static String s_listenerName;

    /**
     * The full-screen container added to the activity; it is set from creation until
     * Unity_Clear(true).
     */
    private RelativeLayout m_contentView;
    private MaxAdView m_adView;
    /**
     * True until the first load has been handled or Unity_Show has run; only while it is true does
     * onAdLoaded hide the banner.
     */
    private boolean m_firstLoad;
}

//##
//##
//################################################################################
