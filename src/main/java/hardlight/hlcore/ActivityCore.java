/*
 * Unity player activity that forwards each lifecycle callback to the modules in its list. Modules
 * must be added before onCreate runs, because only the modules already in the list are initialised
 * with this activity and the application context.
 */
package hardlight.hlcore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityCore extends UnityPlayerActivity {

	private List<ActivityModuleBase> m_activityModules = new ArrayList<ActivityModuleBase>();

	protected void AddActivityModule( ActivityModuleBase a_newModule )
	{
		m_activityModules.add( a_newModule );
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Context l_appContext = this.getApplicationContext();
		// Initialise runs before each module's onCreate, so GetActivity and GetPreferences already
		// work inside that onCreate.
		for( ActivityModuleBase l_newModule : m_activityModules )
		{
			l_newModule.Initialise( this, l_appContext );
			l_newModule.onCreate( savedInstanceState );
		}
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		for( ActivityModuleBase l_newModule : m_activityModules )
		{
			l_newModule.onStart();
		}
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		for( ActivityModuleBase l_newModule : m_activityModules )
		{
			l_newModule.onResume();
		}
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		for( ActivityModuleBase l_newModule : m_activityModules )
		{
			l_newModule.onPause();
		}

	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		for( ActivityModuleBase l_newModule : m_activityModules )
		{
			l_newModule.onStop();
		}
	}

	@Override
	protected void onDestroy() 
	{
		// Modules are notified before super.onDestroy, while the activity is still intact; every
		// other callback runs super first.
		for( ActivityModuleBase l_newModule : m_activityModules )
		{
			l_newModule.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// super runs first and may already finish the activity; every module is still notified.
		super.onBackPressed();
		for( ActivityModuleBase l_newModule : m_activityModules )
		{
			l_newModule.onBackPressed();
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		for( ActivityModuleBase l_newModule : m_activityModules )
		{
			l_newModule.onRestart();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		boolean l_handled = false;
		
		// The first module that returns true claims the result: later modules are skipped and
		// super never receives it.
		for( ActivityModuleBase l_newModule : m_activityModules )
		{
			l_handled = l_newModule.onActivityResult(requestCode, resultCode, data);
			
			if(l_handled)
				break;			
		}
		
		if(!l_handled)
			super.onActivityResult(requestCode, resultCode, data);
	}
	
}
