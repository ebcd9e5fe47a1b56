/*
 * Forwards startActivityForResult for the com.google.android.gms.plus package unless a camera
 * check blocks it.
 */
package com.safedk.android.internal.partials;

import android.app.Activity;
import android.content.Intent;

import com.safedk.android.utils.Logger;

public class GooglePlusCameraBridge {
    public static void activityStartActivityForResult(Activity instance, Intent intent, int requestCode) {
        Logger.d("GooglePlusCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/GooglePlusCameraBridge;->activityStartActivityForResult(Landroid/app/Activity;Landroid/content/Intent;I)V");
        
        // Camera intents are dropped while camera access is disabled for this SDK.
        if (!CameraBridge.isCameraEnabled("com.google.android.gms.plus") && CameraBridge.isIntentCameraAction(intent)) {
            // Because the activity is never launched, no result arrives for this request code.
            return;
        }
        instance.startActivityForResult(intent, requestCode);
    }
}
