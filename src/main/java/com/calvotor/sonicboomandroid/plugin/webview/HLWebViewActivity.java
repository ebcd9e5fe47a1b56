/*
 * Shows a full-screen WebView for either a URL or an HTML string passed in the launching intent's
 * extras. The static setters ConfigureWebView and AddHeaderPair fill shared state before launch.
 * onCreate reads the extras, builds the view on the UI thread and passes the exit-command and host
 * checks to HLWebViewClient. Header pairs are sent only with URL loads, and they are dropped when
 * an instance is destroyed.
 */
package com.calvotor.sonicboomandroid.plugin.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class HLWebViewActivity extends Activity 
{
	/**
	 * Set to each new instance in onCreate and never reset, so GetActivity can return an instance
	 * that has already finished.
	 */
	private static Activity s_activity;
	/**
	 * Static, so pairs added before launch reach the next URL load; onDestroy empties it.
	 */
	private static Map<String, String> s_headerMap = new HashMap<String, String>();
	
	private WebView m_webView = null;
	private FrameLayout m_layout = null;
	/**
	 * Opaque black until ConfigureWebView runs; this colour and the navigation flag carry over to
	 * later instances.
	 */
	private static int m_webViewColor = 0xFF000000;
	private static boolean m_showSystemNavigation = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		s_activity = this;
		super.onCreate(savedInstanceState);
		
		// Get URL out of our intent
		final Bundle extras = safedk_Intent_getExtras_71b94737049c49fdd48f793f08b4a57f(getIntent());
		final String URL = extras.getString( HLWebViewTokenMap.WEBVIEW_URL );
		final String HTML = extras.getString( HLWebViewTokenMap.WEBVIEW_HTML );
		final String BASE_URL = extras.getString( HLWebViewTokenMap.WEBVIEW_BASE_URL );
		final String EXIT_COMMAND = extras.getString( HLWebViewTokenMap.WEBVIEW_EXIT_COMMAND );
		// Null means the client allows any host; otherwise each link's host is compared with the
		// start URL's host. A missing extra reads as false, so the host is locked unless external
		// links were requested.
		final String homeHost = (extras.getBoolean( HLWebViewTokenMap.WEBVIEW_ALLOW_EXTERNAL ) ? null : Uri.parse(URL).getHost() );
		final String l_unityGameObjectName = extras.getString( HLWebViewTokenMap.WEBVIEW_UNITY_GAMEOBJECT );

		// onCreate already runs on the UI thread, so this runnable executes at once rather than
		// being queued.
		runOnUiThread( new Runnable() {
	
			@Override
			public void run() 
			{
			    m_webView = new WebView(s_activity);
				m_webView.setWebChromeClient(new WebChromeClient());
				m_webView.setWebViewClient(new HLWebViewClient( EXIT_COMMAND, homeHost, l_unityGameObjectName ));

				m_webView.getSettings().setJavaScriptEnabled(true);
				m_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				m_webView.getSettings().setDomStorageEnabled(true);
				
				m_webView.setBackgroundColor(m_webViewColor);
				
				// LOLLIPOP: the web view loads at default scale, so set the initial scale from the screen density.
				if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP )
				{
					// set the initial scale
					final DisplayMetrics metrics = getResources().getDisplayMetrics();
                    int l_width = 0;
                    
                	Display l_display = getWindowManager().getDefaultDisplay();
	                l_display.getMetrics(metrics);
	                // The initial scale is a percentage: at density 2.0, 66 × 2 = 132, and adding
	                // 34 gives 166.
	                l_width = (int) (66 * metrics.density);
		

	                
	                m_webView.setInitialScale(34+l_width);
				}
				
				// Makes the view fullscreen
				if( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT )
				{
					
					s_activity.getWindow().getDecorView().setSystemUiVisibility
					(
						( m_showSystemNavigation ? View.SYSTEM_UI_FLAG_FULLSCREEN : View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION )
					);
				}
				else
				{
					s_activity.getWindow().getDecorView().setSystemUiVisibility
					(
						( m_showSystemNavigation ? View.SYSTEM_UI_FLAG_FULLSCREEN : View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE )
					);
				}
				
				m_layout = new FrameLayout( s_activity );
				// No content view is set before this, so the frame layout fills the window and
				// holds the web view.
				s_activity.addContentView( m_layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) );
				
				m_layout.addView( m_webView,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				
				// HTML takes precedence over a URL; its base URL resolves relative resources, and
				// the header map is not sent.
				if( HTML != null )
				{
					m_webView.loadDataWithBaseURL(BASE_URL,HTML,"text/html", "utf-8", null);
	
				}
				else
				{
					m_webView.loadUrl(URL, s_headerMap);
				}
				
			}
		} );
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		s_headerMap.clear();
	}
	
	@Override
	public void onBackPressed() 
	{
		// Steps back through the page history first; only on the first page does Back close the
		// activity.
		if( m_webView.canGoBack() )
		{
			m_webView.goBack();
		}
		else 
		{
			super.onBackPressed();
		}
	}
	
	public static void ConfigureWebView( float a_red, float a_green, float a_blue, Boolean a_showSystemNavigation )
	{
		
		// Channels are expected in the range 0 to 1 and are truncated, so 0.5 × 255 = 127.5
		// becomes 127. Color.rgb sets full alpha.
		m_webViewColor = Color.rgb((int) (a_red * 255), (int) (a_green * 255), (int) (a_blue * 255)) ;
		m_showSystemNavigation = a_showSystemNavigation;
	}
	
	public static void AddHeaderPair(String a_key, String a_value )
	{
		s_headerMap.put(a_key, a_value);
	}
	
	public static Activity GetActivity()
	{
		return s_activity;
	}
	
	@SuppressWarnings("deprecation")
	private void clearCookies() 
	{		
		// Lollipop and later clear cookies through CookieManager and flush them to storage; older
		// versions go through CookieSyncManager.
		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP )
		{
			CookieManager.getInstance().removeAllCookies(null);
			CookieManager.getInstance().flush();
		}
		else 
		{
			// Use the old API:
			CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(s_activity.getApplicationContext());
			cookieSyncManager.startSync();
	        CookieManager cookieManager = CookieManager.getInstance();
	        cookieManager.removeAllCookie();
	        cookieManager.removeSessionCookie();
	        cookieSyncManager.stopSync();
	        cookieSyncManager.sync();
		}
		
		if ( m_webView != null )
		{
			m_webView.clearCache(true);
			m_webView.clearHistory();
		}
		
	}

	public static Bundle safedk_Intent_getExtras_71b94737049c49fdd48f793f08b4a57f( Intent a_intent )
	{
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getExtras()Landroid/os/Bundle;");
		// When there is no intent, returns the object DexBridge.generateEmptyObject gives for
		// Bundle instead of calling getExtras.
		if ( a_intent == null )
		{
			return (Bundle) DexBridge.generateEmptyObject("Landroid/os/Bundle;");
		}
		return a_intent.getExtras();
	}
}
