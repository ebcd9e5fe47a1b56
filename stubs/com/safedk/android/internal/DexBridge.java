// Stand-in for SafeDK's bridge (an SDK monitor that is not rebuilt here): it watches nothing.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge
{
	public static void appClassOnCreateBefore( Application a_application )
	{
	}
}
