// Stand-in for SafeDK's camera switch (an SDK monitor that is not rebuilt here): every SDK may use
// the camera; an intent is a camera one when it asks for a picture or a video.
package com.safedk.android.internal.partials;

import android.content.Intent;
import android.provider.MediaStore;

public class CameraBridge
{
	public static boolean isCameraEnabled( String a_sdk )
	{
		return true;
	}

	public static boolean isIntentCameraAction( Intent a_intent )
	{
		String l_action = a_intent.getAction();
		return MediaStore.ACTION_IMAGE_CAPTURE.equals( l_action ) || MediaStore.ACTION_VIDEO_CAPTURE.equals( l_action );
	}
}
