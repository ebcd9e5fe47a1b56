/*
 * Checks that an ad provider registered by class name with HLAdvertisement is built once and then
 * receives the game activity's lifecycle, back-press and activity-result callbacks in the order
 * they happen. Each Provider logs into the static calls list with its construction number, so "1
 * pause" shows both the callback and which instance got it. setUp builds a running game and resets
 * the log, and tearDown unregisters so no provider outlives its test.
 */
package hardlight.hladvertisement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.calvotor.sonicboomandroid.plugin.ActivityGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HLAdvertisementTest
{
	/**
	 * getName gives the binary name ending in "$Provider", and that string is what gets registered
	 * and unregistered.
	 */
	private static final String PROVIDER = Provider.class.getName();
	/**
	 * Static because HLAdvertisement, not the test, builds the instances, so the test can only see
	 * them through shared state.
	 */
	static final List<String> calls = new ArrayList<>();
	static int built;

	/** Built by name, as the game names its provider classes. */
	public static class Provider implements IAdProviderActivity
	{
		private final int m_id = ++built;

		private void Call(String name) { calls.add(m_id + " " + name); }
		@Override public boolean onActivityResult(int request, int result, Intent data) { Call("result " + request); return true; }
		@Override public void onBackPressed() { Call("back"); }
		@Override public void onCreate(Bundle state) { Call("create"); }
		@Override public void onDestroy() { Call("destroy"); }
		@Override public void onPause() { Call("pause"); }
		@Override public void onRestart() { Call("restart"); }
		@Override public void onResume() { Call("resume"); }
		@Override public void onStart() { Call("start"); }
		@Override public void onStop() { Call("stop"); }
	}

	private ActivityController<ActivityGame> m_game;

	@Before
	public void setUp()
	{
		m_game = Robolectric.buildActivity(ActivityGame.class).setup();
		calls.clear();
		built = 0;
	}

	@After
	public void tearDown()
	{
		HLAdvertisement.UnregisterAdProviderActivity(PROVIDER);
	}

	@Test
	public void aRegisteredProviderGetsEveryLifecycleCallback()
	{
		HLAdvertisement.RegisterAdProviderActivity(PROVIDER);

		// restart() runs both onRestart and onStart, hence "1 restart" then "1 start" before "1
		// resume".
		m_game.pause().stop().restart().resume();
		m_game.get().onBackPressed();
		Intent intent = new Intent("pick");
		m_game.get().startActivityForResult(intent, 5);
		shadowOf(m_game.get()).receiveResult(intent, 0, null);
		m_game.pause().stop().destroy();

		assertEquals(List.of("1 pause", "1 stop", "1 restart", "1 start", "1 resume", "1 back", "1 result 5",
			"1 pause", "1 stop", "1 destroy"), calls);
	}

	@Test
	public void aProviderRegisteredTwiceKeepsTheFirstUntilUnregistered()
	{
		HLAdvertisement.RegisterAdProviderActivity(PROVIDER);
		HLAdvertisement.RegisterAdProviderActivity(PROVIDER);
		// An unknown class name must neither throw nor build anything, so built stays 1.
		HLAdvertisement.RegisterAdProviderActivity("no.such.Provider");
		m_game.pause();
		// Unregistering between pause and resume is why the log ends at "1 pause".
		HLAdvertisement.UnregisterAdProviderActivity(PROVIDER);
		m_game.resume();

		assertEquals(1, built);
		assertEquals(List.of("1 pause"), calls);
	}
}
