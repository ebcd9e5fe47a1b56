package com.calvotor.sonicboomandroid.plugin.webview;

/**
* Keeps track of shared constants for the webview plugin.
*/
public class HLWebViewTokenMap
{
	/**
	 *  Signifies we are passing a URL to load in the web view.
	 */
	public static final String WEBVIEW_URL = "url";
	
	/**
	 * The HTML to load into this webview.   When set, it is loaded instead of the URL.
	 */
	public static final String WEBVIEW_HTML = "html";
	
	/**
	 * Sets the base URL for web view content, such as style sheets.
	 */
	public static final String WEBVIEW_BASE_URL = "baseUrl";
	
	/**
	*  String that we look for that will close the web view.
	*/
	public static final String WEBVIEW_EXIT_COMMAND = "exitCommand";
	
	/**
	 *  Boolean to whether we allow hosts other than our starting host.   If not set then the host is locked to start host.
	 *	Note that if HTML is used, this will always be true.
	 */
	public static final String WEBVIEW_ALLOW_EXTERNAL = "allowExternal";
	
	/**
	 * The name of the unity game object that should receive notifications.
	 */
	public static final String WEBVIEW_UNITY_GAMEOBJECT = "unityGameObject";
	
	/**
	*  Value to look for in logs
	*/
	public final static String WEBVIEW_LOG_TAG = "hlwebview";
	
}
