/*
 * Tests HLUtils against a created ActivityGame. It covers the advertising id kept in the
 * preferences, URL opening and its effect on pause tracking, the alert dialog, connectivity, and
 * locale codes.
 */
package com.calvotor.sonicboomandroid.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HLUtilsTest
{
	private ActivityController<ActivityGame> m_controller;

	@Before
	public void setUp()
	{
		m_controller = Robolectric.buildActivity(ActivityGame.class).setup();
	}

	@Test
	public void theAdvertisingIdIsKeptInThePreferencesAndRestoredFromThem()
	{
		HLUtils.SetAdvertisingID("id-1", false);
		// SetAdvertisingID writes the id through to the package-named preferences.
		assertEquals("id-1", ActivityGame.GetPreferences().getString("advertising_id_key", null));

		// commit writes synchronously, so RestoreAdvertisingID reads the new values.
		ActivityGame.GetPreferences().edit().putString("advertising_id_key", "id-2").putBoolean("advertising_lat_key", true).commit();
		HLUtils.RestoreAdvertisingID();

		assertTrue(HLUtils.DeviceIdReady());
		assertEquals("id-2", HLUtils.GetDeviceID());
		assertTrue(HLUtils.GetDeviceLAT());
	}

	@Test
	public void openUrlStartsTheViewerAndTheNextPauseIsSkipped() throws Exception
	{
		HLUtils.OpenURL("https://example.com/page");

		Intent started = shadowOf(m_controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("https://example.com/page"), started.getData());
		// pauseTracking is a private static, so it is read by reflection.
		Field tracking = ApplicationLifecycle.class.getDeclaredField("pauseTracking");
		tracking.setAccessible(true);
		assertTrue(tracking.getBoolean(null));
		m_controller.pause();
		// The pause that follows opening the URL clears the flag, so that one pause is treated
		// differently.
		assertFalse(tracking.getBoolean(null));

		assertTrue(HLUtils.OpenAppUrl("market://details?id=x"));
		// A null URL returns false.
		assertFalse(HLUtils.OpenAppUrl(null));
	}

	@Test
	public void alertWindowShowsItsDialogUntilItsButtonIsPressed()
	{
		HLUtils.AlertWindow("Title", "Message", "OK");
		// Idling runs anything AlertWindow posted to the main thread before the dialog is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals("Message", shadowOf(dialog).getMessage().toString());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button's click runs on the looper and dismisses the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void isConnectedFollowsTheActiveNetwork()
	{
		// Robolectric starts with a connected active network.
		assertTrue(HLUtils.IsConnected());
		ConnectivityManager connectivity = (ConnectivityManager) m_controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, IsConnected must return false.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(HLUtils.IsConnected());
	}

	@Test
	public void localeCodesForTheLocalesItNames()
	{
		// The default locale is JVM-wide, so it is restored in finally even when an assertion
		// fails.
		Locale saved = Locale.getDefault();
		Locale[] locales = { Locale.US, Locale.JAPAN, Locale.JAPANESE, Locale.KOREA, Locale.KOREAN,
				Locale.CHINA, Locale.CHINESE, Locale.TAIWAN, Locale.UK, new Locale("zh", "HK") };
		// The language alone decides Japan, Korea and China: JAPANESE maps like JAPAN and TAIWAN
		// maps to China. The exception is zh_HK, which maps to other, as does en_GB.
		int[] codes = { HLUtils.LOCALE_US, HLUtils.LOCALE_JAPAN, HLUtils.LOCALE_JAPAN, HLUtils.LOCALE_KOREA, HLUtils.LOCALE_KOREA,
				HLUtils.LOCALE_CHINA, HLUtils.LOCALE_CHINA, HLUtils.LOCALE_CHINA, HLUtils.LOCALE_OTHER, HLUtils.LOCALE_OTHER };
		try
		{
			for (int i = 0; i < locales.length; i++)
			{
				Locale.setDefault(locales[i]);
				assertEquals(locales[i].toString(), codes[i], HLUtils.GetCurrentLocale());
			}
			// The loop ends with zh_HK as the default, which these last two checks use.
			assertEquals("zh_HK", HLUtils.GetCurrentLocaleString());
			assertEquals("zh", HLUtils.GetCurrentLanguageCode());
		}
		finally
		{
			Locale.setDefault(saved);
		}
	}
}
