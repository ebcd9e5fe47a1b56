/*
 * Test helper that drives ActivityGame's pending results through Robolectric's ShadowActivity, so
 * tests and calls files answer the sign-in screen the same way.
 */
package com.calvotor.sonicboomandroid.plugin.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calvotor.sonicboomandroid.plugin.ActivityGame;

import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the user at the sign-in screen, which is not rebuilt: answers the oldest screen started
 * for a result and not yet answered, through onActivityResult as Android would, and returns that
 * screen's action and request code. A calls file can use it too:
 * "com.calvotor.sonicboomandroid.plugin.social.SignInScreen.Answer -1" (RESULT_OK; 0 cancels).
 */
public class SignInScreen
{
	public static String Answer(int resultCode)
	{
		ShadowActivity activity = shadowOf(ActivityGame.GetActivity());
		// This call removes the entry it returns, so each call answers a different screen; with
		// none pending it returns null and the next line throws.
		ShadowActivity.IntentForResult screen = activity.getNextStartedActivityForResult();
		activity.receiveResult(screen.intent, resultCode, resultCode == Activity.RESULT_OK ? new Intent() : null);
		return screen.intent.getAction() + " " + screen.requestCode;
	}
}
