/*
 * Static entry points for the AppLovin MAX SDK: one-time initialisation, privacy flags and the
 * mediation debugger. Unity_Initialise stores the SDK object in s_sdk. The banner and interstitial
 * providers read it through GetSdk when they build ad objects. Completion is reported to the Unity
 * object named by listenerName with an OnInitialisationFinished message. A second call is refused
 * while initialisation is pending, or while the stored SDK reports that it is enabled.
 */
package hardlight.hladvertisement.applovinmax;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.unity3d.player.UnityPlayer;

import hardlight.hladvertisement.AdvertisementUtility;
import hardlight.hladvertisement.HLAdvertisement;
import hardlight.hlcore.ActivityCore;
import hardlight.hlcore.HLUnityCore;

//################################################################################
//##
//## APPLOVINMAXADMEDIATOR
//##
//## SDK wrapper for AppLovin Max SDK.
//##
//################################################################################

public final class AppLovinMaxAdMediator
{
    //==========================================================================
    //==
    //== CONSTANTS
    //====================

    public static final String LogPrefix = "[AppLovinMax]";



    //==========================================================================
    //==
    //== PUBLIC PROPERTIES
    //====================

    public static AppLovinSdk GetSdk()
    {
        // Null before Unity_Initialise and after Unity_Clear; ads built by the providers get
        // whatever is stored here at that moment.
        return s_sdk;
    }



    //==========================================================================
    //==
    //== PUBLIC FUNCTIONS
    //====================

    public static void Unity_Clear()
    {
        // Only drops the reference and leaves s_isInitialising unchanged, so a clear during a
        // pending initialisation still blocks the next Unity_Initialise until the completion
        // callback runs.
        s_sdk = null;
    }

    public static void Unity_Initialise(String sdkKey, String listenerName)
    {
        if (s_isInitialising)
        {
            AdvertisementUtility.LogError(LogPrefix, "Ad mediator is still initialising.");
            return;
        }

        if ((s_sdk != null) && (s_sdk.isEnabled()))
        {
            AdvertisementUtility.LogError(LogPrefix, "Ad mediator is already initialised.");
            return;
        }

        AdvertisementUtility.Log
        (
            LogPrefix,
            String.format("Initialising with SDK key %s .", sdkKey)
        );

        // Set before initializeSdk and cleared only in its completion callback, so calls that
        // arrive in between are refused by the first check above.
        s_isInitialising = true;

        s_listenerName = listenerName;

        ActivityCore contextActivity = HLUnityCore.Instance().GetActivity();

        AppLovinSdkSettings settings = new AppLovinSdkSettings(contextActivity);
        // The logging flag is read here once; enabling it later does not change this SDK instance.
        settings.setVerboseLogging(HLAdvertisement.IsAdSdkLoggingEnabled());

        // Initialise AppLovin Max Ad mediator.
        s_sdk = AppLovinSdk.getInstance(sdkKey, settings, contextActivity);
        s_sdk.setMediationProvider("max");

        // Wait for SDK initialisation to finish.
        s_sdk.initializeSdk
        (
            new AppLovinSdk.SdkInitializationListener()
            {
                @Override
                public void onSdkInitialized(AppLovinSdkConfiguration apiConfiguration)
                {
                    AdvertisementUtility.Log(LogPrefix, "Initialisation finished.");

                    s_isInitialising = false;

                    UnityPlayer.UnitySendMessage(s_listenerName, "OnInitialisationFinished", "");
                }
            }
        );
    }

    /**
     * The privacy setters use the application context and do not touch s_sdk, so they can be
     * called before initialisation.
     */
    public static void Unity_SetAgeRestrictedUser(boolean isRestricted)
    {
        AppLovinPrivacySettings.setIsAgeRestrictedUser(isRestricted, HLUnityCore.Instance().GetAppContext());
    }

    public static void Unity_SetCCPADoNotSell(boolean doNotSell)
    {
        AppLovinPrivacySettings.setDoNotSell(doNotSell, HLUnityCore.Instance().GetAppContext());
    }

    public static void Unity_SetConsent(boolean hasConsent)
    {
        AppLovinPrivacySettings.setHasUserConsent(hasConsent, HLUnityCore.Instance().GetAppContext());
    }

    public static void Unity_ShowMediationDebugger()
    {
        if (s_sdk == null)
        {
            AdvertisementUtility.LogError(LogPrefix, "Ad mediator is not initialised.");
            return;
        }

        // Requires a stored SDK object; it does not check whether initialisation has finished.
        s_sdk.showMediationDebugger();
    }



    //==========================================================================
    //==
    //== FIELDS
    //====================

    private static AppLovinSdk s_sdk;
    private static String s_listenerName;
    private static boolean s_isInitialising;
}

//##
//##
//################################################################################
