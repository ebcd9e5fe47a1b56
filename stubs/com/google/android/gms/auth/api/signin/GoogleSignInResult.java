// Stand-in for Google sign-in's result (the sign-in service can't be reached here).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult
{
	private final GoogleSignInAccount m_account;
	private final Status m_status;

	GoogleSignInResult( GoogleSignInAccount a_account, Status a_status )
	{
		m_account = a_account;
		m_status = a_status;
	}

	public boolean isSuccess()
	{
		return m_status.isSuccess();
	}

	public GoogleSignInAccount getSignInAccount()
	{
		return m_account;
	}

	public Status getStatus()
	{
		return m_status;
	}
}
