// Stand-in for SafeDK's ad creative watcher (an SDK monitor that is not rebuilt here): it watches
// nothing and hands each stream back as it came.
package com.safedk.android.analytics.brandsafety.creatives;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class CreativeInfoManager
{
	public static InputStream a( String a_sdk, String a_url, InputStream a_stream, Map<String, List<String>> a_headers )
	{
		return a_stream;
	}

	public static OutputStream a( String a_sdk, String a_url, OutputStream a_stream )
	{
		return a_stream;
	}

	public static void a( String a_sdk, String a_url )
	{
	}
}
