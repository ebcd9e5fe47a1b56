// Stand-in for Google Play Games' player (the service can't be reached here): one player of the
// stand-in's data file.
package com.google.android.gms.games;

import android.net.Uri;

public class Player
{
	private final String m_id;
	private final String m_name;
	private final String m_iconUri;

	Player( String a_id, String a_name, String a_iconUri )
	{
		m_id = a_id;
		m_name = a_name;
		m_iconUri = a_iconUri;
	}

	public String getPlayerId()
	{
		return m_id;
	}

	public String getDisplayName()
	{
		return m_name;
	}

	public boolean hasIconImage()
	{
		return m_iconUri != null;
	}

	public Uri getIconImageUri()
	{
		return m_iconUri != null ? Uri.parse( m_iconUri ) : null;
	}
}
