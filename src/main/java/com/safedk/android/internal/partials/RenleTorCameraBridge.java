/*
 * Starts an activity for one package key unless the intent is a camera action while camera access
 * is off for that key.
 */
package com.safedk.android.internal.partials;

import android.content.Context;
import android.content.Intent;

import com.safedk.android.utils.Logger;

public class RenleTorCameraBridge {

    public static void activityStartActivity(Context context, Intent intent) {
        Logger.d("RenleTorCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/RenleTorCameraBridge;->activityStartActivity(Landroid/content/Context;Landroid/content/Intent;)V");

        // If the condition is false, the launch is skipped silently, with no exception or result.
        // A camera intent while disabled is skipped; any other intent starts.
        if (CameraBridge.isCameraEnabled("com.renletor.sdk") || !CameraBridge.isIntentCameraAction(intent)) {
            context.startActivity(intent);
        }
    }
}
