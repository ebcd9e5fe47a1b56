/*
 * Owns one MaxInterstitialAd for a type name chosen on the Unity side. Unity_CreateInterstitialAd
 * builds the ad and registers this instance as its load/show and revenue listener. Load, IsLoaded,
 * Show and Clear act on that ad and do nothing when it is absent. Every SDK callback is forwarded
 * to the static listener name, with m_typeName in the payload so the Unity side can tell instances
 * apart.
 */
package com.valdelix.hladvertisement.applovinmax;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import hardlight.hladvertisement.AdvertisementUtility;
import com.unity3d.player.UnityPlayer;

import hardlight.hlcore.ActivityCore;
import hardlight.hlcore.HLOutput;
import hardlight.hlcore.HLUnityCore;

public class AppLovinMaxInterstitialProvider implements MaxAdListener, MaxAdRevenueListener
{
    private static final String LOG_PREFIX = AppLovinMaxAdMediator.LogPrefix + " [Interstitial]";

    // Listener.
    private static String s_listenerName;

    // Interstitial.
    private String m_typeName;
    /**
     * Null until a successful create and again after Unity_Clear.
     */
    private MaxInterstitialAd m_interstitialAd;

    public static void Unity_SetListenerName(String listenerName)
    {
        s_listenerName = listenerName;
    }
    /**
     * typeName is stored before construction, so it is set even if creating the ad throws and the
     * exception is only logged.
     */
    public void Unity_CreateInterstitialAd(String adUnitId, String typeName)
    {
        try
        {
            m_typeName = typeName;

            AppLovinSdk sdk = AppLovinMaxAdMediator.GetSdk();
            ActivityCore activity = HLUnityCore.Instance().GetActivity();

            m_interstitialAd = new MaxInterstitialAd(adUnitId, sdk, activity);
            m_interstitialAd.setListener(this);
            m_interstitialAd.setRevenueListener(this);
        }
        catch (Exception e)
        {
            HLOutput.LogError(LOG_PREFIX, "Failed to create an interstitial Ad: " + e);
        }
    }
    /**
     * A call before create is a silent no-op; the result of a load arrives through onAdLoaded or
     * onAdLoadFailed.
     */
    public void Unity_Load()
    {
        if (m_interstitialAd == null)
            return;

        m_interstitialAd.loadAd();
    }
    public boolean Unity_IsLoaded()
    {
        if (m_interstitialAd == null)
            return false;
        return m_interstitialAd.isReady();
    }
    /**
     * If the ad is missing or not ready, nothing is shown and no message goes to Unity; callers
     * can check Unity_IsLoaded first.
     */
    public void Unity_Show()
    {
        if (m_interstitialAd == null || !m_interstitialAd.isReady())
            return;

        m_interstitialAd.showAd();
    }
    /**
     * The listeners are detached before destroy so no callbacks follow; calling this before create
     * or a second time just leaves the field null.
     */
    public void Unity_Clear()
    {
        if (m_interstitialAd != null)
        {
            m_interstitialAd.setListener(null);
            m_interstitialAd.setRevenueListener(null);
            m_interstitialAd.destroy();
        }
        m_interstitialAd = null;
    }
    @Override
    public void onAdLoaded(MaxAd maxAd)
    {
        AdvertisementUtility.Log(LOG_PREFIX, "onAdLoaded with ad id: " + maxAd.getAdUnitId() + " and type: " + m_typeName);
        UnityPlayer.UnitySendMessage(s_listenerName, "OnLoaded", m_typeName);
    }
    @Override
    public void onAdLoadFailed(final String adUnitId, MaxError error)
    {
        if (!AppLovinMaxUtility.IsNetworkError(error)) {
            AdvertisementUtility.LogError(LOG_PREFIX, "onAdLoadFailed", new AppLovinMaxError(adUnitId, error));
        }
        // Payload is "type|code|message"; for example, type "T", code 5 and message "m" give
        // "T|5|m".
        String message = String.format("%s|%s|%s",
                m_typeName,error.getCode(),error.getMessage());

        UnityPlayer.UnitySendMessage(s_listenerName, "OnInterstitialLoadFailed", message);
    }
    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError)
    {
        AdvertisementUtility.LogError(LOG_PREFIX, "onAdDisplayFailed", new AppLovinMaxError(maxAd.getAdUnitId(), maxError));

        String message = String.format("%s|%s|%s",
                m_typeName,maxError.getCode(),maxError.getMessage());

        UnityPlayer.UnitySendMessage(s_listenerName, "OnInterstitialError", message);
    }
    @Override
    public void onAdDisplayed(MaxAd maxAd)
    {
        AdvertisementUtility.Log(LOG_PREFIX, "onAdDisplayed");
        // OnShown comes from the SDK's displayed callback, unlike the banner, which sends it from
        // Unity_Show.
        UnityPlayer.UnitySendMessage(s_listenerName, "OnShown", m_typeName);
    }
    @Override
    public void onAdClicked(MaxAd maxAd)
    {
        AdvertisementUtility.Log(LOG_PREFIX, "onAdClicked");
        UnityPlayer.UnitySendMessage(s_listenerName, "OnClicked", m_typeName);
    }
    @Override
    public void onAdHidden(MaxAd maxAd)
    {
        AdvertisementUtility.Log(LOG_PREFIX, "onAdHidden");
        UnityPlayer.UnitySendMessage(s_listenerName, "OnHidden", m_typeName);
    }
    @Override
    public void onAdRevenuePaid(MaxAd maxAd){
        AdvertisementUtility.Log(LOG_PREFIX, "onAdRevenuePaid");

        // Payload is "type|revenue|precision|network", the banner's revenue format with the type
        // name in front.
        String message = String.format("%s|%s|%s|%s",
                m_typeName,
                maxAd.getRevenue(),
                maxAd.getRevenuePrecision(),
                maxAd.getNetworkName());

        UnityPlayer.UnitySendMessage(s_listenerName, "OnInterstitialRevenue", message);
    }
}
