/*
 * Shows a full-screen web page or an HTML string in a WebView inside its own activity. Callers
 * first set shared static state (extra request headers, the background colour and whether
 * navigation bars show), then start the activity with intent extras naming the content and the
 * link-handling options passed to HLWebViewClient. onCreate builds the view tree on the UI thread,
 * pads it away from the system bars and loads the content. Back walks the page history before
 * closing, and onDestroy hands the URL to the client and empties the header map for the next
 * launch.
 */
package hardlight.hlwebview;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.calvotor.sonicboomandroid.plugin.webview.HLWebViewClient;

import java.util.HashMap;
import java.util.Map;

public class HLWebViewActivity extends Activity
{
	/**
	 * Headers stay in a static map until onDestroy clears it, and a repeated key overwrites the
	 * earlier value. They are sent only when a URL is loaded, not when an HTML string is.
	 */
	public static void AddHeaderPair( String _key, String _value )
	{
		s_headerMap.put(_key, _value);		
	}

	public static void ConfigureWebView(float red, float green, float blue, Boolean showSystemNavigation)
	{
		// Each channel is a 0..1 fraction scaled and truncated to 0..255 with full alpha, so 0.5
		// becomes 127. Being static, the values affect only activities created afterwards.
		m_webViewColor = Color.rgb((int) (red * 255), (int) (green * 255), (int) (blue * 255));
		m_showSystemNavigation = showSystemNavigation;
	}

	public static Activity GetActivity()
	{
		return s_activity;
	}
	
	@Override
	public void onBackPressed() {
		// Back moves through the WebView history first and closes the activity only when there is
		// no earlier page.
		if (m_webView.canGoBack()) {
			m_webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {    	
    	s_activity = this;
        super.onCreate(savedInstanceState);  

        Bundle extras = getIntent().getExtras();
        m_url = extras.getString("url");
        final String html = extras.getString("html");
        final String baseUrl = extras.getString("baseUrl");
        final String exitCommand = extras.getString("exitCommand");
        final boolean allowExternal = extras.getBoolean("allowExternal");
        // When external links are allowed the client gets a null host; otherwise it gets the host
        // of the starting URL.
        final String hostWebLink = allowExternal? null : Uri.parse(m_url).getHost();
        final String unityGameObject = extras.getString("unityGameObject");
        final String messageSeparator = extras.getString("messageSeparator");

		runOnUiThread(new Runnable()
        {  
            @Override  
            public void run()
            {  
            	m_webView = new WebView(s_activity);
            	m_webView.setWebChromeClient(new WebChromeClient());
    			m_webViewClient = new HLWebViewClient(exitCommand, hostWebLink, unityGameObject, messageSeparator);
    			m_webView.setWebViewClient(m_webViewClient); 			
            	m_webView.getSettings().setJavaScriptEnabled(true);
            	m_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            	m_webView.getSettings().setDomStorageEnabled(true);
            	m_webView.setBackgroundColor(m_webViewColor);

    			// Set up the view to get notifications of when we have padding to apply to it
            	m_layout = new FrameLayout(s_activity);
    			s_activity.addContentView(m_layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    			m_layout.addView(m_webView, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT));
    			// Padding the container by the system-bar, cutout and gesture insets keeps the
    			// page out from under them. Returning CONSUMED stops the insets from being passed
    			// on to the WebView as well.
    			ViewCompat.setOnApplyWindowInsetsListener(m_layout, (v, windowInsets) -> {
					Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() |
							WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.systemGestures());
					v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
					return WindowInsetsCompat.CONSUMED;
				});
				// Asks for an inset pass now so the padding is applied on the first layout.
				ViewCompat.requestApplyInsets(getWindow().getDecorView());
				if (!m_showSystemNavigation)
				{
					WindowInsetsControllerCompat windowInsetsController =
							new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
					windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars());
					// Hidden navigation bars come back only briefly after a swipe.
					windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
				}
    			
    			// An HTML string takes precedence over the URL and is resolved against baseUrl.
    			if( html != null )
    			{
	    			m_webView.loadDataWithBaseURL( baseUrl, html, "text/html", "utf-8", null);
    			}
    			else
    			{
    				m_webView.loadUrl(m_url, s_headerMap);
    			}
            }  
        });
    }	

    @Override
    protected void onDestroy()   
    {
    	super.onDestroy();
    	m_webViewClient.destroy(m_url);
        // Clearing the map here means headers added for one launch are not sent by the next.
        s_headerMap.clear();
    }

	// Data
	private static Activity s_activity = null;
    private static Map<String,String> s_headerMap = new HashMap<String,String>();
    private static int m_webViewColor = 0xff000000;
    private static boolean m_showSystemNavigation = false;
	
    private WebView m_webView = null;
	private HLWebViewClient m_webViewClient = null;
	private FrameLayout m_layout = null;
	private String m_url = null;
}
