// Stand-in for SafeDK's touch detection (an SDK monitor that is not rebuilt here): it watches nothing.
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;
import android.webkit.WebView;

public class DetectTouchUtils
{
	public static void webViewOnTouch( WebView a_view, MotionEvent a_event )
	{
	}
}
