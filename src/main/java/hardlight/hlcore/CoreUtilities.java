/*
 * Small static helpers shared by the core modules.
 */
package hardlight.hlcore;

import java.io.Serializable;

public final class CoreUtilities
{
	public static boolean IsNullOrEmpty( String a_string )
	{
		// Null is checked first, so isEmpty is never called on null. A string of only spaces
		// counts as not empty.
		return a_string == null || a_string.isEmpty();
	}

	/**
	 * A key and its value; Serializable, so a list of them travels in a Bundle.
	 */
	public static class StringPair implements Serializable
	{
		/**
		 * Both fields are final Strings, so a pair cannot change after construction; either one
		 * may be null.
		 */
		private final String m_key;
		private final String m_value;

		public StringPair( String a_key, String a_value )
		{
			m_key = a_key;
			m_value = a_value;
		}

		public String getKey()
		{
			return m_key;
		}

		public String getValue()
		{
			return m_value;
		}
	}
}
