/*
 * Defines an unchecked exception whose public constructor logs each construction and brackets it
 * with a timing measurement, and whose message becomes a fixed notice when the SDK is reported
 * disabled.
 */
package com.renletor.sdk;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class RenleTorException extends RuntimeException {
    private RenleTorException(String message, StartTimeStats startTimeStats) {
        super(checkEnabled(message));
    }

    public RenleTorException(String message) {
        // No statement may precede this(...), so the helpers run as call arguments: startStats()
        // runs before the private constructor's super call invokes checkEnabled.
        this(message, startStats());
        // Runs after super has received its message.
        StartTimeStats.getInstance().stopMeasure("Lcom/renletor/sdk/RenleTorException;-><init>(Ljava/lang/String;)V");
    }

    private static StartTimeStats startStats() {
        Logger.d("RenleTor|SafeDK: Execution> Lcom/renletor/sdk/RenleTorException;-><init>(Ljava/lang/String;)V");
        return StartTimeStats.getInstance();
    }

    // Replaces the message with a notice when SafeDK has disabled the SDK.
    private static String checkEnabled(String message) {
        Logger.d("RenleTor|SafeDK: Execution> Lcom/renletor/sdk/RenleTorException;-><init>(Ljava/lang/String;)V");

        if (!DexBridge.startMeasureIfSDKEnabled("com.renletor.sdk|Lcom/renletor/sdk/RenleTorException;-><init>(Ljava/lang/String;)V")) {
            return "SafeDK: SDK com.renletor.sdk has been disabled";
        }

        return message;
    }
}
