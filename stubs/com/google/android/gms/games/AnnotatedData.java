// Stand-in for Google Play Games' loaded data holder (the service can't be reached here).
package com.google.android.gms.games;

public class AnnotatedData<T>
{
	private final T m_data;

	public AnnotatedData( T a_data )
	{
		m_data = a_data;
	}

	public T get()
	{
		return m_data;
	}
}
