// Stand-in for the IronSource banner view (an ad service that can't run here): a plain view that
// IronSource.loadBanner answers through.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

public class IronSourceBannerLayout extends FrameLayout
{
	LevelPlayBannerListener m_listener;
	boolean m_destroyed;

	public IronSourceBannerLayout( Activity a_activity, ISBannerSize a_size )
	{
		// a_size is ignored, so the view gets no banner dimensions.
		super( a_activity );
	}

	public void setLevelPlayBannerListener( LevelPlayBannerListener a_listener )
	{
		m_listener = a_listener;
	}
}
