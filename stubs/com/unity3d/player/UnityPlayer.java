// Stand-in for the Unity engine's player view (the engine is not rebuilt here): a plain view,
// and UnitySendMessage prints each message and keeps it for tests to read.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends FrameLayout
{
	public static Activity currentActivity;

	/** Every message sent, as "object method message", oldest first. */
	public static final List<String> messages = new CopyOnWriteArrayList<>();

	public UnityPlayer( Context a_context )
	{
		super( a_context );
	}

	public static void UnitySendMessage( String a_gameObject, String a_method, String a_message )
	{
		String l_line = a_gameObject + " " + a_method + " " + a_message;
		messages.add( l_line );
		System.out.println( "UnitySendMessage " + l_line );
	}
}
