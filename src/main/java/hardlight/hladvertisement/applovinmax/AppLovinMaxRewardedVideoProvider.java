/*
 * Connects an AppLovin MAX rewarded ad to a Unity game object. Unity calls the Unity_ methods to
 * create, load and show the ad. The SDK calls back into this class as the ad's listener, and most
 * callbacks are forwarded with UnitySendMessage to the object named in m_listenerName.
 * Unity_CreateRewardedVideoAd must run before Unity_IsLoaded, Unity_Load or Unity_Show, because
 * those methods use m_rewardedAd without a null check. Unity_Clear detaches the listener and drops
 * the ad reference.
 */
package hardlight.hladvertisement.applovinmax;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.unity3d.player.UnityPlayer;

import hardlight.hladvertisement.AdvertisementUtility;
import hardlight.hlcore.HLUnityCore;

public final class AppLovinMaxRewardedVideoProvider implements MaxRewardedAdListener
{
    private final String LogPrefix = "[AppLovinMax] [RewardedVideo]";
    /**
     * Name of the Unity game object that receives messages, set by Unity_SetListenerName and read
     * by each callback when it is called.
     */
    private String m_listenerName;
    private MaxRewardedAd m_rewardedAd;

    public void Unity_Clear()
    {
        if (this.m_rewardedAd != null)
        {
            // Removing the listener stops the SDK from calling back into this provider after it is
            // cleared.
            this.m_rewardedAd.setListener(null);
        }
        this.m_rewardedAd = null;
    }

    public void Unity_CreateRewardedVideoAd(String adUnitId)
    {
        // The ad is built from the SDK held by AppLovinMaxAdMediator and the current activity from
        // HLUnityCore, and it replaces any earlier reference.
        this.m_rewardedAd = MaxRewardedAd.getInstance(adUnitId, AppLovinMaxAdMediator.GetSdk(), HLUnityCore.Instance().GetActivity());
        this.m_rewardedAd.setListener(this);
    }

    public boolean Unity_IsLoaded()
    {
        return this.m_rewardedAd.isReady();
    }

    public void Unity_Load()
    {
        this.m_rewardedAd.loadAd();
    }

    public void Unity_SetListenerName(String listenerName)
    {
        this.m_listenerName = listenerName;
    }

    public void Unity_Show()
    {
        // If the ad is not ready, nothing is shown and no message is sent to Unity.
        if (this.m_rewardedAd.isReady())
        {
            this.m_rewardedAd.showAd();
        }
    }

    public void onAdClicked(MaxAd ad)
    {
        AdvertisementUtility.Log(this.LogPrefix, String.format("Rewarded video clicked of ad unit id %s.", ad.getAdUnitId()));
        UnityPlayer.UnitySendMessage(this.m_listenerName, "OnClicked", "");
    }

    public void onAdDisplayFailed(MaxAd ad, MaxError error)
    {
        AdvertisementUtility.LogError(this.LogPrefix, "onAdDisplayFailed", new AppLovinMaxError(ad.getAdUnitId(), error));
        // Payload is "code|message", for example code 5 and message "x" give "5|x".
        UnityPlayer.UnitySendMessage(this.m_listenerName, "OnError", String.format("%s|%s", error.getCode(), error.getMessage()));
    }

    public void onAdDisplayed(MaxAd ad)
    {
        AdvertisementUtility.Log(this.LogPrefix, String.format("Rewarded video started of ad unit id %s.", ad.getAdUnitId()));
        UnityPlayer.UnitySendMessage(this.m_listenerName, "OnShown", "");
    }

    public void onAdHidden(MaxAd ad)
    {
        AdvertisementUtility.Log(this.LogPrefix, String.format("Rewarded video closed of ad unit id %s.", ad.getAdUnitId()));
        UnityPlayer.UnitySendMessage(this.m_listenerName, "OnHidden", "");
    }

    public void onAdLoadFailed(String adUnitId, MaxError error)
    {
        // Only the log entry is skipped for these codes; Unity still receives OnLoadFailed.
        if (!AppLovinMaxUtility.IsNetworkError(error))
        {
            AdvertisementUtility.LogError(this.LogPrefix, "onAdLoadFailed", new AppLovinMaxError(adUnitId, error));
        }
        UnityPlayer.UnitySendMessage(this.m_listenerName, "OnLoadFailed", String.format("%s|%s", error.getCode(), error.getMessage()));
    }

    public void onAdLoaded(MaxAd ad)
    {
        AdvertisementUtility.Log(this.LogPrefix, String.format("Rewarded video load success of ad unit id %s.", ad.getAdUnitId()));
        UnityPlayer.UnitySendMessage(this.m_listenerName, "OnLoaded", "");
    }

    /**
     * Only logged; no message goes to Unity.
     */
    public void onRewardedVideoCompleted(MaxAd ad)
    {
        AdvertisementUtility.Log(this.LogPrefix, String.format("onRewardedVideoCompleted %s.", ad.getAdUnitId()));
    }

    public void onRewardedVideoStarted(MaxAd ad)
    {
        AdvertisementUtility.Log(this.LogPrefix, String.format("onRewardedVideoStarted %s.", ad.getAdUnitId()));
    }

    public void onUserRewarded(MaxAd ad, MaxReward reward)
    {
        AdvertisementUtility.Log(this.LogPrefix, "Rewarded video completed of ad unit id: " + ad.getAdUnitId() + "with reward label: '" + reward.getLabel() + "' amount: '" + reward.getAmount() + "' and isSuccessful: true'.");
        // The payload is always "true"; the reward label and amount are only logged.
        UnityPlayer.UnitySendMessage(this.m_listenerName, "OnReceivedReward", "true");
    }
}
