/*
 * Plugs SuperAwesome into AppLovin MAX as a custom mediation network for banners, interstitials
 * and rewarded videos. MAX calls initialize first, which starts the SuperAwesome SDK. Each later
 * load or show call parses the third-party placement id into an int, and if that fails it reports
 * INVALID_CONFIGURATION to the matching MAX callback instead of throwing. Loads apply the
 * SuperAwesomeConfig flags and attach a listener that turns SuperAwesome events into MAX
 * callbacks. Banners use one SABannerAd per adapter instance, while interstitials and rewarded
 * videos go through SuperAwesome's static APIs, so their settings and listener are shared across
 * the process.
 */
package com.valdelix.hladvertisement.applovinmax;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.sdk.AppLovinSdk;
import com.valdelix.hladvertisement.AdvertisementUtility;
import com.valdelix.hladvertisement.HLAdvertisement;

import java.lang.ref.WeakReference;

import tv.superawesome.sdk.publisher.AwesomeAds;
import tv.superawesome.sdk.publisher.SABannerAd;
import tv.superawesome.sdk.publisher.SAInterstitialAd;
import tv.superawesome.sdk.publisher.SAVideoAd;

public final class SuperAwesomeCustomMediationAdapter extends MediationAdapterBase implements MaxAdViewAdapter, MaxInterstitialAdapter, MaxRewardedAdapter
{
    /**
     * SuperAwesome placement ids for testing ads
     */
    private static final int BANNER_TEST_AD_PLACEMENT_ID         = 30471;
    private static final int MREC_TEST_AD_PLACEMENT_ID           = 30472;
    private static final int INTERSTITIAL_TEST_AD_PLACEMENT_ID   = 30473;
    private static final int REWARDED_VIDEO_TEST_AD_PLACEMENT_ID = 30479;

    public static final String LOG_PREFIX = "[AppLovinMaxMediatedSuperAwesomeCustom]";

    /**
     * Created on the first loadAdViewAd and reused by later banner loads on this adapter instance.
     */
    private SABannerAd m_bannerAd = null;

    /**
     * When true, every load and show ignores the placement id from MAX and uses the matching test
     * id constant above. When false, the id from MAX must parse as an int.
     */
    private static final boolean TEST_MODE = false;

    public SuperAwesomeCustomMediationAdapter(final AppLovinSdk sdk)
    {
        super(sdk);
    }

    /**
     * Method to initialise the adapter.
     */
    @Override
    public void initialize(final MaxAdapterInitializationParameters parameters, final Activity activity, final MaxAdapter.OnCompletionListener onCompletionListener)
    {
        // Initialization is reported as successful as soon as AwesomeAds.init returns, with a null
        // message. SDK logging follows the app's ad-logging setting.
        AwesomeAds.init(activity, HLAdvertisement.IsAdSdkLoggingEnabled());
        onCompletionListener.onCompletion(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, null);
    }

    /**
     * @return SuperAwesome SDK version
     */
    @Override
    public String getSdkVersion()
    {
        return SuperAwesomeConfig.getSDKVersion();
    }

    /**
     * @return adapter version
     */
    @Override
    public String getAdapterVersion()
    {
        // The adapter version is the configured SDK version with ".0" appended, so a version
        // string v becomes v.0.
        return SuperAwesomeConfig.getSDKVersion() + ".0";
    }

    /**
     * Called when the adapter is no longer needed and must clean up all resources.
     */
    @Override
    public void onDestroy()
    {
        // Only the reference is dropped. The next loadAdViewAd builds a fresh banner view.
        if (m_bannerAd != null)
        {
            m_bannerAd = null;
        }
    }

    /**********************************************************************************************************************************************/
    // Banner ads
    /**********************************************************************************************************************************************/

    @Override
    public void loadAdViewAd(final MaxAdapterResponseParameters maxAdapterResponseParameters, final MaxAdFormat maxAdFormat, final Activity activity,
                             final MaxAdViewAdapterListener maxAdViewAdapterListener)
    {
        String thirdPartyAdPlacementId= maxAdapterResponseParameters.getThirdPartyAdPlacementId();

        int placementId;
        try
        {
            // Integer.parseInt throws NumberFormatException for a null, empty or non-numeric id
            // such as "abc", and the catch below handles it.
            placementId = TEST_MODE ? BANNER_TEST_AD_PLACEMENT_ID : Integer.parseInt(thirdPartyAdPlacementId);
        }

        catch (final NumberFormatException e)
        {
            // MAX gets a load failure through its listener, so it has an answer for this request
            // even though nothing is loaded.
            maxAdViewAdapterListener.onAdViewAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            AdvertisementUtility.LogError(LOG_PREFIX, "Could not parse third party placement ID into an int: " + thirdPartyAdPlacementId);
            return;
        }

        // Setup runs only when no banner exists. A reused banner keeps the listener and config
        // flags chosen at creation, and later calls only reload it with the new placement id.
        if (m_bannerAd == null)
        {
            // MATCH_PARENT makes the banner fill the container it is placed in.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // A generated id gives the view an id that does not clash with other generated view
            // ids.
            int sABannerId = ViewCompat.generateViewId();

            m_bannerAd = new SABannerAd(activity);
            m_bannerAd.setLayoutParams(layoutParams);
            m_bannerAd.setId(sABannerId);

            m_bannerAd.setListener(new SuperAwesomeAdViewListener(maxAdViewAdapterListener, new WeakReference<>(m_bannerAd)));
            m_bannerAd.setConfigurationProduction();

            m_bannerAd.setColorTransparent();

            if (SuperAwesomeConfig.useParentalGate()){
                m_bannerAd.enableParentalGate();
            }

            if (SuperAwesomeConfig.useBumperPage()) {
                m_bannerAd.enableBumperPage();
            }
        }

        // Runs for both new and reused banners. The result arrives through
        // SuperAwesomeAdViewListener, which plays the banner and reports it to MAX.
        m_bannerAd.load(placementId);
    }


    /**********************************************************************************************************************************************/
    // Interstitial ads
    /**********************************************************************************************************************************************/

    @Override
    public void loadInterstitialAd(final MaxAdapterResponseParameters maxAdapterResponseParameters, final Activity activity, final MaxInterstitialAdapterListener maxInterstitialAdapterListener)
    {
        // The parse and catch steps match the banner path, but failure goes to the interstitial
        // load callback.
        String thirdPartyAdPlacementId= maxAdapterResponseParameters.getThirdPartyAdPlacementId();

        int placementId;

        try
        {
            placementId = TEST_MODE ? INTERSTITIAL_TEST_AD_PLACEMENT_ID : Integer.parseInt(thirdPartyAdPlacementId);
        }

        catch (final NumberFormatException e)
        {
            maxInterstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            AdvertisementUtility.LogError(LOG_PREFIX, "Could not parse third party placement ID into an int: " + thirdPartyAdPlacementId);
            return;
        }

        // These setters are static, so they affect every SuperAwesome interstitial in the process,
        // not only this placement.
        SAInterstitialAd.setConfigurationProduction();
        SAInterstitialAd.setOrientationPortrait();
        SAInterstitialAd.enableBackButton();

        // setup parental gate
        if (SuperAwesomeConfig.useParentalGate()){
            SAInterstitialAd.enableParentalGate();
        }

        if (SuperAwesomeConfig.useBumperPage()) {
            SAInterstitialAd.enableBumperPage();
        }

        // Setting the static listener replaces any earlier one, so events go to the MAX listener
        // of the most recent load or show call.
        SAInterstitialAd.setListener(new SuperAwesomeInterstitialListener(maxInterstitialAdapterListener));
        SAInterstitialAd.load(placementId, activity);
    }

    @Override
    public void showInterstitialAd(final MaxAdapterResponseParameters maxAdapterResponseParameters, final Activity activity, final MaxInterstitialAdapterListener maxInterstitialAdapterListener)
    {
        String thirdPartyAdPlacementId = maxAdapterResponseParameters.getThirdPartyAdPlacementId();

        int placementId;
        try
        {
            // Show parses the id again from the parameters MAX passes in, because this adapter
            // stores no interstitial placement.
            placementId = TEST_MODE ? INTERSTITIAL_TEST_AD_PLACEMENT_ID : Integer.parseInt(thirdPartyAdPlacementId);
        }
        catch (final NumberFormatException e)
        {
            maxInterstitialAdapterListener.onInterstitialAdDisplayFailed(MaxAdapterError.INVALID_CONFIGURATION);
            AdvertisementUtility.LogError(LOG_PREFIX, "Could not parse third party placement ID into an int: " + thirdPartyAdPlacementId);
            return;
        }

        // Play is attempted only when SuperAwesome has a loaded ad for this placement. Otherwise
        // MAX gets AD_NOT_READY.
        if (!SAInterstitialAd.hasAdAvailable(placementId))
        {
            maxInterstitialAdapterListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
            return;
        }

        // The listener is set again before play, so display, click and close events reach the
        // listener given to this show call, even if a later load replaced it.
        SAInterstitialAd.setListener(new SuperAwesomeInterstitialListener(maxInterstitialAdapterListener));
        SAInterstitialAd.play(placementId, activity);
    }

    /**********************************************************************************************************************************************/
    // Rewarded ads
    /**********************************************************************************************************************************************/

    @Override
    public void loadRewardedAd(final MaxAdapterResponseParameters maxAdapterResponseParameters, final Activity activity, final MaxRewardedAdapterListener maxRewardedAdapterListener)
    {
        String thirdPartyAdPlacementId = maxAdapterResponseParameters.getThirdPartyAdPlacementId();

        int placementId;
        try
        {
            placementId = TEST_MODE ? REWARDED_VIDEO_TEST_AD_PLACEMENT_ID : Integer.parseInt(thirdPartyAdPlacementId);
        }
        catch (final NumberFormatException e)
        {
            maxRewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.INVALID_CONFIGURATION);
            AdvertisementUtility.LogError(LOG_PREFIX, "Could not parse third party placement ID into an int: " + thirdPartyAdPlacementId);
            return;
        }

        // These static video settings enable the back button and the close button with a warning,
        // and turn off closing at the end. They apply to every SuperAwesome video in the process.
        SAVideoAd.setConfigurationProduction();
        SAVideoAd.setOrientationPortrait();
        SAVideoAd.enableBackButton();
        SAVideoAd.enableCloseButton();
        SAVideoAd.enableCloseButtonWithWarning();

        SAVideoAd.disableCloseAtEnd();


        // setup parental gate
        if (SuperAwesomeConfig.useParentalGate()){
            SAVideoAd.enableParentalGate();
        }

        if (SuperAwesomeConfig.useBumperPage()) {
            SAVideoAd.enableBumperPage();
        }

        // As with interstitials, this static listener replaces any earlier one and converts video
        // events into MAX rewarded callbacks.
        SAVideoAd.setListener(new SuperAwesomeRewardedListener(maxRewardedAdapterListener));
        SAVideoAd.load(placementId, activity);
    }

    @Override
    public void showRewardedAd(final MaxAdapterResponseParameters maxAdapterResponseParameters, final Activity activity, final MaxRewardedAdapterListener maxRewardedAdapterListener)
    {
        String thirdPartyAdPlacementId = maxAdapterResponseParameters.getThirdPartyAdPlacementId();

        int placementId;
        try
        {
            placementId = TEST_MODE ? REWARDED_VIDEO_TEST_AD_PLACEMENT_ID : Integer.parseInt(thirdPartyAdPlacementId);
        }
        catch (final NumberFormatException e)
        {
            maxRewardedAdapterListener.onRewardedAdDisplayFailed(MaxAdapterError.INVALID_CONFIGURATION);
            AdvertisementUtility.LogError(LOG_PREFIX, "Could not parse third party placement ID into an int: " + thirdPartyAdPlacementId);
            return;
        }
        // As for interstitials, play runs only when SuperAwesome has a loaded video for this
        // placement. Otherwise MAX gets AD_NOT_READY.
        if (!SAVideoAd.hasAdAvailable(placementId))
        {
            maxRewardedAdapterListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_NOT_READY);
            return;
        }
        SAVideoAd.setListener(new SuperAwesomeRewardedListener(maxRewardedAdapterListener));
        SAVideoAd.play(placementId, activity);
    }
}
