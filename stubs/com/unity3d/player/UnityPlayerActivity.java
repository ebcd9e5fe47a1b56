// Stand-in for the Unity engine's activity (the engine is not rebuilt here): it shows a plain
// UnityPlayer view and makes itself the current activity.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity
{
	@Override
	protected void onCreate( Bundle a_savedInstanceState )
	{
		super.onCreate( a_savedInstanceState );
		UnityPlayer.currentActivity = this;
		setContentView( new UnityPlayer( this ) );
	}
}
