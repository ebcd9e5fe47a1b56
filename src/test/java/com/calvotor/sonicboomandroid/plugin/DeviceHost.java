/*
 * Static helpers that act out device and user events under Robolectric, used both by tests and by
 * UnityHost's calls file. Notifications are read from the shadow NotificationManager. Taps send
 * the content PendingIntent and then create the recorded activity. Pushes go through a real
 * broadcast, and the service that was started is then run by hand. Web view checks find the
 * WebView by walking down the content view.
 */
package com.calvotor.sonicboomandroid.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Plays the device's and the user's part, for calls files (static calls) and tests: what the
 * notification shade shows and a tap on a notification, the Home key, Google Play services
 * delivering a push, a screen started from an intent, and what a screen's web view shows and a tap
 * on a link in it.
 */
public final class DeviceHost
{
	/** The posted notifications, "title: text" each. */
	public static List<String> Notifications()
	{
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> shown = new ArrayList<>();
		for (Notification notification : shadowOf(manager).getAllNotifications())
			shown.add(notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		return shown;
	}

	/** The user taps the newest posted notification: its content intent is sent and the screen it opens is created. */
	public static void TapNotification() throws Exception
	{
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Collections.max keeps the first of equal post times, and throws NoSuchElementException
		// when no notification is active.
		Collections.max(Arrays.asList(manager.getActiveNotifications()), Comparator.comparingLong(StatusBarNotification::getPostTime)).getNotification().contentIntent.send();
		// Sending the intent only records the start; the activity exists once Create builds it
		// from that recorded intent.
		Create(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Android's part: the activity of this app that the intent names is created. */
	static void Create(Intent intent) throws ClassNotFoundException
	{
		// The intent must name a component; setup takes the activity through create, start and
		// resume, just as a real launch would.
		Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
	}

	/** The player leaves the game: the activity pauses and stops. */
	public static void PressHome()
	{
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		// Pause comes before stop, as on a device, so onPause and onStop each run their plugin
		// hooks once, on the most recently created ActivityGame.
		instrumentation.callActivityOnPause(ActivityGame.GetActivity());
		instrumentation.callActivityOnStop(ActivityGame.GetActivity());
	}

	/**
	 * Broadcasts a GCM message with the extras "key=value&key=value..." as Play services does, then
	 * runs the service that the app's receiver started.
	 */
	public static void DeliverPush(String extras)
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		for (String pair : extras.split("&"))
			push.putExtra(pair.split("=", 2)[0], pair.split("=", 2)[1]);
		app.sendBroadcast(push);
		// The broadcast reaches the receiver only when the main looper runs; the receiver then
		// records the start of the wakeful service.
		shadowOf(Looper.getMainLooper()).idle();
		// handleIntent runs onHandleIntent synchronously on the test thread, so the notification
		// is posted before this method returns.
		Robolectric.buildIntentService(GcmIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
	}

	/** Starts an activity of this app with the string and boolean extras "key=value&key=value...". */
	public static void Start(String className, String extras) throws ClassNotFoundException
	{
		Intent intent = new Intent(ActivityGame.GetActivity(), Class.forName(className));
		for (String pair : extras.split("&"))
		{
			String[] entry = pair.split("=", 2);
			// Only the exact lowercase text "true" or "false" becomes a boolean extra; "True"
			// stays a String.
			if (entry[1].matches("true|false"))
				intent.putExtra(entry[0], Boolean.parseBoolean(entry[1]));
			else
				intent.putExtra(entry[0], entry[1]);
		}
		ActivityGame.GetActivity().startActivity(intent);
	}

	/** What the screen's web view loaded: the URL and its headers, or the HTML; "closed" once the screen finished. */
	public static String Page(Activity screen)
	{
		if (screen.isFinishing())
			return "closed";
		ShadowWebView page = shadowOf(WebViewOf(screen));
		// HTML loaded with a base URL takes precedence; otherwise the last loaded URL is shown
		// with its extra HTTP headers.
		return page.getLastLoadDataWithBaseURL() != null
			? "HTML " + page.getLastLoadDataWithBaseURL().data + " at " + page.getLastLoadDataWithBaseURL().baseUrl
			: page.getLastLoadedUrl() + " headers " + page.getLastAdditionalHttpHeaders();
	}

	/** The user taps a link to the URL in the screen's web view. */
	public static void Navigate(Activity screen, String url)
	{
		WebView web = WebViewOf(screen);
		// Follows WebView's rule: the page loads only when the client does not claim the URL.
		if (!web.getWebViewClient().shouldOverrideUrlLoading(web, url))
			web.loadUrl(url);
	}

	/** The web view that the screen shows. */
	public static WebView WebViewOf(Activity screen)
	{
		View view = screen.findViewById(android.R.id.content);
		// Descends through the last child at each level, so the WebView must be on that path; any
		// other leaf throws ClassCastException.
		while (!(view instanceof WebView))
			view = ((ViewGroup) view).getChildAt(((ViewGroup) view).getChildCount() - 1);
		return (WebView) view;
	}
}
