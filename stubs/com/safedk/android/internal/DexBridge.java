// Stand-in for SafeDK's bridge (an SDK monitor that is not rebuilt here): it watches nothing.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge
{
	public static void appClassOnCreateBefore( Application a_application )
	{
	}

	/**
	 * An empty object of the type a descriptor names ("Landroid/os/Bundle;"), made by its public
	 * no-argument constructor; null when the type has none.
	 */
	public static Object generateEmptyObject( String a_typeDescriptor )
	{
		try
		{
			return Class.forName( a_typeDescriptor.substring( 1, a_typeDescriptor.length() - 1 ).replace( '/', '.' ) ).getConstructor().newInstance();
		}
		catch ( ReflectiveOperationException e )
		{
			return null;
		}
	}

	/** Every SDK is enabled. */
	public static boolean isSDKEnabled( String a_sdk )
	{
		return true;
	}

	/** "sdk|method": times nothing, and answers whether the SDK is enabled. */
	public static boolean startMeasureIfSDKEnabled( String a_sdkAndMethod )
	{
		return isSDKEnabled( a_sdkAndMethod.split( "\\|" )[0] );
	}
}
