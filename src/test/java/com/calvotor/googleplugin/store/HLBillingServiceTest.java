/*
 * Drives HLBillingService under Robolectric's paused main looper, so each billing answer runs only
 * when the test idles or steps the looper. Messages sent to Unity are read back from
 * UnityPlayer.messages in order. The tests cover the code sent for each failed purchase answer,
 * the doubling reconnect delay and its reset, and a consume retried after a dropped connection.
 */
package com.calvotor.googleplugin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.calvotor.sonicboomandroid.plugin.ActivityGame;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HLBillingServiceTest
{
	/**
	 * Controls the main looper's clock, so the delays the service posts can be run with idleFor.
	 */
	private final ShadowLooper m_looper = shadowOf(Looper.getMainLooper());
	/**
	 * Uptime in milliseconds of each setup that finished OK, used to measure reconnect delays.
	 */
	private final List<Long> m_setups = new ArrayList<>();
	private HLBillingService m_service;

	@Before
	public void start()
	{
		ActivityGame activity = Robolectric.buildActivity(ActivityGame.class).setup().get();
		// The subclass records when each OK setup happens and then lets the real handling run
		// unchanged.
		m_service = new HLBillingService()
		{
			@Override
			public void onBillingSetupFinished(BillingResult billingResult)
			{
				if (billingResult.getResponseCode() == BillingResponseCode.OK)
					m_setups.add(SystemClock.uptimeMillis());
				super.onBillingSetupFinished(billingResult);
			}
		};
		m_service.initialise(activity);
		m_service.requestProductInfo("coins_small");
		m_service.update();
		// Idling runs the connection and product query, so each test starts from a connected
		// service that knows coins_small.
		m_looper.idle();
		m_setups.clear();
		// Clearing both records here means each test sees only what it caused itself.
		UnityPlayer.messages.clear();
	}

	private static BillingResult result(int code)
	{
		return new BillingResult(code, "");
	}

	@Test
	public void eachFailedPurchaseAnswerSendsItsCode()
	{
		m_service.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
		// With no purchase asked for, a failed answer is ignored and nothing reaches Unity.
		assertTrue("nothing requested yet", UnityPlayer.messages.isEmpty());

		m_service.requestPurchase("coins_small", 1, "");
		m_looper.idle();
		// Drops the messages the purchase request itself sent, so only the answers below are
		// counted.
		UnityPlayer.messages.clear();
		int[] answers = {BillingResponseCode.USER_CANCELED, BillingResponseCode.ITEM_ALREADY_OWNED,
				BillingResponseCode.BILLING_UNAVAILABLE, BillingResponseCode.DEVELOPER_ERROR, BillingResponseCode.ERROR};
		for (int answer : answers)
			m_service.onPurchasesUpdated(result(answer), null);

		List<String> codes = new ArrayList<>();
		for (String message : UnityPlayer.messages)
			codes.add(message.substring(message.indexOf('\n') + 1));
		// Each failed answer sends its own code, not just the first: USER_CANCELED becomes 2,
		// ITEM_ALREADY_OWNED 4, BILLING_UNAVAILABLE and DEVELOPER_ERROR both 3, and ERROR 0.
		assertEquals(List.of("2", "4", "3", "3", "0"), codes);
	}

	@Test
	public void aFailedSetupReconnectsAfterADoublingDelayThatASuccessResets()
	{
		long t0 = SystemClock.uptimeMillis();
		// Three failures in a row schedule reconnects at 1 s, 2 s and 4 s after t0, doubling each
		// time.
		for (int i = 0; i < 3; i++)
			m_service.onBillingSetupFinished(result(BillingResponseCode.BILLING_UNAVAILABLE));
		m_looper.idleFor(Duration.ofMillis(4000));
		// The reconnects above succeeded, which resets the delay, so this failure at 4 s
		// reconnects 1 s later, at 5 s.
		m_service.onBillingSetupFinished(result(BillingResponseCode.BILLING_UNAVAILABLE));
		m_looper.idleFor(Duration.ofMillis(1000));

		List<Long> after = new ArrayList<>();
		for (long t : m_setups)
			after.add(t - t0);
		assertEquals(List.of(1000L, 2000L, 4000L, 5000L), after);
	}

	@Test
	public void aConsumeLostWithTheServiceIsRetriedAfterTheBackoff()
	{
		BillingClient.setNextPurchasePaid();
		m_service.requestPurchase("coins_small", 1, "payload");
		m_looper.runOneTask(); // purchase answered: acknowledge asked while connected
		m_service.shutDown(); // the service drops and reconnects 1 s later
		m_service.onBillingServiceDisconnected();
		m_looper.runOneTask(); // acknowledged: consume asked while disconnected
		m_looper.runOneTask(); // consume fails: purchases rechecked 1 s later
		// Only the PurchasesUpdated notice has reached Unity; no content is provided while the
		// consume has failed.
		assertEquals(List.of("Plugin Controller PurchasesUpdated "), UnityPlayer.messages);

		m_looper.idleFor(Duration.ofMillis(1000));

		assertEquals(2, UnityPlayer.messages.size());
		// After the 1 s backoff the purchases are checked again, and coins_small is provided with
		// quantity 1 and the payload given at purchase.
		assertTrue(UnityPlayer.messages.get(1).startsWith("Plugin Controller ProvideContent coins_small\n1\n0\npayload\n"));
	}
}
