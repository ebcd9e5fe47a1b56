/*
 * Bridges Unity calls to the IronSource mediation SDK. It stores the name of the Unity object that
 * receives callbacks, starts the SDK for the chosen ad unit kinds, and forwards consent.
 * Unity_SetListenerName should run before Unity_Initialise, because the impression listener copies
 * the stored name when it is created. The completion callback reads the name only when it fires.
 */
package com.valdelix.hladvertisement.ironsource;

import android.app.Activity;

import hardlight.hladvertisement.HLAdvertisement;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public final class IronSourceAdMediator {


    public static final String LOG_PREFIX = "[IronSource]";

    private static String s_listenerName;



    public static void Unity_SetListenerName(final String listener)
    {
        s_listenerName = listener;
    }

    public static void Unity_Initialise(
        final String appKey,
        final boolean rewardedVideo,
        final boolean interstitial,
        final boolean banner)
    {
        // The list holds only the units whose flag is true, in the order rewarded video,
        // interstitial, banner. With all three flags false, init receives an empty array.
        final List<IronSource.AD_UNIT> adUnitTypes = new ArrayList<>();
        if (rewardedVideo) {
            adUnitTypes.add(IronSource.AD_UNIT.REWARDED_VIDEO);
        }
        if (interstitial) {
            adUnitTypes.add(IronSource.AD_UNIT.INTERSTITIAL);
        }
        if (banner) {
            adUnitTypes.add(IronSource.AD_UNIT.BANNER);
        }

        final Activity activity = UnityPlayer.currentActivity;

        // Integration checks and adapter debug output run only when the shared advertisement
        // logging switch is on.
        if (HLAdvertisement.IsAdSdkLoggingEnabled()) {
            IntegrationHelper.validateIntegration(activity);
            IronSource.setAdaptersDebug(true);
        }

        final IronSource.AD_UNIT[] adUnitTypeArray = new IronSource.AD_UNIT[adUnitTypes.size()];
        adUnitTypes.toArray(adUnitTypeArray);

        // The impression listener is registered before init, so it is in place for any impression
        // reported after startup.
        IronSourceImpressionDataListener impressionDataListener = new IronSourceImpressionDataListener(s_listenerName);
        IronSource.addImpressionDataListener(impressionDataListener);

        IronSource.init(
            activity,
            appKey,
            new InitializationListener()
            {
                @Override
                public void onInitializationComplete()
                {
                    // Sends an empty payload to the OnInitialisationFinished method of the Unity
                    // object named at the time the callback fires.
                    UnityPlayer.UnitySendMessage(s_listenerName, "OnInitialisationFinished","");
                }
            },
            adUnitTypeArray);
    }

    public static void Unity_SetConsent(boolean consentState)
    {
        IronSource.setConsent(consentState);
    }

}
