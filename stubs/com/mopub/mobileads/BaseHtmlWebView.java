// Stand-in for MoPub's HTML ad web view base (MoPub is not served): a plain web view with JavaScript
// on once initialised.
package com.mopub.mobileads;

import android.content.Context;
import android.webkit.WebView;

public class BaseHtmlWebView extends WebView
{
	/** Told about the ad page by the web view client. */
	public interface BaseWebViewListener
	{
	}

	public BaseHtmlWebView( Context a_context )
	{
		super( a_context );
	}

	public void init()
	{
		getSettings().setJavaScriptEnabled( true );
	}
}
