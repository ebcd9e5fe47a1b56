/*
 * Runs HLAdsImplementation against a created ActivityGame and waits on a latch for whichever
 * callback arrives. It checks a good read for a well-formed id with tracking allowed, and a null
 * context for a Failure with no id.
 */
package com.calvotor.googleplugin.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvotor.sharedplugin.ads.IAdsCallbacks;
import com.calvotor.sonicboomandroid.plugin.ActivityGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HLAdsImplementationTest
{
	/** What the game hands in. */
	private static class Callbacks implements IAdsCallbacks
	{
		/**
		 * The count is one, so either callback releases the waiting test, and a second callback
		 * has no further effect.
		 */
		final CountDownLatch m_done = new CountDownLatch(1);
		String m_id;
		/**
		 * Starts as true, so the later assertFalse proves Success really set it.
		 */
		boolean m_limitAdTracking = true;
		Exception m_error;

		@Override public void Success(String id, boolean limitAdTracking) { m_id = id; m_limitAdTracking = limitAdTracking; m_done.countDown(); }
		@Override public void Failure(Exception e) { m_error = e; m_done.countDown(); }
	}

	@Test
	public void theAdvertisingIdReachesTheCallbacks() throws Exception
	{
		ActivityGame activity = Robolectric.buildActivity(ActivityGame.class).setup().get();
		Callbacks callbacks = new Callbacks();

		new HLAdsImplementation().initialise(activity.getApplicationContext(), callbacks);

		// await returns false if neither callback ran within 10 seconds, which fails the test
		// instead of hanging it.
		assertTrue(callbacks.m_done.await(10, TimeUnit.SECONDS));
		assertNull(callbacks.m_error);
		// 36 is the length of a UUID written in its hyphenated text form.
		assertEquals(36, callbacks.m_id.length());
		assertFalse(callbacks.m_limitAdTracking);
	}

	@Test
	public void aServiceErrorReachesTheCallbacksAsAFailure() throws Exception
	{
		Callbacks callbacks = new Callbacks();

		// A null context must end in Failure rather than an exception thrown to the caller; m_id
		// stays unset.
		new HLAdsImplementation().initialise(null, callbacks);

		assertTrue(callbacks.m_done.await(10, TimeUnit.SECONDS));
		assertNotNull(callbacks.m_error);
		assertNull(callbacks.m_id);
	}
}
