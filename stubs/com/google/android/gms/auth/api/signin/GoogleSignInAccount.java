// Stand-in for Google sign-in's account (the sign-in service can't be reached here).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount
{
	private final String m_id;

	GoogleSignInAccount( String a_id )
	{
		m_id = a_id;
	}

	public String getId()
	{
		return m_id;
	}
}
