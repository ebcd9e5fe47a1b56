// Stand-in for the Appnext banner SDK's base view (Appnext is not served): a plain empty view that
// keeps what it is given and loads no ad.
package com.appnext.banners;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.appnext.core.callbacks.OnECPMLoaded;

public class BaseBannerView extends FrameLayout
{
	private String m_placementId;
	private BannerSize m_bannerSize;
	private BannerListener m_listener;
	private BannerAdRequest m_request;

	public BaseBannerView( Context a_context )
	{
		super( a_context );
	}

	public BaseBannerView( Context a_context, AttributeSet a_attrs )
	{
		super( a_context, a_attrs );
	}

	public BaseBannerView( Context a_context, AttributeSet a_attrs, int a_defStyleAttr )
	{
		super( a_context, a_attrs, a_defStyleAttr );
	}

	public BaseBannerView( Context a_context, AttributeSet a_attrs, int a_defStyleAttr, int a_defStyleRes )
	{
		super( a_context, a_attrs, a_defStyleAttr, a_defStyleRes );
	}

	public void setPlacementId( String a_placementId )
	{
		m_placementId = a_placementId;
	}

	public void setBannerSize( BannerSize a_bannerSize )
	{
		m_bannerSize = a_bannerSize;
	}

	public void setBannerListener( BannerListener a_listener )
	{
		m_listener = a_listener;
	}

	public void loadAd( BannerAdRequest a_request )
	{
		m_request = a_request;
	}

	/**
	 * Never calls the listener here, while Appnext answers with the banner's eCPM.
	 */
	public void getECPM( BannerAdRequest a_request, OnECPMLoaded a_listener )
	{
	}

	public void destroy()
	{
		m_listener = null;
		m_request = null;
		removeAllViews();
	}
}
