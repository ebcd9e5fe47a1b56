/*
 * Checks RegionNotice's call counting under Robolectric. ShadowToast counts the toasts shown since
 * the test began, so each assertion reflects every call made so far.
 */
package com.app.core.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegionNoticeTest
{
	@Test
	public void theNoticeShowsNothingOnItsFirstTwoCallsAndThenOnEachCall()
	{
		Context context = RuntimeEnvironment.getApplication();

		RegionNotice.showRegionNotice(context);
		RegionNotice.showRegionNotice(context);
		// The first two calls show no toast.
		assertEquals(0, ShadowToast.shownToastCount());

		RegionNotice.showRegionNotice(context);
		RegionNotice.showRegionNotice(context);
		// The third and fourth calls each show one toast, so the count goes from 0 to 2.
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
