// Stand-in for the IronSource banner sizes (an ad service that can't run here).
package com.ironsource.mediationsdk;

public class ISBannerSize
{
	public static final ISBannerSize BANNER = new ISBannerSize( "BANNER" );
	public static final ISBannerSize RECTANGLE = new ISBannerSize( "RECTANGLE" );

	private final String m_description;

	private ISBannerSize( String a_description )
	{
		m_description = a_description;
	}

	public String getDescription()
	{
		return m_description;
	}
}
