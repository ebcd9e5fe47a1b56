// Stand-in for SafeDK's file-access switch (an SDK monitor that is not rebuilt here): every SDK may
// use files.
package com.safedk.android.internal.partials;

public class FilesBridge
{
	public static boolean isFilesEnabled( String a_sdk )
	{
		return true;
	}
}
