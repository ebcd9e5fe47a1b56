/*
 * Bridges one AppLovin MAX rewarded ad to Unity. Unity calls the Unity_ methods to set a listener
 * object name, create the ad for a unit id, and then load, query, show and clear it. The MAX SDK
 * calls back into the listener methods here, and each one logs and sends an event to Unity with
 * UnitySendMessage. Every callback sends to s_listenerName, so the listener name must be set
 * before events arrive. Until Unity_CreateRewardedVideoAd succeeds, and again after Unity_Clear,
 * load and show return quietly and Unity_IsLoaded reports false.
 */
package com.valdelix.hladvertisement.applovinmax;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import hardlight.hladvertisement.AdvertisementUtility;
import com.unity3d.player.UnityPlayer;

import hardlight.hlcore.HLOutput;
import hardlight.hlcore.HLUnityCore;

public final class AppLovinMaxRewardedVideoProvider implements MaxRewardedAdListener, MaxAdRevenueListener
{
    private static final String LOG_PREFIX = "[AppLovinMax] [RewardedVideo]";

    private MaxRewardedAd m_rewardedAd;
    /**
     * Static, so it is shared by every instance of this class, and the last Unity_SetListenerName
     * call applies to all of them.
     */
    private static String s_listenerName;

    public void Unity_SetListenerName(String listenerName)
    {
        s_listenerName = listenerName;
    }

    public void Unity_CreateRewardedVideoAd(String unitId)
    {
        try
        {
            // Creation needs the mediator's SDK and the current Unity activity. If getInstance
            // throws, the error is logged and m_rewardedAd keeps its previous value, which may be
            // null.
            m_rewardedAd = MaxRewardedAd.getInstance(unitId, AppLovinMaxAdMediator.GetSdk(), HLUnityCore.Instance().GetActivity());
            // Registering this object as both listeners routes load, display, reward and revenue
            // events through the callbacks below.
            m_rewardedAd.setListener(this);
            m_rewardedAd.setRevenueListener(this);
        }
        catch (Exception e)
        {
            HLOutput.LogError(LOG_PREFIX, "Failed to create a rewarded video ad: " + e);
        }
    }

    public void Unity_Load()
    {
        if (m_rewardedAd == null)
        {
            return;
        }

        m_rewardedAd.loadAd();
    }

    public boolean Unity_IsLoaded()
    {
        if (m_rewardedAd == null)
        {
            return false;
        }

        return m_rewardedAd.isReady();
    }

    public void Unity_Show()
    {
        // Showing needs a ready ad. Otherwise the call is ignored and Unity gets no message about
        // it.
        if (m_rewardedAd == null || !m_rewardedAd.isReady())
        {
            return;
        }

        m_rewardedAd.showAd();
    }

    public void Unity_Clear()
    {
        if (m_rewardedAd != null)
        {
            // Detaching both listeners before dropping the reference stops later events from the
            // old ad from being forwarded through this object.
            m_rewardedAd.setListener(null);
            m_rewardedAd.setRevenueListener(null);
        }

        m_rewardedAd = null;
    }

    @Override
    public void onAdLoaded(final MaxAd ad)
    {
        AdvertisementUtility.Log(LOG_PREFIX, String.format("Rewarded video load success of ad unit id %s.", ad.getAdUnitId()));
        UnityPlayer.UnitySendMessage(s_listenerName, "OnLoaded", "");
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error)
    {
        // Network errors are only kept out of the error log. They are still forwarded to Unity
        // below.
        if (!AppLovinMaxUtility.IsNetworkError(error))
        {
            AdvertisementUtility.LogError(LOG_PREFIX, "onAdLoadFailed", new AppLovinMaxError(adUnitId, error));
        }

        // Unity receives the code and message joined by a pipe. For example, code 3 with message
        // Timeout gives "3|Timeout".
        String loadError = String.format("%s|%s", error.getCode(), error.getMessage());
        UnityPlayer.UnitySendMessage(s_listenerName, "OnLoadFailed", loadError);
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error)
    {
        AdvertisementUtility.LogError(LOG_PREFIX, "onAdDisplayFailed", new AppLovinMaxError(ad.getAdUnitId(), error));

        String displayError = String.format("%s|%s", error.getCode(), error.getMessage());
        UnityPlayer.UnitySendMessage(s_listenerName, "OnError", displayError);
    }

    @Override
    public void onAdDisplayed(final MaxAd ad)
    {
        AdvertisementUtility.Log(LOG_PREFIX, String.format("Rewarded video started of ad unit id %s.", ad.getAdUnitId()));
        UnityPlayer.UnitySendMessage(s_listenerName, "OnShown", "");
    }

    @Override
    public void onAdClicked(final MaxAd ad)
    {
        AdvertisementUtility.Log(LOG_PREFIX, String.format("Rewarded video clicked of ad unit id %s.", ad.getAdUnitId()));
        UnityPlayer.UnitySendMessage(s_listenerName, "OnClicked", "");
    }

    @Override
    public void onAdHidden(final MaxAd ad)
    {
        AdvertisementUtility.Log(LOG_PREFIX, String.format("Rewarded video closed of ad unit id %s.", ad.getAdUnitId()));
        UnityPlayer.UnitySendMessage(s_listenerName, "OnHidden", "");
    }

    /**
     * Start and completion are only logged. Unity learns of a reward solely through
     * onUserRewarded.
     */
    @Override
    public void onRewardedVideoStarted(final MaxAd ad)
    {
        AdvertisementUtility.Log(LOG_PREFIX, String.format("onRewardedVideoStarted %s.", ad.getAdUnitId()));
    }

    @Override
    public void onRewardedVideoCompleted(final MaxAd ad)
    {
        AdvertisementUtility.Log(LOG_PREFIX, String.format("onRewardedVideoCompleted %s.", ad.getAdUnitId()));
    }

    @Override
    public void onUserRewarded(final MaxAd ad, final MaxReward reward)
    {
        AdvertisementUtility.Log(LOG_PREFIX, "Rewarded video completed of ad unit id: " + ad.getAdUnitId() + "with reward label: '" + reward.getLabel() + "' amount: '" + reward.getAmount()
                + "' and isSuccessful: true'.");
        // The payload is always "true". The reward label and amount are logged but not sent to
        // Unity.
        UnityPlayer.UnitySendMessage(s_listenerName, "OnReceivedReward", "true");
    }

    @Override
    public void onAdRevenuePaid(final MaxAd ad)
    {
        AdvertisementUtility.Log(LOG_PREFIX, "onAdRevenuePaid");
        // Revenue, precision and network name are joined by pipes. For example, revenue 0.002,
        // precision P and network N give "0.002|P|N".
        String payload = String.format("%s|%s|%s", ad.getRevenue(), ad.getRevenuePrecision(), ad.getNetworkName());
        UnityPlayer.UnitySendMessage(s_listenerName, "OnRevenue", payload);
    }
}
