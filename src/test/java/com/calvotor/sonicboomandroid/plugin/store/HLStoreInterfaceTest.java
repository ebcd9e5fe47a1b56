/*
 * Robolectric tests for the billing bridge. Unity asks about products by id, Unity_Update sends
 * the queued details query, and answers come back as "Plugin Controller" messages. Each test
 * builds ActivityGame, idles so billing setup finishes, and clears the messages, so the lists
 * compare exactly. BillingClient.setNextPurchasePaid makes the next purchase a paid one, as the
 * paired tests show.
 */
package com.calvotor.sonicboomandroid.plugin.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.calvotor.sonicboomandroid.plugin.ActivityGame;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HLStoreInterfaceTest
{
	/**
	 * The prefix of every store message: target object and a space.
	 */
	private static final String P = "Plugin Controller ";

	private ActivityGame m_activity;

	@Before
	public void start()
	{
		m_activity = Robolectric.buildActivity(ActivityGame.class).setup().get();
		idle();
		UnityPlayer.messages.clear();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Registers each id, then one Unity_Update sends the fetch and idle lets the billing answer
	 * arrive.
	 */
	private static void fetch(String... ids)
	{
		for (String id : ids)
			HLStoreInterface.Unity_GetProductInfo(id);
		HLStoreInterface.Unity_Update();
		idle();
	}

	@Test
	public void registeredProductsAreFetchedAndDescribedForTheLastOneAskedAbout()
	{
		// The first ask only registers the product and reports None; fetch then adds coins_large,
		// and both are fetched in registration order.
		assertEquals(ProductStateCode.None.ordinal(), HLStoreInterface.Unity_GetProductInfo("coins_small"));
		fetch("coins_large");

		assertEquals(List.of(P + "ProductStateChanged coins_small", P + "ProductStateChanged coins_large"), UnityPlayer.messages);
		// Asking again selects coins_small as the described product, so the getters below describe
		// it rather than coins_large.
		assertEquals(ProductStateCode.Done.ordinal(), HLStoreInterface.Unity_GetProductInfo("coins_small"));
		assertEquals("$0.99", HLStoreInterface.Unity_GetProductInfoPrice());
		assertEquals("USD", HLStoreInterface.Unity_GetProductInfoCurrencyCode());
		assertEquals("Small coin pack", HLStoreInterface.Unity_GetProductInfoName());
		assertEquals("A handful of coins", HLStoreInterface.Unity_GetProductInfoDesc());

		UnityPlayer.messages.clear();
		// After StoreReset the next update fetches both products again, which gives two messages.
		HLStoreInterface.Unity_StoreReset();
		HLStoreInterface.Unity_Update();
		idle();
		assertEquals(2, UnityPlayer.messages.size());
	}

	@Test
	public void aProductMissingFromTheDetailsAnswerIsNeverFetched()
	{
		fetch("coins_small", "not_in_catalogue");

		assertEquals(List.of(P + "ProductStateChanged coins_small"), UnityPlayer.messages);
		// A product absent from the details answer stays in Fetching, selecting it gives empty
		// text, and a reward for it sends nothing.
		assertEquals(ProductStateCode.Fetching.ordinal(), HLStoreInterface.Unity_GetProductInfo("not_in_catalogue"));
		assertEquals("", HLStoreInterface.Unity_GetProductInfoName());
		HLStoreInterface.Unity_ProvideReward("not_in_catalogue", 1);
		assertEquals(1, UnityPlayer.messages.size());
	}

	@Test
	public void anUnpaidPurchaseFailsAsCancelled()
	{
		fetch("coins_small");
		UnityPlayer.messages.clear();

		HLStoreInterface.Unity_RequestPurchase("coins_small", 1, "payload");
		idle();

		// The failure message is the product id, a newline, then code 2 for the cancelled
		// purchase.
		assertEquals(List.of(P + "StoreTransactionFailed coins_small\n2"), UnityPlayer.messages);
	}

	@Test
	public void aPaidPurchaseIsAcknowledgedConsumedAndProvided()
	{
		fetch("coins_large");
		UnityPlayer.messages.clear();

		BillingClient.setNextPurchasePaid();
		HLStoreInterface.Unity_RequestPurchase("coins_large", 1, "payload");
		idle();

		assertEquals(P + "PurchasesUpdated ", UnityPlayer.messages.get(0));
		// The limit of -1 keeps trailing empty fields. Fields are id, quantity, source 0, payload,
		// a non-empty value, the Base64 purchase JSON, price, currency, a positive number and one
		// more.
		String[] f = UnityPlayer.messages.get(1).substring((P + "ProvideContent ").length()).split("\n", -1);
		assertEquals(10, f.length);
		assertEquals(List.of("coins_large", "1", "0", "payload"), List.of(f[0], f[1], f[2], f[3]));
		assertTrue(f[4].length() > 0);
		assertTrue(new String(Base64.getDecoder().decode(f[5])).contains("\"productId\":\"coins_large\""));
		assertEquals(List.of("$4.99", "USD"), List.of(f[6], f[7]));
		assertTrue(Long.parseLong(f[8]) > 0);

		// Consumed: the same product can be bought again and is not restored.
		UnityPlayer.messages.clear();
		// Restore after consumption provides nothing, so only the completion message is sent.
		HLStoreInterface.Unity_RestorePurchases();
		idle();
		assertEquals(List.of(P + "StoreRestoreComplete 0\n0"), UnityPlayer.messages);
	}

	@Test
	public void restoreProvidesAPurchasePaidWhileTheServiceWasGone()
	{
		fetch("coins_small");
		BillingClient.setNextPurchasePaid();
		HLStoreInterface.Unity_RequestPurchase("coins_small", 1, "payload");
		// ShutDown runs before idle, so the purchase answer arrives while the service is gone; the
		// last message is PurchasesUpdated with no ProvideContent after it.
		HLStoreInterface.ShutDown();
		idle();
		assertEquals(P + "PurchasesUpdated ", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));

		// Billing is started again and the product refetched before restore, which must then
		// provide coins_small after the completion message.
		HLStoreInterface.initialiseBilling(m_activity);
		idle();
		fetch("coins_small");
		UnityPlayer.messages.clear();
		HLStoreInterface.Unity_RestorePurchases();
		idle();

		assertEquals(P + "StoreRestoreComplete 0\n0", UnityPlayer.messages.get(0));
		assertTrue(UnityPlayer.messages.get(1).startsWith(P + "ProvideContent coins_small\n1\n0\n"));
		assertEquals(2, UnityPlayer.messages.size());
	}

	@Test
	public void aRewardIsProvidedWithSourceReward()
	{
		fetch("coins_large");
		UnityPlayer.messages.clear();

		HLStoreInterface.Unity_ProvideReward("coins_large", 3);

		// A reward uses source 2, leaves the payload and the next two fields empty, and ends with
		// 0 and a trailing empty field.
		assertEquals(List.of(P + "ProvideContent coins_large\n3\n2\n\n\n\n$4.99\nUSD\n0\n"), UnityPlayer.messages);
	}
}
