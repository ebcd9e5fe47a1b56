/*
 * Bridges MoPub rewarded video ads to a Unity script. The constructor registers the instance as
 * MoPub's rewarded video listener, and each callback logs the event and forwards it by
 * UnitySendMessage to the object named through SetListenerName. Load, Show and Clear post their
 * MoPub calls to the UI thread of Unity's current activity, while IsAvailable queries MoPub
 * directly on the calling thread. SetListenerName should be called before any ad is loaded,
 * because every callback sends to the stored name.
 */
package hardlight.hladvertisement.mopub;

import android.app.Activity;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.unity3d.player.UnityPlayer;

import hardlight.hladvertisement.AdvertisementUtility;
import hardlight.hlcore.CoreUtilities;

import java.util.Set;

public final class MoPubRewardedVideoProvider implements MoPubRewardedVideoListener
{
    /**
     * Target of every UnitySendMessage here; it stays null until SetListenerName runs.
     */
    private String m_listenerName;
    /**
     * Built on first use by GetLogPrefix and reused afterwards.
     */
    private String m_logPrefix;

    public MoPubRewardedVideoProvider()
    {
        MoPubRewardedVideos.setRewardedVideoListener(this);
    }

    public void SetListenerName(final String listenerName)
    {
        // listenerName: The name of the script in Unity that receives the rewarded video ad callbacks.
        m_listenerName = listenerName;
    }

    public void Show(final String adUnitId)
    {
        final Activity activity = UnityPlayer.currentActivity;
        // The MoPub call is only queued here, so Show returns before anything is displayed; the
        // outcome arrives later through OnShown or OnError.
        AdvertisementUtility.RunSafelyOnUiThread(GetLogPrefix(), activity, new Runnable()
        {
            @Override
            public void run()
            {
                MoPubRewardedVideos.showRewardedVideo(adUnitId);
            }
        });
    }

    public void Load(final String adUnitId)
    {
        final Activity activity = UnityPlayer.currentActivity;
        AdvertisementUtility.RunSafelyOnUiThread(GetLogPrefix(), activity, new Runnable()
        {
            @Override
            public void run()
            {
                MoPubRewardedVideos.loadRewardedVideo(adUnitId);
            }
        });
    }

    /**
     * Unlike Load and Show, this is not posted to the UI thread and answers at once.
     */
    public boolean IsAvailable(final String adUnitId)
    {
        return MoPubRewardedVideos.hasRewardedVideo(adUnitId);
    }

    private String GetLogPrefix()
    {
        if (CoreUtilities.IsNullOrEmpty(m_logPrefix))
        {
            // Yields "[MoPub] [RewardedVideo]".
            m_logPrefix = String.format("%s %s", "[MoPub]", "[RewardedVideo]");
        }
        return m_logPrefix;
    }

    public void Clear()
    {
        final Activity activity = UnityPlayer.currentActivity;
        AdvertisementUtility.RunSafelyOnUiThread(GetLogPrefix(), activity, new Runnable()
        {
            @Override
            public void run()
            {
                // Once this runs, no further callbacks reach this instance, and only the
                // constructor registers a listener again.
                MoPubRewardedVideos.setRewardedVideoListener(null);
            }
        });
    }

    @Override
    public void onRewardedVideoLoadSuccess(final String adUnitId)
    {
        final String logMessage = String.format("Rewarded video load success of ad unit id %s.", adUnitId);
        AdvertisementUtility.Log(GetLogPrefix(), logMessage);

        // Load success carries no payload; the ad unit id is only logged.
        UnityPlayer.UnitySendMessage(m_listenerName, "OnLoaded", "");
    }

    @Override
    public void onRewardedVideoLoadFailure(final String adUnitId, final MoPubErrorCode errorCode)
    {
        String logMessage = String.format("Rewarded video load failure of ad unit id %s with error code %s.", adUnitId, errorCode);
        AdvertisementUtility.LogError(GetLogPrefix(), logMessage);

        // Payload is the integer code, a pipe, then the error code's string form, so the Unity
        // side can split on '|'.
        final String message = String.format("%s|%s", errorCode.getIntCode(), errorCode);
        UnityPlayer.UnitySendMessage(m_listenerName, "OnLoadFailed", message);
    }

    @Override
    public void onRewardedVideoStarted(final String adUnitId)
    {
        String logMessage = String.format("Rewarded video started of ad unit id %s.", adUnitId);
        AdvertisementUtility.Log(GetLogPrefix(), logMessage);

        // MoPub's "started" maps to Unity's OnShown.
        UnityPlayer.UnitySendMessage(m_listenerName, "OnShown", "");
    }

    @Override
    public void onRewardedVideoPlaybackError(final String adUnitId, final MoPubErrorCode errorCode)
    {
        String logMessage = String.format("Rewarded video playback error of ad unit id %s with error code %s.", adUnitId, errorCode);
        AdvertisementUtility.LogError(GetLogPrefix(), logMessage);

        final String message = String.format("%s|%s", errorCode.getIntCode(), errorCode);
        // Uses the same "code|name" payload as OnLoadFailed.
        UnityPlayer.UnitySendMessage(m_listenerName, "OnError", message);
    }

    @Override
    public void onRewardedVideoClicked(final String adUnitId)
    {
        String logMessage = String.format("Rewarded video clicked of ad unit id %s.", adUnitId);
        AdvertisementUtility.Log(GetLogPrefix(), logMessage);

        UnityPlayer.UnitySendMessage(m_listenerName, "OnClicked", "");
    }

    @Override
    public void onRewardedVideoClosed(final String adUnitId)
    {
        String logMessage = String.format("Rewarded video closed of ad unit id %s.", adUnitId);
        AdvertisementUtility.Log(GetLogPrefix(), logMessage);

        // MoPub's "closed" maps to Unity's OnHidden.
        UnityPlayer.UnitySendMessage(m_listenerName, "OnHidden", "");
    }

    @Override
    public void onRewardedVideoCompleted(final Set<String> adUnitIds, final MoPubReward reward)
    {
        final StringBuilder idsBuilder = new StringBuilder("Rewarded video completed of ad unit ids ");
        // Each id is followed by a space, which also separates the last id from the "with reward"
        // text.
        for (final String adUnitId : adUnitIds)
        {
            idsBuilder.append(adUnitId).append(" ");
        }

        final String logMessage = idsBuilder.append("with reward label: '")
                .append(reward.getLabel())
                .append("' amount: '")
                .append(reward.getAmount())
                .append("' and isSuccessful: '")
                .append(reward.isSuccessful())
                .append("'.").toString();
        AdvertisementUtility.Log(GetLogPrefix(), logMessage);

        // Only the success flag reaches Unity, as the text "true" or "false"; the reward label and
        // amount appear only in the log.
        final String success = reward.isSuccessful() ? "true" : "false";
        UnityPlayer.UnitySendMessage(m_listenerName, "OnReceivedReward", success);
    }
}
