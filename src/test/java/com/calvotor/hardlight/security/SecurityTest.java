/*
 * Checks the Security helper end to end on the machine running the test. init must succeed; both
 * processor strings must be non-empty; a superuser path, if one is reported, must exist; and the
 * ELF CRC of a written file must equal java.util.zip's CRC32.
 */
package com.calvotor.hardlight.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calvotor.sonicboomandroid.plugin.ActivityGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.CRC32;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest
{
	@Test
	public void initLoadsTheHelperAndItsCallsAnswerFromThisMachine() throws Exception
	{
		// The activity is created first, so the helper can load with an app context in place.
		Robolectric.buildActivity(ActivityGame.class).setup();
		assertTrue(Security.init());

		assertFalse(Security.detectProcessorBrand().isEmpty());
		assertFalse(Security.detectProcessorVendor().isEmpty());
		String su = Security.detectSuperuser();
		// An empty answer means none was found; any other answer must be a path that exists.
		assertTrue(su, su.isEmpty() || new File(su).exists());

		byte[] bytes = new byte[20000];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) (i * 31 + i / 7);
		File file = File.createTempFile("elf", ".bin");
		Files.write(file.toPath(), bytes);
		CRC32 crc = new CRC32();
		crc.update(bytes);
		// CRC32.getValue is an unsigned 32-bit value held in a long; the cast keeps its low 32
		// bits, which is the signed int the helper returns.
		assertEquals((int) crc.getValue(), Security.detectElfCRC(file.getPath()));
		// A path that does not exist yields 0 rather than an exception.
		assertEquals(0, Security.detectElfCRC(file.getPath() + ".missing"));
		file.delete();
	}
}
