// Stand-in for the Google Drive API's entry class (Play services, not served): only the nested types
// that Drive$2 extends. It has no anonymous classes: Drive$2 is a class of its own in this package.
package com.google.android.gms.drive;

import android.os.Bundle;

public final class Drive
{
	/** A connected client that hands out its options. */
	public interface zzb
	{
		Bundle zzAo();
	}

	/** Builds the options bundle for a client. */
	abstract static class zza<C extends zzb>
	{
		protected abstract Bundle zza( C a_client );
	}
}
