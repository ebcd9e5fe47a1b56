/*
 * Activity module that keeps the last-constructed instance in a static, so static calls from Unity
 * can reach the app context through it.
 */
package hardlight.hlcore;

import android.util.TypedValue;

/**
 * Activity module that gives the other modules and Unity the running activity, the app context
 * and the screen's metrics.
 */
public final class HLUnityCore extends ActivityModuleBase
{
	private static HLUnityCore s_instance;

	public HLUnityCore()
	{
		// Each construction replaces the static, so Instance() returns the most recently created
		// module, or null before any exists.
		s_instance = this;
	}

	public static HLUnityCore Instance()
	{
		return s_instance;
	}

	/**
	 * Converts a distance in native units (density-independent pixels) to pixels on this screen.
	 */
	public static int Unity_GetPixelsFromNativeUnitDistance( float a_distance )
	{
		// COMPLEX_UNIT_DIP multiplies by the display density, and Math.round rounds to the nearest
		// whole number; for example, 10 at density 2.75 gives 27.5, which becomes 28.
		return Math.round( TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, a_distance,
			s_instance.GetAppContext().getResources().getDisplayMetrics() ) );
	}
}
