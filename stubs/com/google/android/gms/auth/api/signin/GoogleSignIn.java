// Stand-in for Google sign-in (the sign-in service can't be reached here): it keeps the account
// signed in on the device, none until the sign-in screen answers; a sign-in grants every scope
// asked for.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.Scope;

public final class GoogleSignIn
{
	/** The device's signed-in account, or null. */
	static GoogleSignInAccount s_signedIn;

	public static GoogleSignInAccount getLastSignedInAccount( Context a_context )
	{
		return s_signedIn;
	}

	public static boolean hasPermissions( GoogleSignInAccount a_account, Scope[] a_scopes )
	{
		// Ignores the scopes here; Google sign-in checks them against the account's granted
		// scopes.
		return a_account != null;
	}

	public static GoogleSignInClient getClient( Activity a_activity, GoogleSignInOptions a_options )
	{
		return new GoogleSignInClient();
	}
}
