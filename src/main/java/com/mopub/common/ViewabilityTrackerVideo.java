/*
 * Reports a video ad's playback to the Open Measurement library through one ad session tied to a
 * view. createVastVideoTracker builds the session for a video creative with native ownership,
 * derives ad events and media events from it, and passes all three to the constructor. While
 * tracking, trackVideo turns each player event into one media-event call, and videoPrepared
 * reports the start with the clip's duration. Every Open Measurement call in this class goes
 * through a static wrapper that logs it, checks whether the library is enabled and times it, so
 * calls become no-ops or return placeholders when the library is off.
 */
package com.mopub.common;

import android.view.View;

import androidx.annotation.NonNull;

import com.iab.omid.library.mopub.adsession.AdEvents;
import com.iab.omid.library.mopub.adsession.AdSession;
import com.iab.omid.library.mopub.adsession.CreativeType;
import com.iab.omid.library.mopub.adsession.Owner;
import com.iab.omid.library.mopub.adsession.media.InteractionType;
import com.iab.omid.library.mopub.adsession.media.MediaEvents;
import com.iab.omid.library.mopub.adsession.media.PlayerState;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.Set;

/**
 * Extends the shared tracker with the one extra object a video session needs: the media-events
 * handle that all playback calls are sent through.
 */
class ViewabilityTrackerVideo extends ViewabilityTracker {
    /**
     * Media-events handle built from the same ad session as the inherited ad events. It is null
     * when the library was disabled at creation, because the creating wrapper returns null in that
     * case.
     */
    private MediaEvents mediaEvents;

    /**
     * Production path: derives the media events from the given session before the superclass
     * constructor runs, because Java evaluates the arguments of this(...) first.
     */
    private ViewabilityTrackerVideo(AdSession adSession, AdEvents adEvents, View view)
            throws IllegalArgumentException, IllegalStateException {
        // Media events must come from the session passed here, so that media and ad events report
        // into the same session.
        this(adSession, adEvents, view,
                safedk_MediaEvents_createMediaEvents_d5bce19e76161c6b562b520781f76e08(adSession));
    }

    @VisibleForTesting
    ViewabilityTrackerVideo(@NonNull final AdSession adSession, @NonNull final AdEvents adEvents,
            @NonNull final View view, @NonNull final MediaEvents mediaEvents)
            throws IllegalArgumentException, IllegalStateException {
        // The superclass must be built first; sessionID, read in the log below, is an inherited
        // field.
        super(adSession, adEvents, view);
        this.mediaEvents = mediaEvents;
        log("ViewabilityTrackerVideo() sesseionId:" + sessionID);
    }

    /**
     * Factory for video trackers. Session, ad events and media events are created in that order,
     * because both event objects need the session. The set of vendors is passed straight to the
     * inherited createAdSession.
     */
    static ViewabilityTracker createVastVideoTracker(@NonNull final View view,
                                                     @NonNull final Set<ViewabilityVendor> vendors)
            throws IllegalArgumentException {

        // With the library disabled, the two enum getters return generated placeholder objects,
        // not null, and those placeholders go to createAdSession.
        final AdSession adSession =
                createAdSession(safedk_getSField_CreativeType_VIDEO_5d2b365ba99141ef5b92a36a50f09d8b(), vendors,
                        safedk_getSField_Owner_NATIVE_1833ab5561e2c229973f35784f0c704e());
        // Returns null when the library is disabled, and that null is stored in the tracker as its
        // ad events.
        final AdEvents adEvents = safedk_AdEvents_createAdEvents_5d9a360c28e05ddd1b7f774160853843(adSession);

        return new ViewabilityTrackerVideo(adSession, adEvents, view);
    }

    // SafeDK wrappers around Open Measurement calls; they do nothing when the SDK is disabled.

    public static AdEvents safedk_AdEvents_createAdEvents_5d9a360c28e05ddd1b7f774160853843(AdSession session) {
        // Logs before the enabled check, so the call is logged even when the library is switched
        // off.
        Logger.d("OpenMeasurement|SafeDK: Call> Lcom/iab/omid/library/mopub/adsession/AdEvents;->createAdEvents(Lcom/iab/omid/library/mopub/adsession/AdSession;)Lcom/iab/omid/library/mopub/adsession/AdEvents;");
        // Disabled library: returns null without touching the session.
        if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
            return null;
        }
        // startMeasure and stopMeasure bracket exactly one library call, and the same signature
        // string is passed to both.
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.iab.omid.library",
                "Lcom/iab/omid/library/mopub/adsession/AdEvents;->createAdEvents(Lcom/iab/omid/library/mopub/adsession/AdSession;)Lcom/iab/omid/library/mopub/adsession/AdEvents;");
        // With no try/finally, an exception thrown here propagates and stopMeasure is never
        // reached for this measurement.
        AdEvents events = AdEvents.createAdEvents(session);
        instance.stopMeasure("Lcom/iab/omid/library/mopub/adsession/AdEvents;->createAdEvents(Lcom/iab/omid/library/mopub/adsession/AdSession;)Lcom/iab/omid/library/mopub/adsession/AdEvents;");
        return events;
    }

    /**
     * Reports a user interaction of the given type. This class only passes CLICK, for
     * click-through events.
     */
    public static void safedk_MediaEvents_adUserInteraction_7eb596c495008046ad8958e6b032c913(MediaEvents events,
            InteractionType type) {
        Logger.d("OpenMeasurement|SafeDK: Call> Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->adUserInteraction(Lcom/iab/omid/library/mopub/adsession/media/InteractionType;)V");
        if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.iab.omid.library",
                "Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->adUserInteraction(Lcom/iab/omid/library/mopub/adsession/media/InteractionType;)V");
        // events is used without a null check. It reaches this line only when the enabled check
        // passed.
        events.adUserInteraction(type);
        instance.stopMeasure("Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->adUserInteraction(Lcom/iab/omid/library/mopub/adsession/media/InteractionType;)V");
    }

    /**
     * Buffer-finished wrapper, used for AD_BUFFER_END. It follows the same log, enable-check and
     * timing pattern as the other wrappers.
     */
    public static void safedk_MediaEvents_bufferFinish_f9ed6b9d6a4ac001f1b0c554ce5d9f68(MediaEvents events) {
        Logger.d("OpenMeasurement|SafeDK: Call> Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->bufferFinish()V");
        if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.iab.omid.library",
                "Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->bufferFinish()V");
        // An exception here skips stopMeasure, as in every wrapper in this class.
        events.bufferFinish();
        instance.stopMeasure("Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->bufferFinish()V");
    }

    /**
     * Buffer-start wrapper, used for AD_BUFFER_START. A disabled library makes it a no-op after
     * the log line.
     */
    public static void safedk_MediaEvents_bufferStart_6106e61d299c3fbd4d081e21dcf13d6f(MediaEvents events) {
        Logger.d("OpenMeasurement|SafeDK: Call> Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->bufferStart()V");
        if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.iab.omid.library",
                "Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->bufferStart()V");
        events.bufferStart();
        instance.stopMeasure("Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->bufferStart()V");
    }

    /**
     * Completion wrapper, used for AD_COMPLETE.
     */
    public static void safedk_MediaEvents_complete_daf37318878213e10018361657d2d632(MediaEvents events) {
        Logger.d("OpenMeasurement|SafeDK: Call> Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->complete()V");
        if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.iab.omid.library",
                "Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->complete()V");
        events.complete();
        instance.stopMeasure("Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->complete()V");
    }

    /**
     * Creates the media events for a session. It returns null when the library is disabled, and
     * that null becomes the tracker's mediaEvents field through the private constructor.
     */
    public static MediaEvents safedk_MediaEvents_createMediaEvents_d5bce19e76161c6b562b520781f76e08(AdSession session) {
        Logger.d("OpenMeasurement|SafeDK: Call> Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->createMediaEvents(Lcom/iab/omid/library/mopub/adsession/AdSession;)Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;");
        // A null result here is only ever passed on to wrappers that make the same enabled check
        // before they touch their events argument.
        if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.iab.omid.library",
                "Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->createMediaEvents(Lcom/iab/omid/library/mopub/adsession/AdSession;)Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;");
        MediaEvents events = MediaEvents.createMediaEvents(session);
        instance.stopMeasure("Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->createMediaEvents(Lcom/iab/omid/library/mopub/adsession/AdSession;)Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;");
        return events;
    }

    /**
     * First-quartile wrapper, used for AD_FIRST_QUARTILE.
     */
    public static void safedk_MediaEvents_firstQuartile_80932cd8647ac1038bfb0e4f455cf1d3(MediaEvents events) {
        Logger.d("OpenMeasurement|SafeDK: Call> Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->firstQuartile()V");
        if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.iab.omid.library",
                "Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->firstQuartile()V");
        events.firstQuartile();
        instance.stopMeasure("Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->firstQuartile()V");
    }

    /**
     * Midpoint wrapper, used for AD_MIDPOINT.
     */
    public static void safedk_MediaEvents_midpoint_cedef1273e7855f401fbdd2be7b598ac(MediaEvents events) {
        Logger.d("OpenMeasurement|SafeDK: Call> Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->midpoint()V");
        if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.iab.omid.library",
                "Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->midpoint()V");
        events.midpoint();
        instance.stopMeasure("Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->midpoint()V");
    }

    /**
     * Pause wrapper, used for AD_PAUSED.
     */
    public static void safedk_MediaEvents_pause_83a5a6a4d1b5c1bec10079bc244db93d(MediaEvents events) {
        Logger.d("OpenMeasurement|SafeDK: Call> Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->pause()V");
        if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.iab.omid.library",
                "Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->pause()V");
        events.pause();
        instance.stopMeasure("Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->pause()V");
    }

    /**
     * Reports a player-state change. trackVideo calls it with either FULLSCREEN or NORMAL, taken
     * from the matching enum getters below.
     */
    public static void safedk_MediaEvents_playerStateChange_372dec7b608eeded4e5db1489f6dc431(MediaEvents events,
            PlayerState state) {
        Logger.d("OpenMeasurement|SafeDK: Call> Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->playerStateChange(Lcom/iab/omid/library/mopub/adsession/media/PlayerState;)V");
        if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.iab.omid.library",
                "Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->playerStateChange(Lcom/iab/omid/library/mopub/adsession/media/PlayerState;)V");
        events.playerStateChange(state);
        instance.stopMeasure("Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->playerStateChange(Lcom/iab/omid/library/mopub/adsession/media/PlayerState;)V");
    }

    /**
     * Resume wrapper, used for AD_RESUMED.
     */
    public static void safedk_MediaEvents_resume_e1df2e75538ff78cbd879b270e0cf039(MediaEvents events) {
        Logger.d("OpenMeasurement|SafeDK: Call> Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->resume()V");
        if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.iab.omid.library",
                "Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->resume()V");
        events.resume();
        instance.stopMeasure("Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->resume()V");
    }

    /**
     * Skipped wrapper. trackVideo routes both AD_SKIPPED and AD_STOPPED here.
     */
    public static void safedk_MediaEvents_skipped_c1b9b07eeb4e297cd13b63c3db502f95(MediaEvents events) {
        Logger.d("OpenMeasurement|SafeDK: Call> Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->skipped()V");
        if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.iab.omid.library",
                "Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->skipped()V");
        events.skipped();
        instance.stopMeasure("Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->skipped()V");
    }

    /**
     * Reports playback start with the duration and volume. videoPrepared is its only caller in
     * this class and always passes a volume of 1.0.
     */
    public static void safedk_MediaEvents_start_4cc1906d791eece606ede77ee3695435(MediaEvents events, float duration,
            float volume) {
        Logger.d("OpenMeasurement|SafeDK: Call> Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->start(FF)V");
        if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.iab.omid.library",
                "Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->start(FF)V");
        events.start(duration, volume);
        instance.stopMeasure("Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->start(FF)V");
    }

    /**
     * Third-quartile wrapper, used for AD_THIRD_QUARTILE.
     */
    public static void safedk_MediaEvents_thirdQuartile_021033d32617ab67dba22660daac7c33(MediaEvents events) {
        Logger.d("OpenMeasurement|SafeDK: Call> Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->thirdQuartile()V");
        if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.iab.omid.library",
                "Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->thirdQuartile()V");
        events.thirdQuartile();
        instance.stopMeasure("Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->thirdQuartile()V");
    }

    /**
     * Volume-change wrapper. The volume it reports is whatever the caller passes; trackVideo
     * passes 1.0.
     */
    public static void safedk_MediaEvents_volumeChange_58637ea35406b29ea31aca61684cf48e(MediaEvents events,
            float volume) {
        Logger.d("OpenMeasurement|SafeDK: Call> Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->volumeChange(F)V");
        if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.iab.omid.library",
                "Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->volumeChange(F)V");
        events.volumeChange(volume);
        instance.stopMeasure("Lcom/iab/omid/library/mopub/adsession/media/MediaEvents;->volumeChange(F)V");
    }

    /**
     * Static-field getters differ from the method wrappers: when disabled, they return a generated
     * empty object cast to the enum type instead of null.
     */
    public static CreativeType safedk_getSField_CreativeType_VIDEO_5d2b365ba99141ef5b92a36a50f09d8b() {
        Logger.d("OpenMeasurement|SafeDK: SField> Lcom/iab/omid/library/mopub/adsession/CreativeType;->VIDEO:Lcom/iab/omid/library/mopub/adsession/CreativeType;");
        if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
            return (CreativeType) DexBridge.generateEmptyObject("Lcom/iab/omid/library/mopub/adsession/CreativeType;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.iab.omid.library",
                "Lcom/iab/omid/library/mopub/adsession/CreativeType;->VIDEO:Lcom/iab/omid/library/mopub/adsession/CreativeType;");
        // Reading the constant is the only timed step, with the same signature string passed to
        // start and stop.
        CreativeType type = CreativeType.VIDEO;
        instance.stopMeasure("Lcom/iab/omid/library/mopub/adsession/CreativeType;->VIDEO:Lcom/iab/omid/library/mopub/adsession/CreativeType;");
        return type;
    }

    /**
     * Supplies CLICK for the click-through case of trackVideo, or a placeholder when the library
     * is off.
     */
    public static InteractionType safedk_getSField_InteractionType_CLICK_6a1f08a83dbd93b393f3343f874f9a76() {
        Logger.d("OpenMeasurement|SafeDK: SField> Lcom/iab/omid/library/mopub/adsession/media/InteractionType;->CLICK:Lcom/iab/omid/library/mopub/adsession/media/InteractionType;");
        if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
            return (InteractionType) DexBridge.generateEmptyObject("Lcom/iab/omid/library/mopub/adsession/media/InteractionType;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.iab.omid.library",
                "Lcom/iab/omid/library/mopub/adsession/media/InteractionType;->CLICK:Lcom/iab/omid/library/mopub/adsession/media/InteractionType;");
        InteractionType type = InteractionType.CLICK;
        instance.stopMeasure("Lcom/iab/omid/library/mopub/adsession/media/InteractionType;->CLICK:Lcom/iab/omid/library/mopub/adsession/media/InteractionType;");
        return type;
    }

    /**
     * Supplies the native owner used when createVastVideoTracker builds the session.
     */
    public static Owner safedk_getSField_Owner_NATIVE_1833ab5561e2c229973f35784f0c704e() {
        Logger.d("OpenMeasurement|SafeDK: SField> Lcom/iab/omid/library/mopub/adsession/Owner;->NATIVE:Lcom/iab/omid/library/mopub/adsession/Owner;");
        if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
            return (Owner) DexBridge.generateEmptyObject("Lcom/iab/omid/library/mopub/adsession/Owner;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.iab.omid.library",
                "Lcom/iab/omid/library/mopub/adsession/Owner;->NATIVE:Lcom/iab/omid/library/mopub/adsession/Owner;");
        Owner owner = Owner.NATIVE;
        instance.stopMeasure("Lcom/iab/omid/library/mopub/adsession/Owner;->NATIVE:Lcom/iab/omid/library/mopub/adsession/Owner;");
        return owner;
    }

    /**
     * Supplies FULLSCREEN for PLAYER_STATE_CHANGED_FULLSCREEN.
     */
    public static PlayerState safedk_getSField_PlayerState_FULLSCREEN_de1072919f611738107a9ce6dc7446b6() {
        Logger.d("OpenMeasurement|SafeDK: SField> Lcom/iab/omid/library/mopub/adsession/media/PlayerState;->FULLSCREEN:Lcom/iab/omid/library/mopub/adsession/media/PlayerState;");
        if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
            return (PlayerState) DexBridge.generateEmptyObject("Lcom/iab/omid/library/mopub/adsession/media/PlayerState;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.iab.omid.library",
                "Lcom/iab/omid/library/mopub/adsession/media/PlayerState;->FULLSCREEN:Lcom/iab/omid/library/mopub/adsession/media/PlayerState;");
        PlayerState state = PlayerState.FULLSCREEN;
        instance.stopMeasure("Lcom/iab/omid/library/mopub/adsession/media/PlayerState;->FULLSCREEN:Lcom/iab/omid/library/mopub/adsession/media/PlayerState;");
        return state;
    }

    /**
     * Supplies NORMAL for PLAYER_STATE_CHANGED_NORMAL.
     */
    public static PlayerState safedk_getSField_PlayerState_NORMAL_2e528c3df9b7f28e8a1047e92d0ad0fb() {
        Logger.d("OpenMeasurement|SafeDK: SField> Lcom/iab/omid/library/mopub/adsession/media/PlayerState;->NORMAL:Lcom/iab/omid/library/mopub/adsession/media/PlayerState;");
        if (!DexBridge.isSDKEnabled("com.iab.omid.library")) {
            return (PlayerState) DexBridge.generateEmptyObject("Lcom/iab/omid/library/mopub/adsession/media/PlayerState;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.iab.omid.library",
                "Lcom/iab/omid/library/mopub/adsession/media/PlayerState;->NORMAL:Lcom/iab/omid/library/mopub/adsession/media/PlayerState;");
        PlayerState state = PlayerState.NORMAL;
        instance.stopMeasure("Lcom/iab/omid/library/mopub/adsession/media/PlayerState;->NORMAL:Lcom/iab/omid/library/mopub/adsession/media/PlayerState;");
        return state;
    }

    /**
     * Moves the shared state machine to STARTED_VIDEO instead of doing any media work. Any effect
     * comes from the inherited changeState.
     */
    @Override
    public void startTracking() {
        log("ViewabilityTrackerVideo.startTracking() sesseionId: " + sessionID);
        changeState(STATE.STARTED_VIDEO);
    }

    /**
     * Translates a player event into at most one Open Measurement call. Events that arrive while
     * isTracking() is false are logged and dropped, not queued. For example, a midpoint sent
     * before tracking starts is never reported later.
     */
    @Override
    public void trackVideo(@NonNull final VideoEvent videoEvent) {
        // This guard runs before the switch, so the impression case is also dropped while not
        // tracking.
        if (!isTracking()) {
            log("trackVideo() skip event: " + videoEvent.name());
            return;
        }
        log("trackVideo() event: " + videoEvent.name() + " " + sessionID);
        // Each case hands the possibly null mediaEvents to a wrapper, which returns before use if
        // the library is disabled.
        switch (videoEvent) {
            case AD_BUFFER_END:
                safedk_MediaEvents_bufferFinish_f9ed6b9d6a4ac001f1b0c554ce5d9f68(mediaEvents);
                break;
            case AD_BUFFER_START:
                safedk_MediaEvents_bufferStart_6106e61d299c3fbd4d081e21dcf13d6f(mediaEvents);
                break;
            // A click-through is reported as a user interaction of type CLICK, and the enum value
            // is read through its wrapper.
            case AD_CLICK_THRU:
                safedk_MediaEvents_adUserInteraction_7eb596c495008046ad8958e6b032c913(mediaEvents,
                        safedk_getSField_InteractionType_CLICK_6a1f08a83dbd93b393f3343f874f9a76());
                break;
            case AD_COMPLETE:
                safedk_MediaEvents_complete_daf37318878213e10018361657d2d632(mediaEvents);
                break;
            case AD_FIRST_QUARTILE:
                safedk_MediaEvents_firstQuartile_80932cd8647ac1038bfb0e4f455cf1d3(mediaEvents);
                break;
            // Impressions go through the inherited trackImpression and the session's ad events,
            // not through media events.
            case AD_IMPRESSION:
                trackImpression();
                break;
            case AD_MIDPOINT:
                safedk_MediaEvents_midpoint_cedef1273e7855f401fbdd2be7b598ac(mediaEvents);
                break;
            case AD_PAUSED:
                safedk_MediaEvents_pause_83a5a6a4d1b5c1bec10079bc244db93d(mediaEvents);
                break;
            case AD_RESUMED:
                safedk_MediaEvents_resume_e1df2e75538ff78cbd879b270e0cf039(mediaEvents);
                break;
            case AD_SKIPPED:
                safedk_MediaEvents_skipped_c1b9b07eeb4e297cd13b63c3db502f95(mediaEvents);
                break;
            // A stop is reported with the same skipped call as AD_SKIPPED.
            case AD_STOPPED:
                safedk_MediaEvents_skipped_c1b9b07eeb4e297cd13b63c3db502f95(mediaEvents);
                break;
            case AD_THIRD_QUARTILE:
                safedk_MediaEvents_thirdQuartile_021033d32617ab67dba22660daac7c33(mediaEvents);
                break;
            // Player-size changes become player-state changes: FULLSCREEN here and NORMAL in the
            // next case.
            case PLAYER_STATE_CHANGED_FULLSCREEN:
                safedk_MediaEvents_playerStateChange_372dec7b608eeded4e5db1489f6dc431(mediaEvents,
                        safedk_getSField_PlayerState_FULLSCREEN_de1072919f611738107a9ce6dc7446b6());
                break;
            case PLAYER_STATE_CHANGED_NORMAL:
                safedk_MediaEvents_playerStateChange_372dec7b608eeded4e5db1489f6dc431(mediaEvents,
                        safedk_getSField_PlayerState_NORMAL_2e528c3df9b7f28e8a1047e92d0ad0fb());
                break;
            // The event carries no level, so a fixed volume of 1.0 is reported for every volume
            // change.
            case VIDEO_VOLUME_CHANGED:
                safedk_MediaEvents_volumeChange_58637ea35406b29ea31aca61684cf48e(mediaEvents, 1.0f);
                break;
            // Any other event value is ignored without a library call. It was already logged
            // above.
            default:
                break;
        }
    }

    /**
     * Reports playback start with the prepared clip's duration in whatever unit the caller uses.
     * The duration is logged before the tracking check, so it appears in the log even when the
     * call is dropped.
     */
    @Override
    public void videoPrepared(final float duration) {
        log("videoPrepared() duration= " + duration);
        // A prepare that arrives before tracking is dropped, and the start is not sent again
        // later.
        if (!isTracking()) {
            log("videoPrepared() not tracking yet: "+ sessionID);
            return;
        }
        // Volume is fixed at 1.0, the same value trackVideo reports on volume changes.
        safedk_MediaEvents_start_4cc1906d791eece606ede77ee3695435(mediaEvents, duration, 1.0f);
    }
}
