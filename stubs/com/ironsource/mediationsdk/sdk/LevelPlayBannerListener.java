// Stand-in for the IronSource (LevelPlay) banner listener (an ad service that can't run here).
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;

public interface LevelPlayBannerListener
{
	void onAdLoaded( AdInfo a_info );

	void onAdLoadFailed( IronSourceError a_error );

	void onAdClicked( AdInfo a_info );

	void onAdScreenPresented( AdInfo a_info );

	void onAdScreenDismissed( AdInfo a_info );

	void onAdLeftApplication( AdInfo a_info );
}
