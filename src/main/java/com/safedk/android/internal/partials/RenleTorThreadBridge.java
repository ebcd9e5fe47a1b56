/*
 * Sends a report for one package key to ThreadBridge, then starts the given thread.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

public class RenleTorThreadBridge {
    public static void threadStart(Thread thread) {

        Logger.d("RenleTorThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/RenleTorThreadBridge;->threadStart(Ljava/lang/Thread;)V");

        // Sending is not gated and happens first, so a failed start is still reported.
        ThreadBridge.sendThreadReport("com.renletor.sdk");
        thread.start();
    }
}
