/*
 * Callers such as the web view classes still build their message strings before calling, but every
 * method here discards them, and ForceException throws nothing.
 */
package hardlight.hlcore;

/**
 * Logging and exception hooks.<br>
 * In this build every call does nothing.
 */
public final class HLOutput
{

	public static void Log( String a_tag, String a_message )
	{
	}

	public static void LogWarning( String a_message )
	{
	}

	public static void LogWarning( String a_tag, String a_message )
	{
	}

	public static void LogError( String a_tag, String a_message )
	{
	}

	public static void LogError( String a_tag, String a_message, Throwable a_throwable )
	{
	}

	public static void PrintStackTrace( String a_message ){}
	
	public static void ForceException( String a_message ){}

}
