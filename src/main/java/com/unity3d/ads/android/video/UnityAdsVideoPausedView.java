/*
 * Draws a pause overlay for video playback: a translucent black layout holding a pulsing white
 * ring, a dark disc, a white triangle and a caption, all sized from one static screen density. The
 * static initScreenMetrics has to set that density before any instance is built. Each public
 * constructor logs and fetches StartTimeStats, then hands it to a private constructor that builds
 * the layout only when the Unity Ads SDK is enabled and stops the measurement afterwards. The
 * window attach, detach and measure hooks check the same enabled flag to start or clear the ring
 * pulse, or to collapse the view to zero size.
 */
package com.unity3d.ads.android.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class UnityAdsVideoPausedView extends RelativeLayout { 
	/**
	 * Kept as a field so the attach and detach hooks can start and clear its pulse animation; it
	 * stays null if the layout was never built.
	 */
	private ImageView ringView = null;
	private ImageView backgroundCircle = null;
	private ImageView playIcon = null;
	private TextView pausedText = null;
	
	/**
	 * Shared by all instances and written only by applyScreenMetrics; until then it is 0, so every
	 * size in buildLayout rounds to 0 and Bitmap.createBitmap throws IllegalArgumentException.
	 */
	private static float density;
	
	public static void applyScreenMetrics (Activity activity) {
		// Overwrites the value for every existing and future instance; for example, 2.0 on a
		// screen with 2 pixels per dp.
		density = activity.getResources().getDisplayMetrics().density;
	}
	
	// SafeDK-measured wrapper around applyScreenMetrics
	public static void initScreenMetrics (Activity activity) {
		Logger.d("UnityAds|SafeDK: Execution> Lcom/unity3d/ads/android/video/UnityAdsVideoPausedView;->initScreenMetrics(Landroid/app/Activity;)V");
		// When the SDK is disabled the density is not read and keeps its previous value, which is
		// 0 on first use.
		if (!DexBridge.isSDKEnabled("com.unity3d.ads")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.unity3d.ads",
				"Lcom/unity3d/ads/android/video/UnityAdsVideoPausedView;->initScreenMetrics(Landroid/app/Activity;)V");
		applyScreenMetrics(activity);
		instance.stopMeasure("Lcom/unity3d/ads/android/video/UnityAdsVideoPausedView;->initScreenMetrics(Landroid/app/Activity;)V");
	}
	
	// Logs a constructor call before the superclass constructor runs
	private static StartTimeStats logConstruction (String message) {
		// Called inside the argument list of this(...), so the log line is written before the
		// RelativeLayout constructor runs; the returned StartTimeStats is handed on to close the
		// measurement.
		Logger.d(message);
		return StartTimeStats.getInstance();
	}
	
	private UnityAdsVideoPausedView(Context context, AttributeSet attrs, int defStyle, StartTimeStats stats) {
		super(context, attrs, defStyle);
		Logger.d("UnityAds|SafeDK: Execution> Lcom/unity3d/ads/android/video/UnityAdsVideoPausedView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
		// The layout is built only when this returns true; otherwise the view stays empty and all
		// four child fields remain null.
		if (DexBridge.startMeasureIfSDKEnabled("com.unity3d.ads|Lcom/unity3d/ads/android/video/UnityAdsVideoPausedView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V")) {
			setupView();
		}
		// Runs on both branches, so the measurement is closed even when no layout was built.
		stats.stopMeasure("Lcom/unity3d/ads/android/video/UnityAdsVideoPausedView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
	}
	
	private UnityAdsVideoPausedView(Context context, AttributeSet attrs, StartTimeStats stats) {
		super(context, attrs);
		Logger.d("UnityAds|SafeDK: Execution> Lcom/unity3d/ads/android/video/UnityAdsVideoPausedView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
		if (DexBridge.startMeasureIfSDKEnabled("com.unity3d.ads|Lcom/unity3d/ads/android/video/UnityAdsVideoPausedView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V")) {
			setupView();
		}
		stats.stopMeasure("Lcom/unity3d/ads/android/video/UnityAdsVideoPausedView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
	}
	
	/**
	 * The trailing StartTimeStats parameter keeps each private signature distinct from the
	 * matching public constructor.
	 */
	private UnityAdsVideoPausedView(Context context, StartTimeStats stats) {
		super(context);
		Logger.d("UnityAds|SafeDK: Execution> Lcom/unity3d/ads/android/video/UnityAdsVideoPausedView;-><init>(Landroid/content/Context;)V");
		if (DexBridge.startMeasureIfSDKEnabled("com.unity3d.ads|Lcom/unity3d/ads/android/video/UnityAdsVideoPausedView;-><init>(Landroid/content/Context;)V")) {
			setupView();
		}
		stats.stopMeasure("Lcom/unity3d/ads/android/video/UnityAdsVideoPausedView;-><init>(Landroid/content/Context;)V");
	}
	
	/**
	 * Each public constructor matches a standard View constructor and differs from its private
	 * partner only by the StartTimeStats argument.
	 */
	public UnityAdsVideoPausedView(Context context, AttributeSet attrs) {
        this(context, attrs, logConstruction("UnityAds|SafeDK: Execution> Lcom/unity3d/ads/android/video/UnityAdsVideoPausedView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V"));
	}

	public UnityAdsVideoPausedView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, logConstruction("UnityAds|SafeDK: Execution> Lcom/unity3d/ads/android/video/UnityAdsVideoPausedView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V"));
	}

	public UnityAdsVideoPausedView(Context context) {
		this(context, logConstruction("UnityAds|SafeDK: Execution> Lcom/unity3d/ads/android/video/UnityAdsVideoPausedView;-><init>(Landroid/content/Context;)V"));
	}
	
	// SafeDK-measured wrapper around buildLayout
	private void setupView () {
		Logger.d("UnityAds|SafeDK: Execution> Lcom/unity3d/ads/android/video/UnityAdsVideoPausedView;->a()V");
		if (!DexBridge.isSDKEnabled("com.unity3d.ads")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.unity3d.ads", "Lcom/unity3d/ads/android/video/UnityAdsVideoPausedView;->a()V");
		// The layout is built between the start and stop calls, so its time is included in the
		// measurement.
		buildLayout();
		instance.stopMeasure("Lcom/unity3d/ads/android/video/UnityAdsVideoPausedView;->a()V");
	}
	
	private void buildLayout () {
		// Alpha 0xC0 is 192 of 255, so the black backdrop is about 75% opaque.
		this.setBackgroundColor(0xC0000000);
		
		RelativeLayout.LayoutParams ringLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ringLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// The ring bitmap is 113 dp square; at density 2.0 it is 226 px on each side.
		Bitmap ringBitmap = Bitmap.createBitmap(Math.round(113 * density), Math.round(113 * density), Bitmap.Config.ARGB_4444);
		Canvas ringCanvas = new Canvas(ringBitmap);
		Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setColor(Color.WHITE);
		ringPaint.setStyle(Paint.Style.STROKE);
		// The stroke width is 5 px and is not scaled by density.
		ringPaint.setStrokeWidth(5);
		// At density 2.0 the centre is (112,112) and the radius 106, so the 5 px stroke reaches
		// 108.5 px from the centre and fits inside the 113 px half-width.
		ringCanvas.drawCircle(Math.round(56 * density), Math.round(56 * density), Math.round(53 * density), ringPaint);
		
		this.ringView = new ImageView(this.getContext());
		ringView.setImageBitmap(ringBitmap);
		// The ID lets RelativeLayout rules refer to this child.
		ringView.setId(60006);
		if (this.ringView != null)
			this.addView(this.ringView, ringLayoutParams);
		
		
		RelativeLayout.LayoutParams backgroundLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backgroundLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// The disc is 101 dp square; at density 2.0 that gives 202 px, and a centre and radius of
		// 100 px fill it. Its colour alpha of 0x90 (144 of 255) makes it about 56% opaque.
		Bitmap backgroundCircleBitmap = Bitmap.createBitmap(Math.round(101 * density), Math.round(101 * density), Bitmap.Config.ARGB_4444);
		Canvas backgroundCanvas = new Canvas(backgroundCircleBitmap);
		Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(0x90000000);
		backgroundCanvas.drawCircle(Math.round(50 * density), Math.round(50 * density), Math.round(50 * density), backgroundPaint);
		
		this.backgroundCircle = new ImageView(this.getContext());
		backgroundCircle.setImageBitmap(backgroundCircleBitmap);
		// The play icon's ALIGN_LEFT rule below refers to this ID.
		backgroundCircle.setId(60001);
		if (this.backgroundCircle != null)
			this.addView(this.backgroundCircle, backgroundLayoutParams);
		
		
		
		RelativeLayout.LayoutParams playIconLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		playIconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// The icon's left edge lines up with the centred disc and is then pushed right by 31 dp;
		// at density 2.0 the 94 px icon spans 62 to 156 px of the 202 px disc.
		playIconLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, 60001);
		playIconLayoutParams.leftMargin = Math.round(31 * density);
		
		Bitmap playIconBitmap = Bitmap.createBitmap(Math.round(47 * density), Math.round(51 * density), Bitmap.Config.ARGB_4444);
		Canvas pausedCanvas = new Canvas(playIconBitmap);
		Paint pausedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pausedPaint.setColor(Color.WHITE);
		pausedPaint.setStyle(Paint.Style.FILL);		 
		// Holds four (x,y) pairs: the top-left corner, the right tip at mid-height, the
		// bottom-left corner, and the top-left corner again. At density 2.0 these are (0,0),
		// (94,50), (0,102) and (0,0).
		float[] pauseTrianglefv = { 0, 0,   47 * density, 25 * density,  0, 51 * density, 0, 0 };
		// The vertex count of 8 is the number of floats read from the array, not the number of
		// points.
		pausedCanvas.drawVertices(Canvas.VertexMode.TRIANGLES, 8, pauseTrianglefv, 0, null, 0, null, 0, null, 0, 0, pausedPaint);
		
		// The path joins the first three points and draws the same triangle with the fill paint.
		Path path = new Path();
		path.moveTo(pauseTrianglefv[0], pauseTrianglefv[1]);
		path.lineTo(pauseTrianglefv[2], pauseTrianglefv[3]);
		path.lineTo(pauseTrianglefv[4], pauseTrianglefv[5]);
		pausedCanvas.drawPath(path, pausedPaint);

		this.playIcon = new ImageView(this.getContext());
		playIcon.setImageBitmap(playIconBitmap);
		playIcon.setId(60002);
		if (this.playIcon != null)
			this.addView(this.playIcon, playIconLayoutParams);
		
		
		pausedText = new TextView(this.getContext());
		pausedText.setTextColor(Color.WHITE);
		pausedText.setText("Video paused. Tap screen to continue watching.");
		pausedText.setId(60003);
		
		RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Keeps the caption 20 dp above the bottom edge, which is 40 px at density 2.0.
		textLayoutParams.bottomMargin = Math.round(20 * density);
		
		if (this.pausedText != null)
			this.addView(this.pausedText, textLayoutParams);
	}

	protected void attachToWindow () {
		// The superclass attach runs before the animation is set.
		super.onAttachedToWindow();
		
		// The ring is null when the layout was skipped at construction.
		if (this.ringView != null) {
			final ImageView ringView = this.ringView;
			AnimationSet ringAnimationSet = new AnimationSet(false);
			// The alpha goes from 1 to 0 over 800 ms and plays in reverse on each repeat, so the
			// ring fades out and back in every 1600 ms, without end.
			Animation ringAnimation = new AlphaAnimation(1,0);
            ringAnimation.setRepeatCount(Animation.INFINITE);
            ringAnimation.setRepeatMode(Animation.REVERSE);
            ringAnimation.setFillBefore(true);
            ringAnimation.setFillAfter(true);
            ringAnimation.setDuration(800);
            ringAnimationSet.addAnimation(ringAnimation);            
            ringView.setAnimation(ringAnimationSet);
		}
	}

	protected void detachFromWindow () {
		super.onDetachedFromWindow();
		// Stops the endless pulse once the view leaves the window.
		if (this.ringView != null)
			this.ringView.clearAnimation();
	}

	@Override
	protected void onAttachedToWindow () {
		Logger.d("UnityAds|SafeDK: Execution> Lcom/unity3d/ads/android/video/UnityAdsVideoPausedView;->onAttachedToWindow()V");
		if (!DexBridge.isSDKEnabled("com.unity3d.ads")) {
			// Even when disabled, the superclass hook is still called, so the base attach always
			// runs.
			super.onAttachedToWindow();
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.unity3d.ads",
				"Lcom/unity3d/ads/android/video/UnityAdsVideoPausedView;->onAttachedToWindow()V");
		// attachToWindow calls super.onAttachedToWindow itself, so the superclass hook runs once
		// on either path.
		attachToWindow();
		instance.stopMeasure("Lcom/unity3d/ads/android/video/UnityAdsVideoPausedView;->onAttachedToWindow()V");
	}

	@Override
	protected void onDetachedFromWindow () {
		Logger.d("UnityAds|SafeDK: Execution> Lcom/unity3d/ads/android/video/UnityAdsVideoPausedView;->onDetachedFromWindow()V");
		if (!DexBridge.isSDKEnabled("com.unity3d.ads")) {
			super.onDetachedFromWindow();
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.unity3d.ads",
				"Lcom/unity3d/ads/android/video/UnityAdsVideoPausedView;->onDetachedFromWindow()V");
		// detachFromWindow calls super.onDetachedFromWindow, so the superclass hook runs once on
		// either path.
		detachFromWindow();
		instance.stopMeasure("Lcom/unity3d/ads/android/video/UnityAdsVideoPausedView;->onDetachedFromWindow()V");
	}
	
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {		
		if (!DexBridge.isSDKEnabled("com.unity3d.ads")) {
			// onMeasure must set a measured size; when disabled it reports 0 by 0, so the overlay
			// takes no space.
			this.setMeasuredDimension(0, 0);
			return;
		}
		
		// When enabled, the children are measured normally.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);		
	}

}
