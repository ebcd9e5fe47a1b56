// Stand-in for Google Cloud Messaging (Google's push service, not served here): tells a received
// message's type from the intent the push broadcast delivered.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging
{
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	private static GoogleCloudMessaging s_instance;

	public static synchronized GoogleCloudMessaging getInstance( Context a_context )
	{
		if( s_instance == null )
			s_instance = new GoogleCloudMessaging();
		return s_instance;
	}

	/**
	 * The "message_type" extra of the delivered intent; a plain message carries none.
	 */
	public String getMessageType( Intent a_intent )
	{
		// No action check here; GCM itself returns null for an intent that is not its receive
		// broadcast.
		String l_type = a_intent.getStringExtra( "message_type" );
		return l_type != null ? l_type : MESSAGE_TYPE_MESSAGE;
	}
}
