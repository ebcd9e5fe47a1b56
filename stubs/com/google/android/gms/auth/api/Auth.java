// Stand-in for Google sign-in's entry point (the sign-in service can't be reached here).
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth
{
	public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
