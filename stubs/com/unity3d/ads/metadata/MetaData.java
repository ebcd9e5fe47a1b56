// Stand-in for Unity Ads' metadata (an ad service that can't run here): entries set are kept on
// commit, for tests to read, and printed one line a commit.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MetaData
{
	/** Every entry committed so far, by key. */
	public static final Map<String, Object> committed = new ConcurrentHashMap<>();

	private final Map<String, Object> m_entries = new HashMap<>();

	public MetaData( Context a_context )
	{
	}

	public void set( String a_key, Object a_value )
	{
		m_entries.put( a_key, a_value );
	}

	public void commit()
	{
		committed.putAll( m_entries );
		System.out.println( "MetaData " + m_entries );
	}
}
