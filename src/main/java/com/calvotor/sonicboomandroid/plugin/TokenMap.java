/*
 * Gathers shared string constants: two identifier values and the short names used for webview
 * settings.
 */
package com.calvotor.sonicboomandroid.plugin;

/**
 * Each value is a compile-time constant that gets copied into the classes using it, so any change
 * needs those classes recompiled.
 */
public class TokenMap {
    //facebook
    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

    //HLSDK game id
    public static final String HLSDK_GAME_ID = "YOUR_HLSDK_GAME_ID";

    //webview
    public static final String WEBVIEW_URL = "url";
    public static final String WEBVIEW_HTML = "html";
    public static final String WEBVIEW_UNITY_GAMEOBJECT = "unityGameObject";
    public static final String WEBVIEW_EXIT_COMMAND = "exitCommand";
    public static final String WEBVIEW_ALLOW_EXTERNAL = "allowExternal";
    public static final String WEBVIEW_BASE_URL = "baseUrl";

}
