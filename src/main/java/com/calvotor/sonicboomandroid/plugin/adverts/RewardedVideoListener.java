/*
 * Passes MoPub rewarded-video callbacks on to AdsManager: a load failure calls
 * AdsManager.RewardedVideoFailed, and closing the video calls AdsManager.RewardedVideoEnded with
 * whether a reward was earned. The m_reward flag carries that answer between callbacks: it is
 * cleared when playback starts, set on completion and read on close.
 */
package com.calvotor.sonicboomandroid.plugin.adverts;

import android.support.annotation.NonNull;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.calvotor.sonicboomandroid.plugin.HLDebug;

import java.util.Set;

public class RewardedVideoListener implements MoPubRewardedVideoListener{

	private boolean m_reward = false;
	
	@Override
	public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
		HLDebug.Log( "HL_ADS", "onRewardedVideoLoadSuccess");
	}

	@Override
	public void onRewardedVideoLoadFailure(@NonNull String adUnitId,
			@NonNull MoPubErrorCode errorCode) {

		HLDebug.Log("HL_ADS", "onRewardedVideoLoadFailure " + errorCode);
		
		AdsManager.RewardedVideoFailed();
	}

	@Override
	public void onRewardedVideoStarted(@NonNull String adUnitId) {
		HLDebug.Log( "HL_ADS", "onRewardedVideoStarted") ;
		
		// Clearing here keeps a reward from an earlier video from counting for this one.
		m_reward = false;
	}

	@Override
	public void onRewardedVideoPlaybackError(@NonNull String adUnitId,
			@NonNull MoPubErrorCode errorCode) {
		
		HLDebug.Log( "HL_ADS", "onRewardedVideoPlaybackError " + errorCode) ;
	}

	@Override
	public void onRewardedVideoClosed(@NonNull String adUnitId) {
		
		// Reports false when no completion callback has arrived since the last start, for example
		// when the viewer closes the video early.
		AdsManager.RewardedVideoEnded( m_reward );
		
		HLDebug.Log("HL_ADS", "onRewardedVideoCompleted");
	}

	@Override
	public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds,
			@NonNull MoPubReward reward) {

		m_reward = true;
		
		HLDebug.Log("HL_ADS", "onRewardedVideoCompleted");
	}
}
