/*
 * Registers the AppLovin SDK key with the MoPub mediator as the AppLovin adapter's configuration,
 * then initialises the AppLovin SDK on Unity's current activity and notifies a named Unity object
 * when initialisation finishes.
 */
package hardlight.hladvertisement.mopub;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.mopub.mobileads.AppLovinAdapterConfiguration;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public final class AppLovin
{
    public static void Initialise(final String listenerName, final String sdkKey)
    {
        // Add mediation configuration
        final Map<String, String> localExtras = new HashMap<>();
        // The adapter looks up the key under the name "sdk_key", so the same key feeds both
        // mediation and direct SDK start-up.
        localExtras.put("sdk_key", sdkKey);
        MoPubAdMediator.AddMediatedNetworkConfiguration(AppLovinAdapterConfiguration.class.getName(), localExtras);

        // Initialise the SDK
        final Activity activity = UnityPlayer.currentActivity;
        final AppLovinSdkSettings settings = new AppLovinSdkSettings(activity);
        final AppLovinSdk sdk = AppLovinSdk.getInstance(sdkKey, settings, activity);
        sdk.initializeSdk(new AppLovinSdk.SdkInitializationListener()
        {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                // Fires whatever the configuration holds, with an empty payload.
                UnityPlayer.UnitySendMessage(listenerName, "OnInitialisationFinished", "");
            }
        });
    }
}
