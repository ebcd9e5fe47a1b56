/*
 * Activity module with two jobs. It follows resume and pause in one static flag that other code
 * can read without an instance. It also builds broadcast and activity PendingIntents with the
 * caller's flags passed through NotificationUtil.createIntentFlags.
 */
package hardlight.hlnotifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calvotor.sonicboomandroid.plugin.notifications.NotificationUtil;

import hardlight.hlcore.ActivityModuleBase;

/**
 * Activity module that tracks whether the game is in the foreground, and makes the pending
 * intents of the notifications (immutable unless the flags say mutable, as API 31 requires).
 */
public final class HLNotifications extends ActivityModuleBase {

	/**
	 * False until the first onResume, so it also reads false before any activity has been shown.
	 */
	private static boolean s_inForeground;

	public static boolean IsModuleInForeground() {
		return s_inForeground;
	}

	/** Hands the deep-link pairs of the notification that opened the game to LocalNotificationInterface. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getExtras returns null when the intent has no extras, so ParseBundle may receive null.
		LocalNotificationInterface.ParseBundle(GetActivity().getIntent().getExtras());
	}

	@Override
	public void onResume() {
		s_inForeground = true;
	}

	@Override
	public void onPause() {
		s_inForeground = false;
	}

	public static PendingIntent getBroadcastPendingIntent(Context context, int requestCode, Intent intent, int flags) {
		// Android matches an existing PendingIntent by the request code and the intent's filter
		// identity, so notifications that must stay apart need different request codes or intents.
		return PendingIntent.getBroadcast(context, requestCode, intent, NotificationUtil.createIntentFlags(flags));
	}

	public static PendingIntent getActivityPendingIntent(Context context, int requestCode, Intent intent, int flags) {
		return PendingIntent.getActivity(context, requestCode, intent, NotificationUtil.createIntentFlags(flags));
	}
}
