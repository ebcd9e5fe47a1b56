/*
 * Checks that ActivityGame, once set up, fills in the HLUnityCore singleton and hands onCreate,
 * back presses, restarts and activity results to the modules added to it. Module is an inner
 * class, so it logs into the running test's m_calls. Modules are added to the controller's
 * activity before setup() because onCreate happens inside setup.
 */
package hardlight.hlcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.calvotor.sonicboomandroid.plugin.ActivityGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityCoreTest
{
	/**
	 * JUnit builds a new test object for each test, so this list starts empty every time without
	 * clearing.
	 */
	private final List<String> m_calls = new ArrayList<>();

	private class Module extends ActivityModuleBase
	{
		private final String m_name;
		private final boolean m_claims;

		Module(String name, boolean claims)
		{
			m_name = name;
			m_claims = claims;
		}

		/**
		 * Logs whether GetActivity() is already set; "true" in every expectation means a module is
		 * attached before its onCreate runs.
		 */
		@Override public void onCreate(android.os.Bundle state) { m_calls.add(m_name + " create " + (GetActivity() != null)); }
		@Override public void onBackPressed() { m_calls.add(m_name + " back"); }
		@Override public void onRestart() { m_calls.add(m_name + " restart"); }
		@Override public boolean onActivityResult(int request, int result, Intent data)
		{
			m_calls.add(m_name + " result " + request);
			return m_claims;
		}
	}

	@Test
	public void startingTheGameInitialisesAndCreatesItsModules()
	{
		ActivityGame activity = Robolectric.buildActivity(ActivityGame.class).setup().get();

		assertSame(activity, HLUnityCore.Instance().GetActivity());
		assertSame(activity, ActivityGame.GetActivity());
		assertEquals(activity.getApplicationContext(), HLUnityCore.Instance().GetAppContext());
		float density = activity.getResources().getDisplayMetrics().density;
		// Converts by density with rounding: at density 1.5, 10 units give 15.
		assertEquals(Math.round(10 * density), HLUnityCore.Unity_GetPixelsFromNativeUnitDistance(10));
	}

	@Test
	public void theFirstModuleClaimingAResultHidesItFromTheRest()
	{
		ActivityController<ActivityGame> controller = Robolectric.buildActivity(ActivityGame.class);
		controller.get().AddActivityModule(new Module("a", false));
		controller.get().AddActivityModule(new Module("b", true));
		controller.get().AddActivityModule(new Module("c", true));
		controller.setup();

		controller.get().onActivityResult(7, 0, null);

		// a returns false so the result goes on; b returns true, so c never sees request 7.
		assertEquals(List.of("a create true", "b create true", "c create true", "a result 7", "b result 7"), m_calls);
	}

	@Test
	public void backPressAndRestartReachEveryModule()
	{
		ActivityController<ActivityGame> controller = Robolectric.buildActivity(ActivityGame.class);
		controller.get().AddActivityModule(new Module("a", false));
		controller.get().AddActivityModule(new Module("b", false));
		controller.setup().pause().stop().restart();
		controller.get().onBackPressed();

		assertEquals(List.of("a create true", "b create true", "a restart", "b restart", "a back", "b back"), m_calls);
	}
}
