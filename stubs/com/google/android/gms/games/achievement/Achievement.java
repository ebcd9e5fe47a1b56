// Stand-in for Google Play Games' achievement (the service can't be reached here): one
// achievement of the stand-in's data file.
package com.google.android.gms.games.achievement;

public class Achievement
{
	public static final int TYPE_INCREMENTAL = 1;

	private final String m_id;
	private final String m_name;
	private final int m_type;
	private final int m_totalSteps;
	private int m_currentSteps;

	public Achievement( String a_id, String a_name, int a_type, int a_totalSteps, int a_currentSteps )
	{
		m_id = a_id;
		m_name = a_name;
		m_type = a_type;
		m_totalSteps = a_totalSteps;
		m_currentSteps = a_currentSteps;
	}

	public String getAchievementId()
	{
		return m_id;
	}

	public String getName()
	{
		return m_name;
	}

	public int getType()
	{
		return m_type;
	}

	public int getTotalSteps()
	{
		return m_totalSteps;
	}

	public int getCurrentSteps()
	{
		return m_currentSteps;
	}

	/** The service's increment: steps add up to the total. */
	public void Increment( int a_steps )
	{
		m_currentSteps = Math.min( m_totalSteps, m_currentSteps + a_steps );
	}
}
