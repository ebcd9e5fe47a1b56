/*
 * Manages one banner slot on top of the Unity activity. The constructor adds a hidden, full-screen
 * RelativeLayout container. show builds an IronSourceBannerLayout, attaches it and requests a
 * load; hide detaches and destroys it; clear also removes the container. View changes are queued
 * through AdvertisementUtility.RunSafelyOnUiThread, so the fields and what is on screen can differ
 * until the queued block runs. A non-null m_adView marks a banner in place, and SDK events reach
 * the Unity listener through the nested BannerListener.
 */
package com.valdelix.hladvertisement.ironsource;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import hardlight.hladvertisement.AdvertisementUtility;
import com.valdelix.hladvertisement.applovinmax.AppLovinMaxUtility;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.unity3d.player.UnityPlayer;

import hardlight.hlcore.ActivityCore;
import hardlight.hlcore.HLOutput;
import hardlight.hlcore.HLUnityCore;

public final class IronSourceBannerController {


    public static final String LOG_PREFIX = "[IronSource] [BannerController]";


    private final String m_listenerName;

    /**
     * Set by createAdView and reset by the queued hide block or by clear; show does nothing while
     * it is non-null.
     */
    private IronSourceBannerLayout m_adView;
    private final ISBannerSize m_size;
    /**
     * Built once from the anchor flag and size and reused for every banner this controller
     * creates.
     */
    private final RelativeLayout.LayoutParams m_adViewLayout;

    /**
     * Set by the constructor and set to null by clear.
     */
    @Nullable
    private RelativeLayout m_contentView;


    public IronSourceBannerController(
        final ISBannerSize size,
        final boolean anchorBottom,
        final float sizeX,
        final float sizeY,
        final String listenerName)
    {
        m_size = size;
        // The placement parameters come from the AppLovin MAX utility helper, built from the
        // anchor flag and the two size values.
        m_adViewLayout = AppLovinMaxUtility.GetRelativeLayoutParams(anchorBottom, sizeX, sizeY);
        m_listenerName = listenerName;

        // The container is created here so that it exists before any show queues a banner into it.
        createContentView();
    }

    private void createAdView(@Nullable final String placementName)
    {
        try {
            final ActivityCore activity = HLUnityCore.Instance().GetActivity();

            // The banner is built and configured on the calling thread and starts as GONE. It
            // becomes visible and attached only in the UI-thread block below.
            m_adView = new IronSourceBannerLayout(activity, m_size);
            m_adView.setLevelPlayBannerListener(new BannerListener(m_listenerName));
            m_adView.setLayoutParams(m_adViewLayout);
            m_adView.setVisibility(View.GONE);


            AdvertisementUtility.RunSafelyOnUiThread(LOG_PREFIX, activity, new Runnable()
            {
                @Override
                public void run()
                {
                    m_contentView.setVisibility(View.VISIBLE);
                    m_adView.setVisibility(View.VISIBLE);
                    // loadBanner is called only after the banner is in the container. With no
                    // placement name, the SDK overload without one is used.
                    m_contentView.addView(m_adView);

                    if (placementName != null) {
                        IronSource.loadBanner(m_adView, placementName);
                    } else {
                        IronSource.loadBanner(m_adView);
                    }
                }
            });
        }
        catch (Exception exception) {
            // The exception is logged and not rethrown, so show still sends OnShown afterwards.
            HLOutput.LogError(LOG_PREFIX, "Failed to create an ad view: " + exception);
        }
    }

    private void createContentView()
    {
        final Activity activity = HLUnityCore.Instance().GetActivity();

        m_contentView = new RelativeLayout(activity);
        m_contentView.setVisibility(View.GONE);

        AdvertisementUtility.RunSafelyOnUiThread(LOG_PREFIX, activity, new Runnable()
        {
            @Override
            public void run()
            {
                final RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // The container fills the activity; the banner's own layout parameters decide
                // where it sits inside it.
                activity.addContentView(m_contentView, contentLayoutParams);
            }
        });
    }


    public void show(@Nullable final String placementName)
    {
        // Returns without sending any message while a banner exists, so repeated show calls
        // neither stack banners nor repeat OnShown.
        if (m_adView != null) {
            return;
        }
        createAdView(placementName);
        // OnShown is sent as soon as the UI work is queued, before the banner is attached or
        // loaded.
        UnityPlayer.UnitySendMessage(m_listenerName, "OnShown", "");
    }

    public boolean isShown()
    {
        if (m_contentView == null) {
            return false;
        }
        if (m_adView == null) {
            return false;
        }
        // Both views must be VISIBLE. Because the new banner is made visible only in the queued
        // block, a call right after show reports false until that block runs.
        return (m_contentView.getVisibility() == View.VISIBLE) && (m_adView.getVisibility() == View.VISIBLE);
    }

    public void hide()
    {
        if (m_contentView == null) {
            return;
        }
        if (m_adView == null) {
            return;
        }

        // Teardown runs on the UI thread, and m_adView becomes null only when this block runs. It
        // works on the views held here, as clear drops the fields before it runs.
        final RelativeLayout contentView = m_contentView;
        final IronSourceBannerLayout adView = m_adView;
        // m_adView is reset only inside this block, so a show that arrives after hide is queued
        // but before the block runs is ignored.
        AdvertisementUtility.RunSafelyOnUiThread(LOG_PREFIX, HLUnityCore.Instance().GetActivity(), new Runnable()
        {
            @Override
            public void run()
            {
                contentView.setVisibility(View.GONE);
                contentView.removeView(adView);
                adView.setVisibility(View.GONE);
                // With the listener detached before destroyBanner, SDK callbacks arriving after
                // this point no longer reach Unity.
                adView.setLevelPlayBannerListener(null);
                IronSource.destroyBanner(adView);
                m_adView = null;
                // OnHidden is sent only once the teardown has actually run.
                UnityPlayer.UnitySendMessage(m_listenerName, "OnHidden", "");
            }
        });
    }

    /**
     * After clear, m_contentView is null, so the controller cannot show a banner again. The
     * container leaves the activity on the UI thread, after the hide.
     */
    public void clear()
    {
        hide();

        if (m_contentView != null) {
            final RelativeLayout contentView = m_contentView;
            AdvertisementUtility.RunSafelyOnUiThread(LOG_PREFIX, HLUnityCore.Instance().GetActivity(), new Runnable()
            {
                @Override
                public void run()
                {
                    contentView.removeAllViews();
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
            });
            // The field is dropped at once; the queued block keeps its own reference to the
            // container.
            m_contentView = null;
        }
        if (m_adView != null) {
            // Cleared now rather than waiting for the block that hide queued.
            m_adView = null;
        }
    }


    /**
     * Forwards SDK banner events to the Unity object whose name is fixed at construction.
     */
    private final static class BannerListener implements LevelPlayBannerListener
    {
        private final String m_listenerName;

        public BannerListener(final String listenerName)
        {
            m_listenerName = listenerName;
        }

        @Override
        public void onAdLoaded(final AdInfo info)
        {
            AdvertisementUtility.Log(LOG_PREFIX, "Loaded.");
            // OnLoaded carries only the ad network name.
            String messageText = String.format("%s", info.getAdNetwork());
            UnityPlayer.UnitySendMessage(m_listenerName, "OnLoaded", messageText);

            Double revenue = info.getRevenue();
            // A revenue message, shaped as revenue|precision|network, is sent only when revenue is
            // non-zero. For example, revenue 0.0021 gives a message starting with "0.0021|".
            if (revenue != 0) {
                messageText = String.format("%s|%s|%s", revenue, info.getPrecision(), info.getAdNetwork());
                UnityPlayer.UnitySendMessage(m_listenerName, "OnRevenue", messageText);
            }
        }

        @Override
        public void onAdLoadFailed(final IronSourceError error)
        {
            // Error 520 is not logged, but still reported to the listener
            if (error.getErrorCode() != 520) {
                AdvertisementUtility.LogError(LOG_PREFIX, String.format("Load failed with error %s.", error.toString()));
            }

            // The message is code|text; for example, code 520 with text X gives "520|X".
            final String messageText = String.format("%s|%s", error.getErrorCode(), error.getErrorMessage());
            UnityPlayer.UnitySendMessage(m_listenerName, "OnLoadFailed", messageText);
        }

        @Override
        public void onAdClicked(final AdInfo info)
        {
            AdvertisementUtility.Log(LOG_PREFIX, "Clicked.");
            UnityPlayer.UnitySendMessage(m_listenerName, "OnClicked", "");
        }

        /**
         * Presentation, dismissal and leaving the app are only logged; nothing is sent to Unity.
         */
        @Override
        public void onAdScreenPresented(final AdInfo info)
        {
            AdvertisementUtility.Log(LOG_PREFIX, "Presented.");
        }

        @Override
        public void onAdScreenDismissed(final AdInfo info)
        {
            AdvertisementUtility.Log(LOG_PREFIX, "Dismissed.");
        }

        @Override
        public void onAdLeftApplication(final AdInfo info)
        {
            AdvertisementUtility.Log(LOG_PREFIX, "Left app.");
        }

    }
}
