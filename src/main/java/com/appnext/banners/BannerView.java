/*
 * Extends the base banner view so that every public banner operation first checks whether the
 * "com.appnext" SDK is enabled through DexBridge, and times the call when it is. Public
 * constructors log through logExecution, then delegate to private constructors that pass the
 * context through startMeasure inside their super(...) call, so logging and measure start happen
 * before the base constructor runs. The public constructor body then stops the measurement. Each
 * overridden operation logs, returns early when the SDK is disabled, and otherwise brackets a call
 * to its matching safedk_ method (which reaches the base class) with startMeasure and stopMeasure.
 * onMeasure collapses the view to zero size while the SDK is disabled.
 */
package com.appnext.banners;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import com.appnext.core.callbacks.OnECPMLoaded;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class BannerView extends BaseBannerView {

    // Logs the constructor execution and returns the measuring instance, evaluated before the delegating this(...) call.
    private static StartTimeStats logExecution(String signature) {
        // The returned instance carries no data the constructors read. It only gives the call a
        // StartTimeStats argument, which selects the private constructor overload, so this logging
        // runs before this(...) delegates.
        Logger.d("AppNext|SafeDK: Execution> " + signature);
        return StartTimeStats.getInstance();
    }

    // Logs the constructor execution and starts measuring if the SDK is enabled, evaluated before the super(...) call.
    private static Context startMeasure(Context context, String signature) {
        // The context is returned unchanged so this method can sit inside a super(...) argument,
        // the only place code may run before the base constructor in Java. A public constructor
        // therefore logs twice: once here and once in logExecution.
        Logger.d("AppNext|SafeDK: Execution> " + signature);
        DexBridge.startMeasureIfSDKEnabled("com.appnext|" + signature);
        return context;
    }

    /**
     * The trailing StartTimeStats parameter is never read. It only gives this constructor a
     * signature distinct from the public BannerView(Context), which would otherwise clash.
     */
    private BannerView(Context context, StartTimeStats startTimeStats) {
        super(startMeasure(context, "Lcom/appnext/banners/BannerView;-><init>(Landroid/content/Context;)V"));
    }

    private BannerView(Context context, AttributeSet attrs, StartTimeStats startTimeStats) {
        super(startMeasure(context, "Lcom/appnext/banners/BannerView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V"), attrs);
    }

    private BannerView(Context context, AttributeSet attrs, int defStyleAttr, StartTimeStats startTimeStats) {
        super(startMeasure(context, "Lcom/appnext/banners/BannerView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V"), attrs, defStyleAttr);
    }

    private BannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, StartTimeStats startTimeStats) {
        super(startMeasure(context, "Lcom/appnext/banners/BannerView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;II)V"), attrs, defStyleAttr, defStyleRes);
    }

    public BannerView(Context context) {
        this(context, logExecution("Lcom/appnext/banners/BannerView;-><init>(Landroid/content/Context;)V"));
        // Runs only after the whole super and this chain has returned, so the measured span covers
        // base-class construction. It uses the same signature string that was passed to
        // startMeasure above.
        StartTimeStats.getInstance().stopMeasure("Lcom/appnext/banners/BannerView;-><init>(Landroid/content/Context;)V");
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, logExecution("Lcom/appnext/banners/BannerView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/appnext/banners/BannerView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, logExecution("Lcom/appnext/banners/BannerView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/appnext/banners/BannerView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    /**
     * The four-argument View constructor with defStyleRes exists only from API 21, so callers on
     * older devices must not reach this overload.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs, defStyleAttr, defStyleRes, logExecution("Lcom/appnext/banners/BannerView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;II)V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/appnext/banners/BannerView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;II)V");
    }

    /**
     * These safedk_ methods go straight to the base class with no enabled check and no timing. The
     * overridden public methods below are what add those steps, so calling a safedk_ method
     * directly skips both.
     */
    public void safedk_BannerView_setPlacementId_869fbe343149b45831f5185d84a1d2b3(String placementId) {
        super.setPlacementId(placementId);
    }

    public void safedk_BannerView_setBannerSize_fbad46bfa2bd3fdc872c9c240a849f7c(BannerSize bannerSize) {
        super.setBannerSize(bannerSize);
    }

    public void safedk_BannerView_setBannerListener_67e90a31e1fcde235bf07222a18e618a(BannerListener adListener) {
        super.setBannerListener(adListener);
    }

    public void safedk_BannerView_loadAd_9e5359846dfe6c9b91ea7bd4e87ab3f7(BannerAdRequest bannerAdRequest) {
        super.loadAd(bannerAdRequest);
    }

    public void safedk_BannerView_getECPM_8fc538fdbaef19459373dfad42bc8045(BannerAdRequest bannerAdRequest, OnECPMLoaded ecpmLoadedListener) {
        super.getECPM(bannerAdRequest, ecpmLoadedListener);
    }

    public void safedk_BannerView_destroy_a9baf0b7b69ce6afe46767ecfcc0991e() {
        super.destroy();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Android requires onMeasure to call setMeasuredDimension. Reporting 0 by 0 makes a
        // disabled banner take no layout space, whatever the parent's measure specs are.
        if (!DexBridge.isSDKEnabled("com.appnext")) {
            this.setMeasuredDimension(0, 0);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Set the Placement ID of this View.
     *
     * @param placementId the Placement ID of this View
     */
    @Override
    public void setPlacementId(String placementId) {
        // The log line runs before the enabled check, so calls are logged even when they are then
        // ignored.
        Logger.d("AppNext|SafeDK: Execution> Lcom/appnext/banners/BannerView;->setPlacementId(Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.appnext")) {
            // When the SDK is disabled the placement ID is silently dropped and the base class
            // never sees it. A later loadAd is skipped by the same check.
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        // startMeasure is keyed by the "com.appnext" package and the method signature. stopMeasure
        // below must receive the identical signature string to close this measurement.
        instance.startMeasure("com.appnext", "Lcom/appnext/banners/BannerView;->setPlacementId(Ljava/lang/String;)V");
        safedk_BannerView_setPlacementId_869fbe343149b45831f5185d84a1d2b3(placementId);
        instance.stopMeasure("Lcom/appnext/banners/BannerView;->setPlacementId(Ljava/lang/String;)V");
    }

    /**
     * Set the size of this banner.
     *
     * @param bannerSize the size of this banner.
     */
    @Override
    public void setBannerSize(BannerSize bannerSize) {
        Logger.d("AppNext|SafeDK: Execution> Lcom/appnext/banners/BannerView;->setBannerSize(Lcom/appnext/banners/BannerSize;)V");
        // Same gate as setPlacementId: while disabled, the size is never forwarded to the base
        // class.
        if (!DexBridge.isSDKEnabled("com.appnext")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.appnext", "Lcom/appnext/banners/BannerView;->setBannerSize(Lcom/appnext/banners/BannerSize;)V");
        safedk_BannerView_setBannerSize_fbad46bfa2bd3fdc872c9c240a849f7c(bannerSize);
        instance.stopMeasure("Lcom/appnext/banners/BannerView;->setBannerSize(Lcom/appnext/banners/BannerSize;)V");
    }

    /**
     * Register your implementation of the {@link BannerListener} for this View.
     *
     * @param adListener your implementation of the {@link BannerListener}
     */
    @Override
    public void setBannerListener(BannerListener adListener) {
        Logger.d("AppNext|SafeDK: Execution> Lcom/appnext/banners/BannerView;->setBannerListener(Lcom/appnext/banners/BannerListener;)V");
        // While disabled, the listener is never registered, so it receives no callbacks from this
        // view.
        if (!DexBridge.isSDKEnabled("com.appnext")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.appnext", "Lcom/appnext/banners/BannerView;->setBannerListener(Lcom/appnext/banners/BannerListener;)V");
        safedk_BannerView_setBannerListener_67e90a31e1fcde235bf07222a18e618a(adListener);
        instance.stopMeasure("Lcom/appnext/banners/BannerView;->setBannerListener(Lcom/appnext/banners/BannerListener;)V");
    }

    /**
     * Start loading the ad.
     *
     * @param bannerAdRequest the Ad Request
     */
    @Override
    public void loadAd(BannerAdRequest bannerAdRequest){
        Logger.d("AppNext|SafeDK: Execution> Lcom/appnext/banners/BannerView;->loadAd(Lcom/appnext/banners/BannerAdRequest;)V");
        // A disabled SDK turns loadAd into a no-op after logging. Nothing tells the caller that no
        // ad will arrive.
        if (!DexBridge.isSDKEnabled("com.appnext")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.appnext", "Lcom/appnext/banners/BannerView;->loadAd(Lcom/appnext/banners/BannerAdRequest;)V");
        safedk_BannerView_loadAd_9e5359846dfe6c9b91ea7bd4e87ab3f7(bannerAdRequest);
        instance.stopMeasure("Lcom/appnext/banners/BannerView;->loadAd(Lcom/appnext/banners/BannerAdRequest;)V");
    }

    /**
     * getECPM follows the same log, check, measure and delegate sequence as the other overrides,
     * with the request and listener passed through unchanged.
     */
    @Override
    public void getECPM(final BannerAdRequest bannerAdRequest, final OnECPMLoaded ecpmLoadedListener){
        Logger.d("AppNext|SafeDK: Execution> Lcom/appnext/banners/BannerView;->getECPM(Lcom/appnext/banners/BannerAdRequest;Lcom/appnext/core/callbacks/OnECPMLoaded;)V");
        if (!DexBridge.isSDKEnabled("com.appnext")) {
            // Returning here means ecpmLoadedListener is never invoked, so a caller waiting on it
            // gets no result while the SDK is disabled.
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.appnext", "Lcom/appnext/banners/BannerView;->getECPM(Lcom/appnext/banners/BannerAdRequest;Lcom/appnext/core/callbacks/OnECPMLoaded;)V");
        safedk_BannerView_getECPM_8fc538fdbaef19459373dfad42bc8045(bannerAdRequest, ecpmLoadedListener);
        instance.stopMeasure("Lcom/appnext/banners/BannerView;->getECPM(Lcom/appnext/banners/BannerAdRequest;Lcom/appnext/core/callbacks/OnECPMLoaded;)V");
    }

    /**
     * Destroy this View instance.
     */
    @Override
    public void destroy(){
        Logger.d("AppNext|SafeDK: Execution> Lcom/appnext/banners/BannerView;->destroy()V");
        // While disabled, destroy does not reach the base class, so any teardown it performs is
        // skipped for this instance.
        if (!DexBridge.isSDKEnabled("com.appnext")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.appnext", "Lcom/appnext/banners/BannerView;->destroy()V");
        // The measurement brackets only this synchronous call into the base destroy.
        safedk_BannerView_destroy_a9baf0b7b69ce6afe46767ecfcc0991e();
        instance.stopMeasure("Lcom/appnext/banners/BannerView;->destroy()V");
    }
}
