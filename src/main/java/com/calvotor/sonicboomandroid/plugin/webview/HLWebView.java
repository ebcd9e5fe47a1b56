package com.calvotor.sonicboomandroid.plugin.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.calvotor.sonicboomandroid.plugin.ActivityGame;
import hardlight.hlcore.ActivityModuleBase;
import hardlight.hlcore.HLOutput;

/**
 * Bridge called from Unity C# to configure and open the web view activity. Its static state is
 * shared by every call.
 */
public final class HLWebView extends ActivityModuleBase 
{
	
	protected static HLWebView m_instance;
	
	@Override
	public void onCreate( Bundle a_savedInstanceState )
	{
		super.onCreate( a_savedInstanceState );
		// Holds the latest module instance and is replaced on each onCreate.
		m_instance = this;
	}
	
	//--------------------
	// C# Bridge Methods
	//--------------------
	
	private static String s_unityGameObjectName;
	
	/**
	 * Prepares the web view for use.
	 * Must be called before trying to open the WebView.
	 * @param a_unityGameObjectName Name of Unity gameobject that will receive any return messages.
	 */
	public static void Unity_Initialise( final String a_unityGameObjectName )
	{
		// Stored statically and copied into every later open intent. If this is not called first,
		// the client gets null as the receiver name.
		s_unityGameObjectName = a_unityGameObjectName;
	}
	
	public static void Unity_ConfigureWebView( float a_red, float a_green, float a_blue, boolean a_showSystemNavigation )
	{
		HLOutput.Log(HLWebViewTokenMap.WEBVIEW_LOG_TAG, "Configuring WebView");
		// Stored statically on the activity and applied to web views opened after this call.
		HLWebViewActivity.ConfigureWebView(a_red, a_green, a_blue, a_showSystemNavigation);
	}
	
	/**
	 * Prepares the web view header fields for use.   Must be called repeatedly to add all required key value pairs.  
	 * Use not mandatory. When called, when the web view is opened it will add the fields as header values.
	 * @param a_key 	a string in the key value pair
	 * @param a_value   a string in the key value pair
	 */
	public static void Unity_PrepareWebViewHeaderField( final String a_key, final String a_value )
	{
		HLOutput.Log(HLWebViewTokenMap.WEBVIEW_LOG_TAG, "Adding header field pair (" + a_key +", " + a_value + ")");
		// Pairs accumulate and a repeated key keeps the last value. The map is cleared when the
		// web view activity is destroyed, so add headers again before each open. They are sent
		// only for URL loads, not HTML.
		HLWebViewActivity.AddHeaderPair(a_key, a_value);
	}
	
	/**
	 * Opens a web view of the URL provided
	 * 
	 * @param a_URL			URL to by loaded by the web view.
	 * @param a_exitCommand When a loaded URL contains this string, the web view will be closed and Unity will be notified.
	 * @param a_allowExternalLinks whether or not you allow the web view to to load different URLs
	 */
	public static void Unity_OpenWebView( final String a_URL, final String a_exitCommand, final boolean a_allowExternalLinks )
	{
		// Prepare an intent and then navigate to the web view activity.
		final Activity activity = ActivityGame.GetActivity();

		// The extras below are read back in HLWebViewActivity.onCreate.
		final Intent l_intent = new Intent( activity, HLWebViewActivity.class );
		safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0( l_intent, HLWebViewTokenMap.WEBVIEW_URL, a_URL );
		safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0( l_intent, HLWebViewTokenMap.WEBVIEW_EXIT_COMMAND, a_exitCommand );
		// When false, the view stays on the host of a_URL and other hosts are handed to an
		// external app.
		safedk_Intent_putExtra_953d7b916bcb76133b3109abc28b3fc0( l_intent, HLWebViewTokenMap.WEBVIEW_ALLOW_EXTERNAL, a_allowExternalLinks );
		safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0( l_intent, HLWebViewTokenMap.WEBVIEW_UNITY_GAMEOBJECT, s_unityGameObjectName );

		safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533( activity, l_intent );
	}
	
	/**
	 * Opens a web view loaded with and displaying the HTML you passed.
	 * 
	 * @param a_HTML		The HTML code to be loaded and displayed.
	 * @param a_baseURL		The baseURL assigned to any local relative resource URLs.
	 * @param a_exitCommand	When a loaded URL contains this string, the web view will be closed and Unity will be notified.
	 */
	public static void Unity_OpenWebViewHTML( final String a_HTML, final String a_baseURL, final String a_exitCommand )
	{
		// Prepare an intent and then navigate to the web view activity.
		final Activity activity = ActivityGame.GetActivity();
		final Intent l_intent = new Intent( activity, HLWebViewActivity.class );
		// Add a HTML specific flag so the view knows to use this rather than a URL on load.
		safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0( l_intent, HLWebViewTokenMap.WEBVIEW_HTML, a_HTML );
		// Relative resource URLs in the HTML resolve against this.
		safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0( l_intent, HLWebViewTokenMap.WEBVIEW_BASE_URL, a_baseURL );
		// The rest is the very same as a standard URL based web view.
		safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0( l_intent, HLWebViewTokenMap.WEBVIEW_EXIT_COMMAND, a_exitCommand );

		// External links are always allowed for HTML based web views.
		safedk_Intent_putExtra_953d7b916bcb76133b3109abc28b3fc0( l_intent, HLWebViewTokenMap.WEBVIEW_ALLOW_EXTERNAL, true );

		// We always want to know when the web view closes down.
		safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0( l_intent, HLWebViewTokenMap.WEBVIEW_UNITY_GAMEOBJECT, s_unityGameObjectName );

		safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533( activity, l_intent );
	}

	/**
	 * Logs the call, then starts the activity. A null intent is ignored.
	 */
	public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533( Activity a_activity, Intent a_intent )
	{
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		if ( a_intent == null )
		{
			return;
		}
		a_activity.startActivity( a_intent );
	}

	/**
	 * Logs the call. With a null intent it returns an empty Intent from DexBridge instead of
	 * adding the extra.
	 */
	public static Intent safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0( Intent a_intent, String a_key, String a_value )
	{
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Ljava/lang/String;)Landroid/content/Intent;");
		if ( a_intent == null )
		{
			return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
		}
		return a_intent.putExtra( a_key, a_value );
	}

	/**
	 * Same as the String overload, for boolean extras.
	 */
	public static Intent safedk_Intent_putExtra_953d7b916bcb76133b3109abc28b3fc0( Intent a_intent, String a_key, boolean a_value )
	{
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Z)Landroid/content/Intent;");
		if ( a_intent == null )
		{
			return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
		}
		return a_intent.putExtra( a_key, a_value );
	}
}
