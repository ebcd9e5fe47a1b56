/*
 * Translates SuperAwesome banner events into calls on a MAX ad-view adapter listener, so mediation
 * sees banner loads, failures, displays, clicks and closes. On a load event, the banner is first
 * played on the Unity activity and then reported to MAX as the loaded view. The banner is held
 * only weakly. If it has been collected by the time a load event arrives, the event ends quietly
 * and MAX receives neither success nor failure.
 */
package com.valdelix.hladvertisement.applovinmax;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.valdelix.hladvertisement.AdvertisementUtility;

import hardlight.hlcore.HLUnityCore;

import java.lang.ref.WeakReference;

import tv.superawesome.sdk.publisher.SABannerAd;
import tv.superawesome.sdk.publisher.SAEvent;
import tv.superawesome.sdk.publisher.SAInterface;

/**
 * Listener that listens to SuperAwesome event and forwards those messages onto AppLovin MAX SDK.
 */
public class SuperAwesomeAdViewListener implements SAInterface
{
    private static final String LOG_PREFIX = "[SuperAwesomeAdViewListener]";

    /**
     * Weak, because the banner itself holds this listener. get() may therefore return null.
     */
    private final WeakReference<SABannerAd> m_adView;
    private final MaxAdViewAdapterListener  m_listener;

    public SuperAwesomeAdViewListener(final MaxAdViewAdapterListener listener, WeakReference<SABannerAd> adView)
    {
        m_listener = listener;
        m_adView = adView;
    }

    @Override
    public void onEvent(int placementId, SAEvent event)
    {
        switch (event)
        {
            case adLoaded:
            case adAlreadyLoaded:
                // Both load events share this path. A missing banner means MAX is never told about
                // this load.
                SABannerAd bannerAd = m_adView.get();
                if (bannerAd == null)
                {
                    return;
                }
                // The banner plays on the Unity activity before MAX is handed it as the loaded
                // view.
                bannerAd.play(HLUnityCore.Instance().GetActivity());
                m_listener.onAdViewAdLoaded(bannerAd);

                break;
            case adEmpty:
                // Each failure maps to a fixed MAX code and message and also carries the placement
                // id and the event name. The interstitial listener uses the same three mappings.
                MaxAdapterError noFillError = new MaxAdapterError(204, "No fill", placementId, event.toString());
                m_listener.onAdViewAdLoadFailed(noFillError);

                break;
            case adFailedToLoad:
                MaxAdapterError failedToLoadError = new MaxAdapterError(-5200, "Unspecified error", placementId, event.toString());
                m_listener.onAdViewAdLoadFailed(failedToLoadError);

                break;
            case adShown:
                m_listener.onAdViewAdDisplayed();

                break;
            case adFailedToShow:
                MaxAdapterError failedToShowError = new MaxAdapterError(-4205, "Ad display failed", placementId, event.toString());
                m_listener.onAdViewAdDisplayFailed(failedToShowError);

                break;
            case adClicked:
                m_listener.onAdViewAdClicked();

                break;
            // adEnded has no matching MAX call here and is dropped.
            case adEnded:
                break;
            case adClosed:
                m_listener.onAdViewAdHidden();

                break;
            default:
                // Events outside the handled set are logged and not forwarded to MAX.
                AdvertisementUtility.LogError(LOG_PREFIX, "Unexpected event type: " + event.toString());

                break;
        }
    }
}
