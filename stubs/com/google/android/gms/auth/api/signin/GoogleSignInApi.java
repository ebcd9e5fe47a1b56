// Stand-in for Google sign-in's result reader (the sign-in service can't be reached here): the
// sign-in screen is not rebuilt; its answer, delivered through onActivityResult, signs in the
// player of the Play Games stand-in's data file.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.PlayGamesData;

public class GoogleSignInApi
{
	/** Null for no answer data (the screen was left without one). */
	public GoogleSignInResult getSignInResultFromIntent( Intent a_data )
	{
		if( a_data == null )
			return null;
		GoogleSignIn.s_signedIn = new GoogleSignInAccount( PlayGamesData.Player().getPlayerId() );
		return new GoogleSignInResult( GoogleSignIn.s_signedIn, new Status( CommonStatusCodes.SUCCESS ) );
	}
}
