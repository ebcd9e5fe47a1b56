/*
 * Robolectric test for the paused-video overlay. Screen metrics are initialised from the activity
 * before the view is built, and the view runs an animation only while attached.
 */
package com.unity3d.ads.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvotor.sonicboomandroid.plugin.ActivityGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityAdsVideoPausedViewTest
{
	@Test
	public void thePausedOverlayBuildsItsViewsOnceScreenMetricsAreSetAndPulsesWhileShown()
	{
		ActivityGame activity = Robolectric.buildActivity(ActivityGame.class).setup().get();
		UnityAdsVideoPausedView.initScreenMetrics(activity);

		UnityAdsVideoPausedView view = new UnityAdsVideoPausedView(activity);
		// The view is built with four children, and the ids 60003 and 60006 are looked up as the
		// view assigns them.
		assertEquals(4, view.getChildCount());
		assertEquals("Video paused. Tap screen to continue watching.", ((TextView) view.findViewById(60003)).getText().toString());

		FrameLayout content = activity.findViewById(android.R.id.content);
		content.addView(view);
		// Attaching starts the pulse animation on child 60006, and removing the view clears it.
		assertNotNull(view.findViewById(60006).getAnimation());
		content.removeView(view);
		assertNull(view.findViewById(60006).getAnimation());
	}
}
