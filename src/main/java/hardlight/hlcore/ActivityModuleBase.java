/*
 * Base for modules hosted by ActivityCore. Each lifecycle hook is an empty default for subclasses
 * to override, and Initialise stores the host activity and the application context.
 */
package hardlight.hlcore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public abstract class ActivityModuleBase {

	private ActivityCore m_activity;
	private Context m_appContext;

	public void Initialise( ActivityCore a_activity, Context a_appContext )
	{
		m_activity = a_activity;
		m_appContext = a_appContext;
	}

	public ActivityCore GetActivity()
	{
		return m_activity;
	}

	public Context GetAppContext()
	{
		return m_appContext;
	}

	protected SharedPreferences GetPreferences()
	{
		// The preferences file is named after the package and opened in private mode; calling this
		// before Initialise throws because both fields are still null.
		return m_activity.getSharedPreferences(m_appContext.getPackageName(), Context.MODE_PRIVATE);
	}

	public void onCreate( Bundle a_savedInstanceState ){}

	public void onStart() {}

	public void onResume() {}

	public void onPause() {}

	public void onStop() {}

	public void onDestroy() {}

	public void onBackPressed() {}

	public void onRestart() {}

	/**
	 * Returning true stops ActivityCore from offering the result to later modules and to super.
	 */
	public boolean onActivityResult(int a_requestCode, int a_resultCode, Intent a_data){ return false; }
}
