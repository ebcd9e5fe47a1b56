/*
 * Handles intents on an IntentService worker thread, sending each one down either an
 * activity-recognition path or a configured-operation path. onHandleIntent checks DexBridge for
 * "com.appnext" and then passes the intent to the dispatcher, which looks for a marker extra.
 * Activity results from Google Play services are rebroadcast locally as a Serializable list. Other
 * intents look up a ConfigDataModel by key and, after ad-tracking and throttle checks, hand it to
 * OperationsManager. The static wrappers log each platform or library call, time it with
 * StartTimeStats, and fall back to a placeholder when a package is disabled or the intent is null.
 */
package com.appnext.base.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.appnext.base.Wrapper;
import com.appnext.base.database.manager.DatabaseManager;
import com.appnext.base.database.models.ConfigDataModel;
import com.appnext.base.operations.OperationsManager;
import com.appnext.base.utils.ContextUtil;
import com.appnext.base.utils.DataLayerManager;
import com.appnext.base.utils.LibrarySettings;
import com.appnext.base.utils.SdkHelper;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * an IntentService that runs on a single worker thread
 */
public class OperationService extends IntentService {
    private static final String TAG = "OperationService";

    static {
        // Runs once when the class loads: it always logs, and it times the empty init hook only
        // when DexBridge reports "com.appnext" enabled.
        Logger.d("AppNext|SafeDK: Execution> Lcom/appnext/base/services/OperationService;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.appnext")) {
            StartTimeStats stats = StartTimeStats.getInstance();
            stats.startMeasure("com.appnext", "Lcom/appnext/base/services/OperationService;-><clinit>()V");
            safedk_OperationService_clinit_e8d54a51cd50feba6bf8f57e1309d054();
            stats.stopMeasure("Lcom/appnext/base/services/OperationService;-><clinit>()V");
        }
    }

    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public OperationService() {
        // The private constructor starts the measurement through DexBridge, so it must run before
        // the stopMeasure call below, which closes that same constructor label.
        this(StartTimeStats.getInstance());
        StartTimeStats.getInstance().stopMeasure("Lcom/appnext/base/services/OperationService;-><init>()V");
    }

    private OperationService(StartTimeStats stats) {
        // IntentService requires a worker-thread name, and the fully qualified class name is
        // passed as that name.
        super(OperationService.class.getName());
        Logger.d("AppNext|SafeDK: Execution> Lcom/appnext/base/services/OperationService;-><init>()V");
        DexBridge.startMeasureIfSDKEnabled("com.appnext|Lcom/appnext/base/services/OperationService;-><init>()V");
    }

    /**
     * Sends each intent to exactly one handler: intents carrying the activity marker go to the
     * broadcast path, and all others, including null, go to the operation path.
     */
    protected void safedk_OperationService_onHandleIntent_467fc5e5bbd37f941eeebd374c2c43c0(Intent intent) {
        if (isActivityRecognitionApiIntent(intent)) {
            activityRecognitionApiIntentHandler(intent);
        } else {
            operationIntentHandler(intent);
        }
    }

    /**
     * Returns true only when the extra "com.appnext.sdk.DETECTED_ACTIVITIES" holds that same
     * string as its value. A null intent, missing extras or any other value gives false.
     */
    private boolean isActivityRecognitionApiIntent(@Nullable Intent intent) {
        if (intent == null) {
            return false;
        }
        Bundle extras = safedk_Intent_getExtras_71b94737049c49fdd48f793f08b4a57f(intent);
        if (extras == null) {
            return false;
        }
        String val = extras.getString("com.appnext.sdk.DETECTED_ACTIVITIES");
        return (val != null && val.equals("com.appnext.sdk.DETECTED_ACTIVITIES"));
    }

    private void operationIntentHandler(@Nullable Intent intent) {
        try {
            // These three initializations run again on every intent, so the settings, context and
            // database are ready even when this is the first work done in a fresh process.
            LibrarySettings.getInstance().init(getApplicationContext());
            ContextUtil.init(getApplicationContext());
            DatabaseManager.initializeInstance(getApplicationContext());
            // When limit-ad-tracking is on, the "lat" flag is saved and no operation starts for
            // this intent.
            if (SdkHelper.checkLimitAdTrackingEnabled(getApplicationContext())) {
                LibrarySettings.getInstance().putBoolean("lat", true);
                return;
            }
            Bundle bundle = null;
            String action = null;
            String configDataObjKey;
            ConfigDataModel configDataObj = null;
            if (intent != null) {
                configDataObjKey = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(intent, "config_data_obj");
                action = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(intent, "action");
                bundle = safedk_Intent_getExtras_71b94737049c49fdd48f793f08b4a57f(intent);
                // A null intent skips this block, leaving configDataObj null, so the check below
                // returns early. An unknown key has the same result if the lookup returns null.
                configDataObj = DataLayerManager.getInstance().getConfigDataModelByKey(configDataObjKey);
            }
            if (configDataObj == null) {
                return;
            }
            String sampleType = configDataObj.getSampleType();
            // A null or "monitoring" sample type bypasses the interval throttle and goes straight
            // to startOperation.
            if (sampleType == null || sampleType.equalsIgnoreCase("monitoring")) {
                // do nothing
            } else if ("interval".equalsIgnoreCase(configDataObj.getCycleType())) {
                long nowTime = System.currentTimeMillis();
                long lastTime = LibrarySettings.getInstance()
                        .getLong(configDataObj.getKey() + "_lastupdate", 0L);
                // Interval configs are throttled to at most one run per 4000 ms. For example, a
                // last update of 10000 ms and a current time of 12500 ms gives 2500, which is
                // below 4000, so the call returns. The stored time defaults to 0, so a config with
                // no stored time always passes.
                if (nowTime - lastTime < 4000) {
                    return;
                }
            }
            // The "action" extra names the operation when present; otherwise the config key itself
            // is used as the action.
            OperationsManager.getInstance().startOperation(action == null ?
                    configDataObj.getKey() : action, configDataObj, bundle);
        } catch (Throwable t) {
            // Any Throwable, including errors raised during initialization, is logged here, so the
            // worker thread and the service are not brought down by it.
            Wrapper.logException(t);
        }
    }

    private void activityRecognitionApiIntentHandler(@Nullable Intent intent) {
        // A null result, meaning the intent held no recognition data, ends the handler without
        // broadcasting anything.
        ActivityRecognitionResult result = safedk_ActivityRecognitionResult_extractResult_91baf7f74b475d4255dc9c1ad1aa27ad(intent);
        if (result != null) {
            // The list is treated as an ArrayList because the putExtra wrapper below takes a
            // Serializable value.
            ArrayList<DetectedActivity> detectedActivities =
                    (ArrayList) safedk_ActivityRecognitionResult_getProbableActivities_7b965c1f326e221a4e04faf93a12a0a1(result);
            if (detectedActivities != null) {
                /*
                 * broadcast the detected activities list locally
                 */
                Intent recognitionIntent =
                        new Intent("com.appnext.sdk.ACTIVITIES_BROADCAST_ACTION");
                safedk_Intent_putExtra_ae84de6496a656442b0f2b4cc3877f31(recognitionIntent,
                        "com.appnext.sdk.ACTIVITIES_EXTRA", detectedActivities);
                // LocalBroadcastManager delivers the intent only to receivers registered inside
                // this app process.
                safedk_LocalBroadcastManager_sendBroadcast_c3ce5c9ab2f76b5594114e40653d0d3b(
                        LocalBroadcastManager.getInstance(this), recognitionIntent);
            }
        }
    }

    public static ActivityRecognitionResult safedk_ActivityRecognitionResult_extractResult_91baf7f74b475d4255dc9c1ad1aa27ad(Intent intent) {
        Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/ActivityRecognitionResult;->extractResult(Landroid/content/Intent;)Lcom/google/android/gms/location/ActivityRecognitionResult;");
        // When the location package is disabled, the real extraction is skipped and a DexBridge
        // empty object of the result type is returned instead.
        if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
            return (ActivityRecognitionResult) DexBridge.generateEmptyObject("Lcom/google/android/gms/location/ActivityRecognitionResult;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.google.android.gms.location",
                "Lcom/google/android/gms/location/ActivityRecognitionResult;->extractResult(Landroid/content/Intent;)Lcom/google/android/gms/location/ActivityRecognitionResult;");
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        stats.stopMeasure("Lcom/google/android/gms/location/ActivityRecognitionResult;->extractResult(Landroid/content/Intent;)Lcom/google/android/gms/location/ActivityRecognitionResult;");
        return result;
    }

    public static List safedk_ActivityRecognitionResult_getProbableActivities_7b965c1f326e221a4e04faf93a12a0a1(ActivityRecognitionResult result) {
        Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/ActivityRecognitionResult;->getProbableActivities()Ljava/util/List;");
        // Uses the same disabled-package fallback as the extraction wrapper. Otherwise the
        // probable activities are read from the result and the call is timed.
        if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
            return (ArrayList) DexBridge.generateEmptyObject("Ljava/util/ArrayList;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.google.android.gms.location",
                "Lcom/google/android/gms/location/ActivityRecognitionResult;->getProbableActivities()Ljava/util/List;");
        List<DetectedActivity> probableActivities = result.getProbableActivities();
        stats.stopMeasure("Lcom/google/android/gms/location/ActivityRecognitionResult;->getProbableActivities()Ljava/util/List;");
        return probableActivities;
    }

    public static Bundle safedk_Intent_getExtras_71b94737049c49fdd48f793f08b4a57f(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getExtras()Landroid/os/Bundle;");
        // Returns a DexBridge empty Bundle for a null intent instead of throwing. An intent that
        // exists but has no extras still yields whatever getExtras returns.
        if (intent == null) {
            return (Bundle) DexBridge.generateEmptyObject("Landroid/os/Bundle;");
        }
        return intent.getExtras();
    }

    public static String safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(Intent intent, String name) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");
        // A null intent produces a DexBridge empty String object instead of reading the extra.
        if (intent == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return intent.getStringExtra(name);
    }

    public static Intent safedk_Intent_putExtra_ae84de6496a656442b0f2b4cc3877f31(Intent intent, String name, Serializable value) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Ljava/io/Serializable;)Landroid/content/Intent;");
        // A null intent is not modified; an empty Intent object is returned in its place.
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtra(name, value);
    }

    public static boolean safedk_LocalBroadcastManager_sendBroadcast_c3ce5c9ab2f76b5594114e40653d0d3b(LocalBroadcastManager manager,
            Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/support/v4/content/LocalBroadcastManager;->sendBroadcast(Landroid/content/Intent;)Z");
        // A null intent reports false without sending. The manager argument is not checked and is
        // used directly.
        if (intent == null) {
            return false;
        }
        return manager.sendBroadcast(intent);
    }

    static void safedk_OperationService_clinit_e8d54a51cd50feba6bf8f57e1309d054() {}

    /**
     * The IntentService calls this method from the default worker thread with the intent that started the service.
     * When this method returns, IntentService stops the service, as appropriate.
     * @param intent Intent
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Logger.d("AppNext|SafeDK: Execution> Lcom/appnext/base/services/OperationService;->onHandleIntent(Landroid/content/Intent;)V");
        // If "com.appnext" is disabled, the service stops itself and the intent is dropped without
        // being handled.
        if (!DexBridge.isSDKEnabled("com.appnext")) {
            stopSelf();
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.appnext",
                "Lcom/appnext/base/services/OperationService;->onHandleIntent(Landroid/content/Intent;)V");
        // The measurement is placed around the dispatcher so the recorded time covers the whole
        // handling of this intent.
        safedk_OperationService_onHandleIntent_467fc5e5bbd37f941eeebd374c2c43c0(intent);
        stats.stopMeasure("Lcom/appnext/base/services/OperationService;->onHandleIntent(Landroid/content/Intent;)V");
    }
}
