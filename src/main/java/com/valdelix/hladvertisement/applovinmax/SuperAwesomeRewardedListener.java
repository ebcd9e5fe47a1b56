/*
 * Translates each SuperAwesome ad event into the matching MaxRewardedAdapterListener callback,
 * turning load and display failures into MaxAdapterError values. A reward is granted at most once,
 * on adClosed, and only when adEnded arrived before any adClosed. Closing before the video ends
 * therefore hides the ad without a reward.
 */
package com.valdelix.hladvertisement.applovinmax;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.valdelix.hladvertisement.AdvertisementUtility;

import tv.superawesome.sdk.publisher.SAEvent;
import tv.superawesome.sdk.publisher.SAInterface;

/**
 * Bridges callbacks from the SuperAwesome SDK to AppLovin's version.
 */
public class SuperAwesomeRewardedListener implements SAInterface {
	private static final String LOG_PREFIX = "[SuperAwesomeRewardedListener]";
	private final MaxRewardedAdapterListener m_listener;
	/**
	 * Holds whichever of adEnded or adClosed arrives first; setFirstCloseEvent sets it once and
	 * this class never clears it.
	 */
	private SAEvent m_firstCloseEvent;
	private boolean m_awarded = false;

	public SuperAwesomeRewardedListener(MaxRewardedAdapterListener listener) {
		m_listener = listener;
	}

	@Override public void onEvent(int placementID, SAEvent event) {
		switch (event) {
		case adLoaded:
		case adAlreadyLoaded: {
			m_listener.onRewardedAdLoaded();
		} break;
		case adEmpty: {
			MaxAdapterError error = new MaxAdapterError(204, "No fill", placementID, event.toString());
			m_listener.onRewardedAdLoadFailed(error);
		} break;
		case adFailedToLoad: {
			MaxAdapterError error = new MaxAdapterError(-5200, "Unspecified error", placementID, event.toString());
			m_listener.onRewardedAdLoadFailed(error);
		} break;
		case adShown: {
			m_listener.onRewardedAdDisplayed();
		} break;
		case adFailedToShow: {
			MaxAdapterError error = new MaxAdapterError(-4205, "Ad display failed", placementID, event.toString());
			m_listener.onRewardedAdDisplayFailed(error);
		} break;
		case adClicked: {
			m_listener.onRewardedAdClicked();
		} break;
		case adEnded: {
			setFirstCloseEvent(event);
			m_listener.onRewardedAdVideoCompleted();
		} break;
		case adClosed: {
			setFirstCloseEvent(event);
			// Example: adEnded then adClosed rewards once. If adClosed comes first, the field
			// stays adClosed, so no reward is given even if adEnded follows.
			if (!m_awarded && m_firstCloseEvent == SAEvent.adEnded) {
				// this reward check prevents race incidents with late adClosed events
				m_awarded = true;
				// The reported amount is 0; the onUserRewarded call itself is what tells AppLovin
				// the user earned the reward.
				MaxReward reward = new MaxReward() {
					@Override public int getAmount() { return 0; }
					@Override public String getLabel() { return ""; }
				};
				m_listener.onUserRewarded(reward);
			}
			// Hidden is reported on every adClosed, whether a reward was given or not.
			m_listener.onRewardedAdHidden();
		} break;
		default: {
			AdvertisementUtility.LogError(LOG_PREFIX, "Unexpected event type: " + event.toString());
		} break;
		}
	}

	private void setFirstCloseEvent(SAEvent event) {
		if (m_firstCloseEvent != null) {
			return;
		}
		m_firstCloseEvent = event;
	}
}
