/*
 * Wraps a web view so that its setup depends on whether the "com.mopub" SDK is enabled, and times
 * construction and init through the shared StartTimeStats. The public constructor delegates to the
 * private one, which builds the base view and starts a measurement; the public one then logs and
 * stops it. init does nothing when the SDK is disabled. Otherwise it brackets the real setup (base
 * init, then an HtmlWebViewClient holding the listener and creative id) between start and stop
 * measurements. Each touch is reported to DetectTouchUtils before normal dispatch.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.view.MotionEvent;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class HtmlWebView
        extends BaseHtmlWebView {
    public HtmlWebView(Context context) {
        // The StartTimeStats argument only selects the private constructor, which never reads it.
        this(context, StartTimeStats.getInstance());
        Logger.d("MoPub|SafeDK: Execution> Lcom/mopub/mobileads/HtmlWebView;-><init>(Landroid/content/Context;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/mopub/mobileads/HtmlWebView;-><init>(Landroid/content/Context;)V");
    }    private HtmlWebView(Context context, StartTimeStats startTimeStats)
    {
        super(context);
        Logger.d("MoPub|SafeDK: Execution> Lcom/mopub/mobileads/HtmlWebView;-><init>(Landroid/content/Context;)V");
        DexBridge.startMeasureIfSDKEnabled("com.mopub|Lcom/mopub/mobileads/HtmlWebView;-><init>(Landroid/content/Context;)V");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        DexBridge.isSDKEnabled("com.mopub");
        // The touch is reported first, and then the standard dispatch result is returned
        // unchanged.
        DetectTouchUtils.webViewOnTouch(this, event);
        return super.dispatchTouchEvent(event);
    }
    
        
    public void init(BaseWebViewListener webViewListener, String dspCreativeId) {
        Logger.d("MoPub|SafeDK: Execution> Lcom/mopub/mobileads/HtmlWebView;->init(Lcom/mopub/mobileads/BaseHtmlWebView$BaseWebViewListener;Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.mopub"))
        {
            // While disabled, neither base init nor the web view client is set up, and no timing
            // is recorded.
            return;
        }
        StartTimeStats.getInstance().startMeasure("com.mopub", "Lcom/mopub/mobileads/HtmlWebView;->init(Lcom/mopub/mobileads/BaseHtmlWebView$BaseWebViewListener;Ljava/lang/String;)V");
        safedk_HtmlWebView_init_73c85dce61663216507ff230bb090d4b(webViewListener, dspCreativeId);
        StartTimeStats.getInstance().stopMeasure("Lcom/mopub/mobileads/HtmlWebView;->init(Lcom/mopub/mobileads/BaseHtmlWebView$BaseWebViewListener;Ljava/lang/String;)V");
    }

    // Collapses the view to nothing while the SDK is disabled.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            setMeasuredDimension(0,0);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
    
    public void safedk_HtmlWebView_init_73c85dce61663216507ff230bb090d4b(BaseWebViewListener webViewListener, String dspCreativeId){
        super.init();
        setWebViewClient(new HtmlWebViewClient(this, webViewListener, dspCreativeId));
    }
    
}
