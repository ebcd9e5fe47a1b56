/*
 * Robolectric tests for the ad mediation bridges: AppLovin MAX banners, interstitials and rewarded
 * videos; IronSource banners and consent; and Unity Ads privacy metadata. Each bridge answers
 * Unity through UnityPlayer.messages as "listener method argument", so assertions compare exact
 * lists. setUp builds ActivityGame, clears MAX and IronSource state, idles, then empties the
 * message and metadata records so no ad starts shown. NewestContainer and OnUnitysThread come from
 * AppLovinMaxTest; the latter carries the clear and shutdown calls Unity makes from its own
 * thread.
 */
package com.valdelix.hladvertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static hardlight.hladvertisement.applovinmax.AppLovinMaxTest.NewestContainer;
import static hardlight.hladvertisement.applovinmax.AppLovinMaxTest.OnUnitysThread;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;
import com.calvotor.sonicboomandroid.plugin.ActivityGame;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.player.UnityPlayer;
import com.valdelix.hladvertisement.applovinmax.AppLovinMaxAdMediator;
import com.valdelix.hladvertisement.applovinmax.AppLovinMaxBannerProvider;
import com.valdelix.hladvertisement.applovinmax.AppLovinMaxInterstitialProvider;
import com.valdelix.hladvertisement.applovinmax.AppLovinMaxRewardedVideoProvider;
import com.valdelix.hladvertisement.applovinmax.UnityAds;
import com.valdelix.hladvertisement.ironsource.IronSourceAdMediator;
import com.valdelix.hladvertisement.ironsource.IronSourceBannerProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ValdelixAdsTest
{
	/**
	 * The revenue text expected from every MAX ad: value, precision and network joined by '|'.
	 */
	private static final String REVENUE = "0.0125|estimated|AppLovin";

	@Before
	public void setUp()
	{
		Robolectric.buildActivity(ActivityGame.class).setup();
		// The providers are static and keep ads across tests, so both are cleared before idling
		// whatever the clears posted.
		AppLovinMaxAdMediator.Unity_Clear();
		IronSourceBannerProvider.Unity_Shutdown();
		Idle();
		UnityPlayer.messages.clear();
		MetaData.committed.clear();
	}

	private static void Idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void maxInitialisesAndItsAdsAnswerWithTheirRevenue()
	{
		// The second argument names the Unity listener for the mediator's own messages.
		AppLovinMaxAdMediator.Unity_Initialise("key", "Mediator");
		Idle();
		AppLovinMaxBannerProvider mrec = new AppLovinMaxBannerProvider();
		AppLovinMaxBannerProvider.Unity_SetListenerName("Banner");
		// Arguments are unit id, position, a flag, width and height; 300×250 here, against 320×50
		// for the plain banner.
		mrec.Unity_CreateBannerAd("mrec", 1, false, 300, 250);
		Idle();
		mrec.Unity_Show();
		Idle();
		assertTrue(mrec.Unity_IsShown());
		AppLovinMaxInterstitialProvider interstitial = new AppLovinMaxInterstitialProvider();
		AppLovinMaxInterstitialProvider.Unity_SetListenerName("Interstitial");
		// The second argument is a placement, echoed as the first field of every interstitial
		// message, "Level" here.
		interstitial.Unity_CreateInterstitialAd("unit", "Level");
		interstitial.Unity_Load();
		Idle();
		// Show runs without an idle, yet its shown, revenue and hidden messages are expected
		// before the rewarded ad loads.
		interstitial.Unity_Show();
		AppLovinMaxRewardedVideoProvider rewarded = new AppLovinMaxRewardedVideoProvider();
		rewarded.Unity_SetListenerName("Rewarded");
		rewarded.Unity_CreateRewardedVideoAd("unit");
		rewarded.Unity_Load();
		Idle();
		rewarded.Unity_Show();
		Idle();

		// Interstitial revenue uses its own method name and puts the placement first; the rewarded
		// ad reports its reward as true before hiding.
		assertEquals(List.of("Mediator OnInitialisationFinished ", "Banner OnLoaded ", "Banner OnRevenue " + REVENUE, "Banner OnShown ",
			"Interstitial OnLoaded Level", "Interstitial OnShown Level", "Interstitial OnInterstitialRevenue Level|" + REVENUE,
			"Interstitial OnHidden Level", "Rewarded OnLoaded ", "Rewarded OnShown ", "Rewarded OnRevenue " + REVENUE,
			"Rewarded OnReceivedReward true", "Rewarded OnHidden "), UnityPlayer.messages);
	}

	@Test
	public void aMaxBannerShownBeforeItLoadsStaysShownAndAFullClearFromUnitysThreadReleasesIt() throws Exception
	{
		AppLovinMaxBannerProvider banner = new AppLovinMaxBannerProvider();
		AppLovinMaxBannerProvider.Unity_SetListenerName("Banner");
		banner.Unity_CreateBannerAd("unit", 0, true, 320, 50);
		// Show is called before any idle, so before the ad loads, and it must still count as shown
		// afterwards.
		banner.Unity_Show();
		Idle();
		assertTrue(banner.Unity_IsShown());

		ViewGroup container = NewestContainer();
		MaxAdView view = (MaxAdView) container.getChildAt(0);
		// A clear from Unity's thread must stop auto refresh, destroy the view and detach its
		// container before returning, since the checks follow without idling.
		OnUnitysThread(() -> banner.Unity_Clear(true));
		assertFalse(view.autoRefresh);
		assertTrue(view.destroyed);
		assertNull(container.getParent());

		// A banner created again after the clear starts with auto refresh off in the newest
		// container.
		banner.Unity_CreateBannerAd("unit", 0, true, 320, 50);
		Idle();
		assertFalse(((MaxAdView) NewestContainer().getChildAt(0)).autoRefresh);
	}

	@Test
	public void anIronSourceBannerShownWhenUnityShutsDownFromItsThreadIsHidden() throws Exception
	{
		IronSourceAdMediator.Unity_Initialise("app", true, false, true);
		IronSourceBannerProvider.Unity_CreateBannerAd(0, true, 320, 50, "Banner");
		IronSourceBannerProvider.Unity_Show(0, null);
		Idle();
		ViewGroup container = NewestContainer();

		// Shutdown from Unity's thread hides the shown banner, so its listener gets OnHidden and
		// the container is detached without idling.
		OnUnitysThread(IronSourceBannerProvider::Unity_Shutdown);

		assertEquals("Banner OnHidden ", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
		assertNull(container.getParent());
	}

	@Test
	public void anInterstitialWithAnEmptyAdUnitIdFailsWithItsTypeCodeAndMessage()
	{
		AppLovinMaxAdMediator.Unity_Initialise("key", "Mediator");
		AppLovinMaxInterstitialProvider interstitial = new AppLovinMaxInterstitialProvider();
		AppLovinMaxInterstitialProvider.Unity_SetListenerName("Interstitial");
		// An empty unit id fails the load with code -1000 and its text; it is message 1 because
		// the mediator's message is expected before it.
		interstitial.Unity_CreateInterstitialAd("", "Level");
		interstitial.Unity_Load();
		Idle();

		assertFalse(interstitial.Unity_IsLoaded());
		assertEquals("Interstitial OnInterstitialLoadFailed Level|-1000|Network error: no ad unit id to request", UnityPlayer.messages.get(1));
	}

	@Test
	public void ironSourceInitialisesAndShowsHidesAndShowsABannerAgain()
	{
		IronSourceAdMediator.Unity_SetListenerName("IronSource");
		// Consent is set before Initialise and read back through IronSource.consent at the end.
		IronSourceAdMediator.Unity_SetConsent(true);
		IronSourceAdMediator.Unity_Initialise("app", true, false, true);
		IronSourceBannerProvider.Unity_CreateBannerAd(0, true, 320, 50, "Banner");
		Idle();
		// Show takes the banner index and a placement, which may be null; index 1 was never
		// created, so it reads as not shown.
		IronSourceBannerProvider.Unity_Show(0, "Home");
		Idle();
		assertTrue(IronSourceBannerProvider.Unity_IsShown(0));
		IronSourceBannerProvider.Unity_Hide(0);
		Idle();
		assertFalse(IronSourceBannerProvider.Unity_IsShown(0));
		IronSourceBannerProvider.Unity_Show(0, null);
		Idle();

		assertTrue(IronSource.consent && IronSourceBannerProvider.Unity_IsShown(0));
		assertFalse(IronSourceBannerProvider.Unity_IsShown(1));
		// Impression listeners added by earlier inits stay with the SDK, so only this banner's
		// messages are in order. Each show builds and loads a new banner view.
		List<String> shown = List.of("Banner OnShown ", "Banner OnLoaded ironSource", "Banner OnRevenue 0.01|estimated|ironSource");
		// Hide sends only OnHidden, and the second show repeats the same three messages.
		assertEquals(List.of(shown.get(0), shown.get(1), shown.get(2), "Banner OnHidden ", shown.get(0), shown.get(1), shown.get(2)), UnityPlayer.messages.stream().filter(m -> m.startsWith("Banner ")).toList());
		assertTrue(UnityPlayer.messages.containsAll(List.of("IronSource OnInitialisationFinished ",
			"IronSource OnRevenue 0.01|estimated|ironSource")));
	}

	@Test
	public void anIronSourceBannerWithoutAnAppKeyFailsWithCodeAndMessage()
	{
		IronSourceAdMediator.Unity_SetListenerName("IronSource");
		// An empty app key makes the later banner load fail, with code 520 and its text.
		IronSourceAdMediator.Unity_Initialise("", false, false, true);
		IronSourceBannerProvider.Unity_CreateBannerAd(1, false, 300, 250, "Banner");
		IronSourceBannerProvider.Unity_Show(1, null);
		Idle();

		assertTrue(UnityPlayer.messages.contains("Banner OnLoadFailed 520|No internet connection"));
	}

	@Test
	public void thePrivacyModeIsSetForKnownModesOnly()
	{
		// Mode 7 is unknown, so nothing is committed to MetaData.
		UnityAds.Unity_SetPrivacyMode(7, true);
		assertTrue(MetaData.committed.isEmpty());

		// Mode 1 commits privacy.mode "mixed" plus user.nonbehavioral with the flag, and mode 2
		// then commits "app".
		UnityAds.Unity_SetPrivacyMode(1, true);
		assertEquals(Map.of("privacy.mode", "mixed", "user.nonbehavioral", true), MetaData.committed);
		UnityAds.Unity_SetPrivacyMode(2, false);
		assertEquals("app", MetaData.committed.get("privacy.mode"));
	}
}
