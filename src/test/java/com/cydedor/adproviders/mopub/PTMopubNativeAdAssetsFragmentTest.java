/*
 * Robolectric test that both native-ad asset fragments inflate a view and attach it to the
 * activity's content frame when added in one transaction.
 */
package com.cydedor.adproviders.mopub;

import static org.junit.Assert.assertSame;

import android.app.Fragment;
import android.view.View;

import com.calvotor.sonicboomandroid.plugin.ActivityGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PTMopubNativeAdAssetsFragmentTest
{
	@Test
	public void eachFragmentInflatesItsLayoutIntoItsContainer()
	{
		ActivityGame activity = Robolectric.buildActivity(ActivityGame.class).setup().get();
		Fragment four = new PTMopubNativeAd4AssetsFragment();
		Fragment five = new PTMopubNativeAd5AssetsFragment();

		// commitNow runs the transaction at once, so both fragments have views before the checks;
		// these are platform android.app fragments.
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, four).add(android.R.id.content, five).commitNow();

		View content = activity.findViewById(android.R.id.content);
		assertSame(content, four.getView().getParent());
		assertSame(content, five.getView().getParent());
	}
}
