// Stand-in for Google sign-in's client (the sign-in service can't be reached here): silent
// sign-in succeeds only for the device's signed-in account; the sign-in screen's intent starts
// nothing that is rebuilt here.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient
{
	public Intent getSignInIntent()
	{
		return new Intent( "com.google.android.gms.auth.SIGN_IN" );
	}

	public Task<GoogleSignInAccount> silentSignIn()
	{
		if( GoogleSignIn.s_signedIn == null )
			return Tasks.forException( new ApiException( new Status( CommonStatusCodes.SIGN_IN_REQUIRED ) ) );
		return Tasks.forResult( GoogleSignIn.s_signedIn );
	}

	public Task<Void> signOut()
	{
		GoogleSignIn.s_signedIn = null;
		return Tasks.forResult( null );
	}
}
