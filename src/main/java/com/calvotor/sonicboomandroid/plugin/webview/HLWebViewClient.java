package com.calvotor.sonicboomandroid.plugin.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.safedk.android.utils.Logger;
import hardlight.hlcore.CoreUtilities;
import hardlight.hlcore.HLOutput;
import com.unity3d.player.UnityPlayer;

/**
 * Pure java web view client that allows us to respond to web view events.
 *
 */
public class HLWebViewClient extends WebViewClient
{
	/**
	 * The exit command, as sent by the C# client to trigger us to close the web view.
	 */
	private final String m_exitCommand;
	
	/**
	 * The home host as passed in by the C# client.  May be null if external link testing is allowed.
	 */
	private final String m_homeHost;
	
	/**
	 * The name of the game object on Unity that will receive messages.
	 */
	private final String m_unityGameObjectName;
	
	
	/**
	 * Constructor. 
	 * Must pass in the various intent details as we create this here.
	 */
	HLWebViewClient(final String a_exitCommand, final String a_homeHost, 
			final String a_unityGameObjectName)
	{
		m_exitCommand = a_exitCommand;
		m_homeHost = a_homeHost;
		m_unityGameObjectName = a_unityGameObjectName;
	}
	
	/**
	 * Constructor for the hardlight.hlwebview screen, which also passes a message separator. The one
	 * message this client sends has a single part, so the separator is not used.
	 */
	public HLWebViewClient(final String a_exitCommand, final String a_homeHost, 
			final String a_unityGameObjectName, final String a_messageSeparator)
	{
		this( a_exitCommand, a_homeHost, a_unityGameObjectName );
	}
	
	/**
	 * Called by the hardlight.hlwebview screen as it is destroyed, with its start URL. The client
	 * holds nothing to release, and Unity hears of a close only through the exit command.
	 */
	public void destroy( final String a_url )
	{
		HLOutput.Log( HLWebViewTokenMap.WEBVIEW_LOG_TAG, "Web view destroyed - " + a_url );
	}
	
	/**
	 * Logs load errors.
	 */
	@Override
	public void onReceivedError( WebView a_view, int a_errorCode, String a_description, String a_failingUrl )
	{
		HLOutput.Log( HLWebViewTokenMap.WEBVIEW_LOG_TAG, "Error (" + a_errorCode + ") - " + a_description );
	}

	/**
	 * Called when a URL is about to be loaded in the WebView.
	 * @param a_view The WebView that is initiating the callback.
	 * @param a_url The URL to be loaded.
	 */
	@Override
	public boolean shouldOverrideUrlLoading( WebView a_view, String a_url )
	{


		HLOutput.Log( HLWebViewTokenMap.WEBVIEW_LOG_TAG, "Loading URL - " + a_url );

		// Fetch the parsed URL object
		final Uri uri = Uri.parse( a_url );

		// The exit check runs before the host check, so an exit URL closes the view even on
		// another host. A null or empty command disables it. Matching is a substring test on the
		// whole URL, and Unity receives the URL path in Native_WebViewClosed.
		if( !CoreUtilities.IsNullOrEmpty( m_exitCommand ) && a_url.contains( m_exitCommand ) )
		{
			// Kill the activity (whichever screen holds the view), which will also remove it from the stack
			((Activity) a_view.getContext()).finish();
			
			// Notify Unity that the web view closed
			UnityPlayer.UnitySendMessage( m_unityGameObjectName, "Native_WebViewClosed", uri.getPath() );
		}
		// Do the host names match?
		else if( m_homeHost == null || m_homeHost.equalsIgnoreCase( uri.getHost() ) )
		{
			// No host limit, or the same host ignoring case: load inside this view.
			a_view.loadUrl(a_url);
		}
		else
		{
			// If not, hand the URL to an external app.
			HLOutput.Log( HLWebViewTokenMap.WEBVIEW_LOG_TAG, "External URL blocked (host = " + m_homeHost + ") (url = " + a_url + ")" );
			// Other hosts open in whatever app handles ACTION_VIEW, and this view stays on its
			// current page. With no such app the link is only logged.
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(a_url) );
			try
			{
				safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6( a_view.getContext(), intent );
			}
			catch( ActivityNotFoundException e )
			{
				HLOutput.Log( HLWebViewTokenMap.WEBVIEW_LOG_TAG, "No app opens - " + a_url );
			}
		}

		// Always true, because every navigation is handled here, including loading allowed URLs
		// manually.
		return true;
	}

	/**
	 * Logs the call, then starts the activity. A null intent is ignored.
	 */
	public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6( Context a_context, Intent a_intent )
	{
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if ( a_intent == null )
		{
			return;
		}
		a_context.startActivity( a_intent );
	}
}
