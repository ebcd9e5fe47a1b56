/*
 * Robolectric tests showing that the static bridge methods for files, URL connections, activity
 * starts and threads act like the calls they wrap. Each is checked against its real effect: files
 * in the app's files dir, the started intent, or a thread that ran.
 */
package com.safedk.android.internal.partials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;

import com.calvotor.sonicboomandroid.plugin.ActivityGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class BridgesTest
{
	@Test
	public void fileCallsPassThroughTheBridges() throws Exception
	{
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bridge");
		File file = new File(dir, "a.txt");

		assertTrue(AppNextFilesBridge.fileMkdirs(dir));
		// The constructor bridge takes a path string and returns an open stream, which the test
		// closes before reading back.
		FileOutputStream out = AppNextFilesBridge.fileOutputStreamCtor(file.getPath());
		AppNextFilesBridge.fileOutputStreamWrite(out, "hello".getBytes());
		out.close();

		assertTrue(AppNextFilesBridge.fileExists(file));
		// Five bytes, one for each ASCII letter of "hello".
		assertEquals(5, RenleTorFilesBridge.fileLength(file));
		assertEquals("a.txt", RenleTorFilesBridge.fileList(dir)[0]);
		assertEquals('h', AppNextFilesBridge.fileInputStreamCtor(file).read());
		assertTrue(AppNextFilesBridge.fileDelete(file));
		assertFalse(file.exists());
	}

	@Test
	public void networkCameraAndThreadCallsPassThroughTheBridges() throws Exception
	{
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "page.html");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write("<p>".getBytes());
		}
		// A file URL keeps the network bridges off the network; the connection opens the local
		// page, and its first byte is '<'.
		InputStream in = RenleTorNetworkBridge.urlConnectionGetInputStream(RenleTorNetworkBridge.urlOpenConnection(file.toURI().toURL()));
		assertEquals('<', in.read());

		ActivityGame activity = Robolectric.buildActivity(ActivityGame.class).setup().get();
		RenleTorCameraBridge.activityStartActivity(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());

		boolean[] ran = { false };
		// The one-element array lets the lambda set a flag; join waits at most 5 seconds so a
		// stuck thread cannot hang the test, and then the flag must be true.
		Thread thread = new Thread(() -> ran[0] = true);
		RenleTorThreadBridge.threadStart(thread);
		thread.join(5000);
		assertTrue(ran[0]);
	}
}
