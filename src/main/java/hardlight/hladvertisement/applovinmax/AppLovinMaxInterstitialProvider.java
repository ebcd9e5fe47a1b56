/*
 * Wraps one AppLovin MAX interstitial ad per provider instance and passes its events on to a Unity
 * object. Unity_CreateInterstitialAd must run first: before it, and after Unity_Clear, Unity_Load
 * and Unity_Show do nothing and Unity_IsLoaded returns false. Most messages carry the type name
 * given at creation as their payload, so the receiver can tell instances apart. The listener name
 * is static and shared by all instances.
 */
package hardlight.hladvertisement.applovinmax;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.unity3d.player.UnityPlayer;

import hardlight.hladvertisement.AdvertisementUtility;
import hardlight.hlcore.ActivityCore;
import hardlight.hlcore.HLUnityCore;

public class AppLovinMaxInterstitialProvider implements MaxAdListener
{
    //==========================================================================
    //==
    //== CONSTANTS
    //====================

    private static final String s_LogPrefix = AppLovinMaxAdMediator.LogPrefix +
        " [Interstitial]";



    //==========================================================================
    //==
    //== PUBLIC FUNCTIONS (UNITY)
    //====================

    public static void Unity_SetListenerName(String listenerName)
    {
        s_listenerName = listenerName;
    }

    /**
     * Destroys the SDK ad and drops the reference, so the instance again acts as if no ad had been
     * created.
     */
    public void Unity_Clear()
    {
        if (m_interstitialAd != null)
        {
            m_interstitialAd.destroy();
        }

        m_interstitialAd = null;
    }

    /**
     * Uses the SDK object AppLovinMaxAdMediator holds at this moment, so it should follow
     * Unity_Initialise. The type name is kept for the payload of later event messages.
     */
    public void Unity_CreateInterstitialAd(String adUnitId, String typeName)
    {
        m_typeName = typeName;

        AppLovinSdk sdk = AppLovinMaxAdMediator.GetSdk();
        ActivityCore activity = HLUnityCore.Instance().GetActivity();

        m_interstitialAd = new MaxInterstitialAd(adUnitId, sdk, activity);
        m_interstitialAd.setListener(this);
    }

    public boolean Unity_IsLoaded()
    {
        if (m_interstitialAd == null)
        {
            return false;
        }

        return m_interstitialAd.isReady();
    }

    public void Unity_Load()
    {
        if (m_interstitialAd == null)
        {
            return;
        }

        m_interstitialAd.loadAd();
    }

    /**
     * When no ad is ready, nothing is shown and no message is sent, so the caller should check
     * Unity_IsLoaded or wait for OnLoaded.
     */
    public void Unity_Show()
    {
        // Does the ad exist?
        if (m_interstitialAd != null && m_interstitialAd.isReady())
        {
            // Show the ad.
            m_interstitialAd.showAd();
        }
    }



    //==========================================================================
    //==
    //== PUBLIC FUNCTIONS (AD LISTENER)
    //====================

    @Override
    public void onAdClicked(MaxAd maxAd)
    {
        AdvertisementUtility.Log(s_LogPrefix, "onAdClicked");

        UnityPlayer.UnitySendMessage(s_listenerName, "OnClicked", m_typeName);
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd)
    {
        AdvertisementUtility.Log(s_LogPrefix, "onAdDisplayed" );

        UnityPlayer.UnitySendMessage(s_listenerName, "OnShown", m_typeName);
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError error)
    {
        AdvertisementUtility.LogError
        (
            s_LogPrefix,
            "onAdDisplayFailed",
            new AppLovinMaxError(maxAd.getAdUnitId(), error)
        );

        String errorMessageBuilder = String.format
        (
            "%s|%s",
            error.getCode(),
            error.getMessage()
        );

		// Unlike the other messages, OnError carries "code|message" without the type name.
		UnityPlayer.UnitySendMessage(s_listenerName, "OnError", errorMessageBuilder);
    }

    @Override
    public void onAdHidden(MaxAd maxAd)
    {
        AdvertisementUtility.Log(s_LogPrefix, "onAdHidden" );

        UnityPlayer.UnitySendMessage(s_listenerName, "OnHidden", m_typeName);
    }

    @Override
    public void onAdLoaded(MaxAd maxAd)
    {
        AdvertisementUtility.Log(s_LogPrefix, "onAdLoaded with ad id: " + maxAd.getAdUnitId() + " and type: " + m_typeName );

        UnityPlayer.UnitySendMessage(s_listenerName, "OnLoaded", m_typeName);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error)
    {
        // Network failures skip the error log but are still reported to Unity.
        if (!AppLovinMaxUtility.IsNetworkError(error))
        {
	        AdvertisementUtility.LogError
	        (
	            s_LogPrefix,
	            "onAdLoadFailed",
	            new AppLovinMaxError(adUnitId, error)
	        );
	    }

        // Example: type T, code C and message M are sent as "T|C|M" under the
        // interstitial-specific method name OnInterstitialLoadFailed.
        String errorMessageBuilder = String.format
        (
            "%s|%s|%s",
            m_typeName,
            error.getCode(),
            error.getMessage()
        );

		UnityPlayer.UnitySendMessage(s_listenerName, "OnInterstitialLoadFailed", errorMessageBuilder);
    }



    //==========================================================================
    //==
    //== FIELDS
    //====================

    private static String s_listenerName;
    private MaxInterstitialAd m_interstitialAd;
    private String m_typeName;
}
//##
//##
//################################################################################
