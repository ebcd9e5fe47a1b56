/*
 * Converts SuperAwesome interstitial events into the matching MAX interstitial adapter callbacks,
 * using the same error codes and messages as the banner listener. The adapter creates one instance
 * on each interstitial load and show and sets it as the static SAInterstitialAd listener. Events
 * are forwarded whatever their placement id, since placementId only feeds the error details.
 */
package com.valdelix.hladvertisement.applovinmax;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.valdelix.hladvertisement.AdvertisementUtility;

import tv.superawesome.sdk.publisher.SAEvent;
import tv.superawesome.sdk.publisher.SAInterface;

public class SuperAwesomeInterstitialListener implements SAInterface
{

    private static final String LOG_PREFIX = "[SuperAwesomeInterstitialListener]";
    /**
     * The MAX listener from the load or show call that created this object. Every forwarded event
     * goes to it.
     */
    private final MaxInterstitialAdapterListener m_listener;

    public SuperAwesomeInterstitialListener(final MaxInterstitialAdapterListener listener)
    {
        m_listener = listener;
    }

    @Override
    public void onEvent(int placementId, SAEvent event)
    {
        switch (event)
        {
            // An ad that was already loaded counts as a successful load, so a repeat load still
            // completes MAX's request.
            case adLoaded:
            case adAlreadyLoaded:
                m_listener.onInterstitialAdLoaded();

                break;
            case adEmpty:
                // No fill, generic load failure and display failure each get a fixed MAX code and
                // message, plus the placement id and the event name.
                MaxAdapterError noFillError = new MaxAdapterError(204, "No fill", placementId, event.toString());
                m_listener.onInterstitialAdLoadFailed(noFillError);

                break;
            case adFailedToLoad:
                MaxAdapterError failedToLoadError = new MaxAdapterError(-5200, "Unspecified error", placementId, event.toString());
                m_listener.onInterstitialAdLoadFailed(failedToLoadError);

                break;
            case adShown:
                m_listener.onInterstitialAdDisplayed();

                break;
            case adFailedToShow:
                MaxAdapterError failedToShowError = new MaxAdapterError(-4205, "Ad display failed", placementId, event.toString());
                m_listener.onInterstitialAdDisplayFailed(failedToShowError);

                break;
            case adClicked:
                m_listener.onInterstitialAdClicked();

                break;
            // adEnded is ignored. MAX learns that the ad is gone only through adClosed.
            case adEnded:
                break;
            case adClosed:
                m_listener.onInterstitialAdHidden();

                break;
            default:
                // Unhandled events are logged and never reach MAX.
                AdvertisementUtility.LogError(LOG_PREFIX, "Unexpected event type: " + event.toString());

                break;
        }
    }
}
