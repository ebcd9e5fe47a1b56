// Stand-in for Google sign-in's options (the sign-in service can't be reached here): the scopes
// a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions
{
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions( new Scope[] { new Scope( "games" ) } );

	private final Scope[] m_scopes;

	private GoogleSignInOptions( Scope[] a_scopes )
	{
		m_scopes = a_scopes;
	}

	public Scope[] getScopeArray()
	{
		return m_scopes.clone();
	}

	public static final class Builder
	{
		private final Scope[] m_scopes;

		public Builder( GoogleSignInOptions a_options )
		{
			m_scopes = a_options.m_scopes;
		}

		/** The stand-in's accounts always have their id. */
		public Builder requestId()
		{
			return this;
		}

		public GoogleSignInOptions build()
		{
			return new GoogleSignInOptions( m_scopes );
		}
	}
}
