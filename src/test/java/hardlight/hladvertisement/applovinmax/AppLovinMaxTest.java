/*
 * Drives the AppLovin MAX mediator and its banner, interstitial and rewarded providers inside a
 * Robolectric game, checking what they report to Unity through UnityPlayer.messages, whose entries
 * read "<listener> <method> <argument>". Provider answers arrive through the main looper, so every
 * step that expects a message or a state change runs Idle first. setUp clears and re-initialises
 * the mediator, drains its reply and then empties the log, so each test sees only its own
 * messages. Two tests run the same checks on the com.valdelix copy of the classes.
 */
package hardlight.hladvertisement.applovinmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.calvotor.sonicboomandroid.plugin.ActivityGame;
import com.unity3d.player.UnityPlayer;

import hardlight.hlcore.HLUnityCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLovinMaxTest
{
	@Before
	public void setUp()
	{
		Robolectric.buildActivity(ActivityGame.class).setup();
		// Clearing first lets Initialise run again in every test, since the first test shows that
		// a second call made before a Clear is refused.
		AppLovinMaxAdMediator.Unity_Clear();
		AppLovinMaxAdMediator.Unity_Initialise("key", "Mediator");
		Idle();
		UnityPlayer.messages.clear();
	}

	private static void Idle()
	{
		// Runs every task posted to the main looper so far; without it the posted callbacks stay
		// queued and no message appears.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void initialisingAnswersOnceAndRefusesASecondCall()
	{
		// Trace: Clear, two Initialise calls, Idle, a third Initialise, Idle; exactly one
		// OnInitialisationFinished may arrive, so both the call made before the first answer and
		// the one made after it must be refused.
		AppLovinMaxAdMediator.Unity_Clear();
		AppLovinMaxAdMediator.Unity_Initialise("key", "Mediator");
		AppLovinMaxAdMediator.Unity_Initialise("key", "Mediator");
		Idle();
		AppLovinMaxAdMediator.Unity_Initialise("key", "Mediator");
		Idle();

		assertEquals(List.of("Mediator OnInitialisationFinished "), UnityPlayer.messages);
	}

	@Test
	public void privacySettingsReachTheSdk()
	{
		// Each flag is read back after being set true and then false, so a setter that ignored its
		// argument would fail one of the two asserts.
		AppLovinMaxAdMediator.Unity_SetConsent(true);
		AppLovinMaxAdMediator.Unity_SetAgeRestrictedUser(true);
		AppLovinMaxAdMediator.Unity_SetCCPADoNotSell(true);
		assertTrue(AppLovinPrivacySettings.hasUserConsent && AppLovinPrivacySettings.isAgeRestrictedUser && AppLovinPrivacySettings.isDoNotSell);

		AppLovinMaxAdMediator.Unity_SetConsent(false);
		AppLovinMaxAdMediator.Unity_SetAgeRestrictedUser(false);
		AppLovinMaxAdMediator.Unity_SetCCPADoNotSell(false);
		assertFalse(AppLovinPrivacySettings.hasUserConsent || AppLovinPrivacySettings.isAgeRestrictedUser || AppLovinPrivacySettings.isDoNotSell);
	}

	@Test
	public void aBannerLoadsHiddenAndIsShownHiddenAndShownAgain()
	{
		AppLovinMaxBannerProvider banner = new AppLovinMaxBannerProvider();
		AppLovinMaxBannerProvider.Unity_SetListenerName("Banner");
		banner.Unity_CreateBannerAd("unit", 0, true, 320, 50);
		Idle();
		assertFalse(banner.Unity_IsShown());

		banner.Unity_Show();
		Idle();
		assertTrue(banner.Unity_IsShown());
		banner.Unity_Hide();
		Idle();
		assertFalse(banner.Unity_IsShown());
		banner.Unity_Show();
		Idle();
		assertTrue(banner.Unity_IsShown());
		// No Idle follows, so the closing OnHidden, the fifth message, must be sent during
		// Unity_Clear itself when it runs on the main thread.
		banner.Unity_Clear(true);

		assertEquals(List.of("Banner OnLoaded ", "Banner OnShown ", "Banner OnHidden ", "Banner OnShown ", "Banner OnHidden "), UnityPlayer.messages);
	}

	/** Unity calls from its own thread, not Android's main one. */
	public static void OnUnitysThread(Runnable call) throws InterruptedException
	{
		// join makes sure the call has returned before Idle runs whatever it posted to the main
		// looper, so the asserts see the finished work.
		Thread unity = new Thread(call);
		unity.start();
		unity.join();
		Idle();
	}

	/** The banner container that was added last to the game's content. */
	public static ViewGroup NewestContainer()
	{
		ViewGroup content = HLUnityCore.Instance().GetActivity().findViewById(android.R.id.content);
		// Relies on the newest container being the last child of the content view, so call it
		// straight after the banner it belongs to is created.
		return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
	}

	@Test
	public void aBannerShownBeforeItLoadsStaysShownAndAFullClearFromUnitysThreadReleasesIt() throws Exception
	{
		AppLovinMaxBannerProvider banner = new AppLovinMaxBannerProvider();
		AppLovinMaxBannerProvider.Unity_SetListenerName("Banner");
		banner.Unity_CreateBannerAd("unit", 0, true, 320, 50);
		// Show comes before any Idle, while the load is still pending; the shown state must
		// survive the load that follows.
		banner.Unity_Show();
		Idle();
		assertTrue(banner.Unity_IsShown());

		ViewGroup container = NewestContainer();
		MaxAdView view = (MaxAdView) container.getChildAt(0);
		OnUnitysThread(() -> banner.Unity_Clear(true));
		// After a full clear made from another thread, the view must have auto-refresh off and be
		// destroyed, and its container must be detached from the content view.
		assertFalse(view.autoRefresh);
		assertTrue(view.destroyed);
		assertNull(container.getParent());

		banner.Unity_CreateBannerAd("unit", 0, true, 320, 50);
		Idle();
		assertFalse(((MaxAdView) NewestContainer().getChildAt(0)).autoRefresh);
	}

	@Test
	public void aDisplayFailureAfterTheWaterfallLoadedReachesUnityInBothCopies()
	{
		// A waterfall whose single network loaded (null error), paired with display error -23;
		// both provider copies get the same failure.
		MaxNetworkResponseInfo loaded = new MaxNetworkResponseInfo()
		{
			@Override public MaxMediatedNetworkInfo getMediatedNetwork() { return () -> "AppLovin"; }
			@Override public MaxError getError() { return null; }
		};
		MaxError error = new MaxError(-23, "Already showing")
		{
			@Override public MaxAdWaterfallInfo getWaterfall() { return () -> List.of(loaded); }
		};
		AppLovinMaxInterstitialProvider.Unity_SetListenerName("Interstitial");
		new AppLovinMaxInterstitialProvider().onAdDisplayFailed(new MaxAd("unit"), error);
		com.valdelix.hladvertisement.applovinmax.AppLovinMaxInterstitialProvider.Unity_SetListenerName("Newer");
		new com.valdelix.hladvertisement.applovinmax.AppLovinMaxInterstitialProvider().onAdDisplayFailed(new MaxAd("unit"), error);

		// The older copy reports "code|message" under OnError; the newer one sends
		// OnInterstitialError with one extra leading field, null here.
		assertEquals(List.of("Interstitial OnError -23|Already showing", "Newer OnInterstitialError null|-23|Already showing"), UnityPlayer.messages);
	}

	@Test
	public void anInterstitialLoadsAndIsShownOnce()
	{
		AppLovinMaxInterstitialProvider interstitial = new AppLovinMaxInterstitialProvider();
		AppLovinMaxInterstitialProvider.Unity_SetListenerName("Interstitial");
		interstitial.Unity_CreateInterstitialAd("unit", "Level");
		interstitial.Unity_Load();
		Idle();
		assertTrue(interstitial.Unity_IsLoaded());

		interstitial.Unity_Show();
		Idle();
		// A second Show after the ad was shown and hidden adds no message, and IsLoaded turns
		// false, so each load serves one showing.
		interstitial.Unity_Show();
		Idle();

		assertFalse(interstitial.Unity_IsLoaded());
		assertEquals(List.of("Interstitial OnLoaded Level", "Interstitial OnShown Level", "Interstitial OnHidden Level"), UnityPlayer.messages);
	}

	@Test
	public void aRewardComesOnlyOnceTheRewardedAdWasShown()
	{
		AppLovinMaxRewardedVideoProvider rewarded = new AppLovinMaxRewardedVideoProvider();
		rewarded.Unity_SetListenerName("Rewarded");
		rewarded.Unity_CreateRewardedVideoAd("unit");
		rewarded.Unity_Load();
		Idle();
		assertEquals(List.of("Rewarded OnLoaded "), UnityPlayer.messages);

		rewarded.Unity_Show();
		Idle();

		// One Show plus Idle must yield OnShown, then the reward with true, then OnHidden, in that
		// order.
		assertEquals(List.of("Rewarded OnLoaded ", "Rewarded OnShown ", "Rewarded OnReceivedReward true", "Rewarded OnHidden "), UnityPlayer.messages);
	}

	@Test
	public void anEmptyAdUnitIdFailsWithCodeAndMessage()
	{
		AppLovinMaxRewardedVideoProvider rewarded = new AppLovinMaxRewardedVideoProvider();
		rewarded.Unity_SetListenerName("Rewarded");
		// An empty ad unit id fails the load for both formats with code -1000 and its message
		// joined by "|", and nothing counts as loaded.
		rewarded.Unity_CreateRewardedVideoAd("");
		rewarded.Unity_Load();
		AppLovinMaxBannerProvider banner = new AppLovinMaxBannerProvider();
		AppLovinMaxBannerProvider.Unity_SetListenerName("Banner");
		banner.Unity_CreateBannerAd("", 0, false, 320, 50);
		Idle();

		assertFalse(rewarded.Unity_IsLoaded());
		assertEquals(List.of("Rewarded OnLoadFailed -1000|Network error: no ad unit id to request",
			"Banner OnLoadFailed -1000|Network error: no ad unit id to request"), UnityPlayer.messages);
	}

	@Test
	public void onlyTheThreeNetworkCodesAreNetworkErrorsInBothCopies()
	{
		// -1002 lies between -1000 and -1009 yet must be rejected, so IsNetworkError has to match
		// these three codes exactly rather than a range.
		for (int code : new int[] { -1000, -1001, -1009 })
		{
			assertTrue(AppLovinMaxUtility.IsNetworkError(new MaxError(code, "")));
			assertTrue(com.valdelix.hladvertisement.applovinmax.AppLovinMaxUtility.IsNetworkError(new MaxError(code, "")));
		}
		for (int code : new int[] { 204, -1, -1002, -5001 })
		{
			assertFalse(AppLovinMaxUtility.IsNetworkError(new MaxError(code, "")));
			assertFalse(com.valdelix.hladvertisement.applovinmax.AppLovinMaxUtility.IsNetworkError(new MaxError(code, "")));
		}
	}
}
