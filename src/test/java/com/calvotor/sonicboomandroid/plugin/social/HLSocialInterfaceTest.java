/*
 * Robolectric tests for the Google Play Games bridge. Sign-in goes through a screen started for a
 * result, which SignInScreen answers. Login state, Unity messages and achievement steps are
 * checked after idling the main looper. Each test signs out, clears UnityPlayer.messages and
 * builds a fresh ActivityGame so earlier tests leave nothing behind. Achievement steps persist in
 * the service, hence each test reports to its own achievement id. A reported percentage becomes
 * whole steps out of 100.
 */
package com.calvotor.sonicboomandroid.plugin.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.calvotor.googleplugin.social.GPGPlatform;
import com.calvotor.googleplugin.social.ReturnCodes;
import com.calvotor.sonicboomandroid.plugin.ActivityGame;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** Each test uses its own achievements of stubs/play-games.tsv: the service keeps their steps. */
@RunWith(RobolectricTestRunner.class)
public class HLSocialInterfaceTest
{
	/**
	 * The action and request code that SignInScreen.Answer returns for the sign-in screen, joined
	 * by one space as Answer builds them.
	 */
	private static final String SIGN_IN_SCREEN = "com.google.android.gms.auth.SIGN_IN " + ReturnCodes.RC_SIGN_IN;

	private ActivityGame m_activity;

	@Before
	public void setUp()
	{
		// UnityPlayer.messages is a shared static list, and clearing it keeps each test's expected
		// message list exact.
		UnityPlayer.messages.clear();
		// The device's account from an earlier test
		GoogleSignIn.getClient(null, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
		// setup() runs create, start and resume, so the game activity is current before any plugin
		// call.
		m_activity = Robolectric.buildActivity(ActivityGame.class).setup().get();
	}

	private static void Idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Answers the oldest pending screen and then idles, so the work posted by onActivityResult has
	 * run before the caller checks state.
	 */
	private static String Answer(int resultCode)
	{
		String screen = SignInScreen.Answer(resultCode);
		Idle();
		return screen;
	}

	/**
	 * The full login path for tests that need a signed-in user, and it fails at once if initialise
	 * did not start the sign-in screen.
	 */
	private static void SignIn()
	{
		HLSocialInterface.SocialInitialise();
		Idle();
		assertEquals(SIGN_IN_SCREEN, Answer(Activity.RESULT_OK));
	}

	private static void Report(String id, float percent)
	{
		HLSocialInterface.SocialReportAchievement(id, percent);
		Idle();
	}

	/** The service's steps. */
	private int Steps(String id)
	{
		// Loads with force reload set, so the count reflects the service rather than any copy the
		// plugin keeps.
		AchievementBuffer buffer = Games.getAchievementsClient(m_activity, null).load(true).getResult().get();
		for (int i = 0; i < buffer.getCount(); i++)
			if (buffer.get(i).getAchievementId().equals(id))
				return buffer.get(i).getCurrentSteps();
		// An id the service does not know fails the test, with the id as the message.
		throw new AssertionError(id);
	}

	@Test
	public void initialiseStartsTheSignInScreenWhoseOkAnswerLogsIn()
	{
		HLSocialInterface.SocialInitialise();
		Idle();
		// Initialise only starts the sign-in screen, and login holds only after the OK answer.
		assertFalse(HLSocialInterface.IsGooglePlayLoggedIn());

		assertEquals(SIGN_IN_SCREEN, Answer(Activity.RESULT_OK));

		// On success exactly one message reaches Unity: object and method, then platform tag,
		// player id and name separated by newlines.
		assertEquals(List.of("Plugin Controller OnLoginSuccess gc\ng-1001\nSam"), UnityPlayer.messages);
		assertTrue(HLSocialInterface.IsGooglePlayLoggedIn());
	}

	@Test
	public void signOutLogsOutAndSignInShowsTheScreenAgain()
	{
		SignIn();

		HLSocialInterface.GooglePlaySignout();
		Idle();
		assertFalse(HLSocialInterface.IsGooglePlayLoggedIn());

		HLSocialInterface.GooglePlaySignin();
		Idle();
		assertEquals(SIGN_IN_SCREEN, Answer(Activity.RESULT_OK));
		assertTrue(HLSocialInterface.IsGooglePlayLoggedIn());
	}

	@Test
	public void displayAchievementsSignsInWhenLoggedOutElseStartsTheAchievementsScreen()
	{
		HLSocialInterface.SocialInitialise();
		Idle();
		// The cancelled first sign-in leaves the player logged out, so the next
		// DisplayAchievements must start the sign-in screen instead.
		Answer(Activity.RESULT_CANCELED);
		HLSocialInterface.DisplayAchievements();
		Idle();
		assertEquals(SIGN_IN_SCREEN, Answer(Activity.RESULT_OK));

		HLSocialInterface.DisplayAchievements();
		Idle();

		// Once logged in, the request code of the started screen identifies the achievements UI.
		assertEquals(ReturnCodes.RC_ACHIEVEMENT_UI, shadowOf(m_activity).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void reportAchievementIncrementsItToThePercentage()
	{
		SignIn();

		// 45 percent of a 100-step achievement is 45 steps.
		Report("ach_distance", 45f);

		assertEquals(45, Steps("ach_distance"));
	}

	@Test
	public void reportsBeforeAchievementsLoadAreAppliedOnceTheyLoad()
	{
		HLSocialInterface.SocialInitialise();
		Idle();
		// Reported while the sign-in screen is still open, the service stays at 0 until login
		// loads the achievements, and then the held report is applied.
		Report("ach_coins", 30f);
		assertEquals(0, Steps("ach_coins"));

		Answer(Activity.RESULT_OK);

		assertEquals(30, Steps("ach_coins"));
	}

	@Test
	public void aReportBetweenLoginAndTheAchievementsLoadIsAppliedOnceTheyLoad() throws Exception
	{
		// As in a fresh start of the game, no achievements have loaded yet.
		Field values = GPGPlatform.class.getDeclaredField("m_achievementValues");
		// Makes the private static map reachable; get(null) reads it as static, and clearing it
		// leaves no loaded values for the report.
		values.setAccessible(true);
		((Map<?, ?>) values.get(null)).clear();
		HLSocialInterface.SocialInitialise();
		Idle();
		// runOneTask steps the looper only until login completes, leaving the achievements load
		// still queued, so the report lands between the two.
		SignInScreen.Answer(Activity.RESULT_OK);
		while (!HLSocialInterface.IsGooglePlayLoggedIn())
			shadowOf(Looper.getMainLooper()).runOneTask();

		Report("ach_speed", 40f);

		assertEquals(40, Steps("ach_speed"));
	}

	@Test
	public void friendsAndTheirAvatarsGoToUnity()
	{
		SignIn();
		UnityPlayer.messages.clear();

		// The expected messages show only the gc request answered; the gc answer is a count
		// followed by id and name pairs.
		HLSocialInterface.SocialRequestFriendsList("fb");
		HLSocialInterface.SocialRequestFriendsList("gc");
		Idle();
		// The avatar answer is checked without idling, and it carries a content URI for the image.
		HLSocialInterface.SocialRequestAvatarImage("gc", "g-2001");

		assertEquals(List.of("Plugin Controller OnGetFriends gc\n2\ng-2001\nAlex\ng-2002\nJo\n",
			"Plugin Controller OnImageLoadedAndroid gc\ng-2001\ncontent://avatars/g-2001.png"), UnityPlayer.messages);
	}

	@Test
	public void aCancelledSignInStopsFurtherAutomaticTries()
	{
		HLSocialInterface.SocialInitialise();
		Idle();
		Answer(Activity.RESULT_CANCELED);

		// The next start of the game tries silently only
		m_activity = Robolectric.buildActivity(ActivityGame.class).setup().get();
		// The new activity above stands for the next start of the game, and no screen being
		// started shows the cancellation outlived the old activity.
		HLSocialInterface.SocialInitialise();
		Idle();
		assertNull(shadowOf(m_activity).peekNextStartedActivityForResult());

		// An explicit sign-in still shows the screen after the cancellation.
		HLSocialInterface.GooglePlaySignin();
		Idle();
		assertEquals(SIGN_IN_SCREEN, Answer(Activity.RESULT_OK));
	}

	@Test
	public void percentagesTurnIntoIncrementsThatNeverGoBackwards()
	{
		SignIn();

		// 75.9 percent truncates to 75 steps; 60 is below 75, so nothing changes; 90 adds 15 to
		// reach 90.
		Report("ach_jumps", 75.9f);
		assertEquals(75, Steps("ach_jumps"));
		Report("ach_jumps", 60f);
		assertEquals(75, Steps("ach_jumps"));
		Report("ach_jumps", 90f);
		assertEquals(90, Steps("ach_jumps"));
	}

	@Test
	public void onlyIncrementalHundredStepAchievementsAreTracked()
	{
		SignIn();

		// Both stay at 0, so reports for achievements that are not incremental with 100 steps are
		// dropped.
		Report("ach_first", 50f);
		Report("ach_marathon", 50f);

		assertEquals(0, Steps("ach_first"));
		assertEquals(0, Steps("ach_marathon"));
	}
}
