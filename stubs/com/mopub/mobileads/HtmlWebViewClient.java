// Stand-in for MoPub's HTML ad web view client (MoPub is not served): a plain web view client that
// keeps its view, listener and creative id.
package com.mopub.mobileads;

import android.webkit.WebViewClient;

public class HtmlWebViewClient extends WebViewClient
{
	private final HtmlWebView m_view;
	private final BaseHtmlWebView.BaseWebViewListener m_listener;
	private final String m_dspCreativeId;

	public HtmlWebViewClient( HtmlWebView a_view, BaseHtmlWebView.BaseWebViewListener a_listener, String a_dspCreativeId )
	{
		m_view = a_view;
		m_listener = a_listener;
		m_dspCreativeId = a_dspCreativeId;
	}
}
