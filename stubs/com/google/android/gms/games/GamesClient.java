// Stand-in for Google Play Games' games client (the service can't be reached here): it keeps
// where the service's popups would show; the stand-in shows none.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient
{
	private View m_popupView;
	private int m_popupGravity;

	public void setViewForPopups( View a_view )
	{
		m_popupView = a_view;
	}

	public void setGravityForPopups( int a_gravity )
	{
		m_popupGravity = a_gravity;
	}
}
