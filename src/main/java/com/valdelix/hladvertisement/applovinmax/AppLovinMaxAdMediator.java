/*
 * Sets up the AppLovin SDK for calls coming from Unity and keeps the single SDK instance in static
 * state. Unity_Initialise creates the instance, and the banner and interstitial providers later
 * read it through GetSdk. Initialisation is asynchronous: s_isInitialising rejects overlapping
 * calls until the SDK callback clears it and sends "OnInitialisationFinished" to the Unity object
 * named at initialise time. The privacy setters write straight to AppLovinPrivacySettings with the
 * app context and never touch s_sdk, so they can be called before or after Unity_Initialise.
 */
package com.valdelix.hladvertisement.applovinmax;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import hardlight.hladvertisement.AdvertisementUtility;
import hardlight.hladvertisement.HLAdvertisement;
import com.unity3d.player.UnityPlayer;

import hardlight.hlcore.ActivityCore;
import hardlight.hlcore.HLUnityCore;

public final class AppLovinMaxAdMediator
{
    public static final String LogPrefix = "[AppLovinMax]";

    // State.
    private static AppLovinSdk s_sdk;
    /**
     * True from an accepted Unity_Initialise until the SDK's initialised callback runs; any call
     * in that window is rejected with an error log.
     */
    private static boolean s_isInitialising;

    /**
     * Unity GameObject that receives "OnInitialisationFinished"; it is replaced on each accepted
     * initialise call.
     */
    private static String s_listenerName;

    /**
     * Null before Unity_Initialise and after Unity_Clear; the providers pass the value straight
     * into their ad constructors.
     */
    public static AppLovinSdk GetSdk() {
        return s_sdk;
    }

    /*
     * Unity methods.
     */

    public static void Unity_Clear()
    {
        // Only the reference is dropped, and s_isInitialising keeps its value, so clearing while
        // initialisation is pending still blocks a new Unity_Initialise until that callback fires.
        s_sdk = null;
    }

    public static void Unity_Initialise(String sdkKey, String listenerName)
    {
        if (s_isInitialising)
        {
            AdvertisementUtility.LogError(LogPrefix, "Ad mediator is still initialising.");
            return;
        }

        // An existing instance that is not enabled falls through here, and the SDK is requested
        // again through getInstance.
        if (s_sdk != null && s_sdk.isEnabled())
        {
            AdvertisementUtility.LogError(LogPrefix, "Ad mediator is already initialised.");
            return;
        }

        AdvertisementUtility.Log(LogPrefix, String.format("Initialising with SDK key %s .", sdkKey));

        s_isInitialising = true;
        s_listenerName = listenerName;

        ActivityCore activity = HLUnityCore.Instance().GetActivity();

        AppLovinSdkSettings settings = new AppLovinSdkSettings(activity);
        // Verbose SDK logging follows the shared ad SDK logging switch rather than a separate
        // flag.
        settings.setVerboseLogging(HLAdvertisement.IsAdSdkLoggingEnabled());

        s_sdk = AppLovinSdk.getInstance(sdkKey, settings, activity);
        s_sdk.setMediationProvider("max");
        s_sdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration)
            {
                AdvertisementUtility.Log(LogPrefix, "Initialisation finished.");

                // Finish.
                s_isInitialising = false;
                UnityPlayer.UnitySendMessage(s_listenerName, "OnInitialisationFinished", "");
            }
        });
    }

    public static void Unity_ShowMediationDebugger()
    {
        // Only null is checked here, not isEnabled, so the debugger can be requested while
        // initialisation is still pending.
        if (s_sdk == null)
        {
            AdvertisementUtility.LogError(LogPrefix, "Ad mediator is not initialised.");
            return;
        }

        s_sdk.showMediationDebugger();
    }

    public static void Unity_SetConsent(boolean hasUserConsent) {
        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, HLUnityCore.Instance().GetAppContext());
    }

    public static void Unity_SetAgeRestrictedUser(boolean isAgeRestrictedUser) {
        AppLovinPrivacySettings.setIsAgeRestrictedUser(isAgeRestrictedUser, HLUnityCore.Instance().GetAppContext());
    }

    public static void Unity_SetCCPADoNotSell(boolean doNotSell) {
        AppLovinPrivacySettings.setDoNotSell(doNotSell, HLUnityCore.Instance().GetAppContext());
    }
}
