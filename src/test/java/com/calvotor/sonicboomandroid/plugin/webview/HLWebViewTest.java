/*
 * Robolectric tests for the in-game web view. Unity sets colour and headers, then opening a URL or
 * HTML starts HLWebViewActivity, which openStarted builds from the started intent. The
 * WebViewClient decides per link in shouldOverrideUrlLoading. A URL with the exit command closes
 * the screen and tells the Unity object. Hosts other than the opening one leave through
 * ACTION_VIEW unless external links are allowed. Prepared headers last one session. A newer
 * activity in hardlight.hlwebview is shown reading the same options from extras.
 */
package com.calvotor.sonicboomandroid.plugin.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.calvotor.sonicboomandroid.plugin.ActivityGame;
import com.calvotor.sonicboomandroid.plugin.DeviceHost;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HLWebViewTest
{
	private ActivityGame m_game;

	@Before
	public void start()
	{
		UnityPlayer.messages.clear();
		m_game = Robolectric.buildActivity(ActivityGame.class).setup().get();
		// Names the Unity object that receives Native_WebViewClosed, which the close tests expect
		// as "WebObject".
		HLWebView.Unity_Initialise("WebObject");
	}

	/** The intent the last Unity call started, opened as Android would open it. */
	private <T extends Activity> ActivityController<T> openStarted(Class<T> screen)
	{
		// Idling runs any work the Unity call posted, so the started intent is recorded before
		// getNextStartedActivity pops it.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(m_game).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Building from that same intent creates the screen with the extras the Unity call put in
		// it.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	@Test
	public void openingAUrlStartsTheScreenWhichLoadsItWithTheHeadersInItsColour()
	{
		// Colour channels are scaled by 255 and truncated: 0.5 × 255 = 127.5 gives 127, so the
		// background is rgb(0, 127, 255).
		HLWebView.Unity_ConfigureWebView(0f, 0.5f, 1f, false);
		HLWebView.Unity_PrepareWebViewHeaderField("X-One", "1");
		HLWebView.Unity_PrepareWebViewHeaderField("X-Two", "2");
		HLWebView.Unity_OpenWebView("https://example.com/news", "closeweb", false);

		ShadowWebView web = shadowOf(DeviceHost.WebViewOf(openStarted(HLWebViewActivity.class).get()));
		assertEquals("https://example.com/news", web.getLastLoadedUrl());
		Map<String, String> headers = web.getLastAdditionalHttpHeaders();
		// Both prepared headers go with the first load.
		assertEquals(2, headers.size());
		assertEquals("2", headers.get("X-Two"));
		assertEquals(Color.rgb(0, 127, 255), web.getBackgroundColor());
	}

	@Test
	public void theHtmlFormLoadsTheHtmlAgainstItsBaseUrl()
	{
		HLWebView.Unity_OpenWebViewHTML("<p>Hi</p>", "https://example.com/", "closeweb");

		ShadowWebView.LoadDataWithBaseURL data = shadowOf(DeviceHost.WebViewOf(openStarted(HLWebViewActivity.class).get())).getLastLoadDataWithBaseURL();
		assertEquals("https://example.com/", data.baseUrl);
		assertEquals("<p>Hi</p>", data.data);
	}

	@Test
	public void reachingTheExitUrlClosesTheScreenAndTellsTheGameObjectThePath()
	{
		HLWebView.Unity_OpenWebView("https://example.com/news", "closeweb", false);
		Activity screen = openStarted(HLWebViewActivity.class).get();
		WebView view = DeviceHost.WebViewOf(screen);

		// The exit command still matches on another host and under a longer path, and Unity gets
		// the path /app/closeweb without the query.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://other.org/app/closeweb?x=1"));
		assertTrue(screen.isFinishing());
		assertEquals("[WebObject Native_WebViewClosed /app/closeweb]", UnityPlayer.messages.toString());
	}

	@Test
	public void linksOffTheHomeHostLeaveForActionViewUnlessExternalLinksAreAllowed()
	{
		HLWebView.Unity_OpenWebView("https://example.com/news", "closeweb", false);
		Activity screen = openStarted(HLWebViewActivity.class).get();
		WebView view = DeviceHost.WebViewOf(screen);

		// Host matching ignores case: EXAMPLE.com counts as the home host, so the page loads in
		// the view.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://EXAMPLE.com/more");
		assertEquals("https://EXAMPLE.com/more", shadowOf(view).getLastLoadedUrl());
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://other.org/page");
		// other.org leaves through ACTION_VIEW with the URL as data, while the view keeps its last
		// page and the screen stays open.
		Intent outside = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(Uri.parse("https://other.org/page"), outside.getData());
		assertEquals("https://EXAMPLE.com/more", shadowOf(view).getLastLoadedUrl());
		assertFalse(screen.isFinishing());

		// With external links allowed, the same link loads inside the view.
		HLWebView.Unity_OpenWebView("https://example.com/news", "closeweb", true);
		view = DeviceHost.WebViewOf(openStarted(HLWebViewActivity.class).get());
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://other.org/page");
		assertEquals("https://other.org/page", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void aLinkOffTheHomeHostThatNoAppOpensKeepsTheScreen()
	{
		HLWebView.Unity_OpenWebView("https://example.com/news", "closeweb", false);
		Activity screen = openStarted(HLWebViewActivity.class).get();
		WebView view = DeviceHost.WebViewOf(screen);
		shadowOf(m_game.getApplication()).checkActivities(true);

		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "market://details?id=x"));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void headersLastOneSession()
	{
		HLWebView.Unity_PrepareWebViewHeaderField("X-One", "1");
		HLWebView.Unity_OpenWebView("https://example.com/news", "closeweb", false);
		// Destroying the first screen ends its session, and the second open sends no headers, so
		// headers must be prepared again each time.
		openStarted(HLWebViewActivity.class).destroy();

		HLWebView.Unity_OpenWebView("https://example.com/news", "closeweb", false);
		assertTrue(shadowOf(DeviceHost.WebViewOf(openStarted(HLWebViewActivity.class).get())).getLastAdditionalHttpHeaders().isEmpty());
	}

	@Test
	public void theNewerScreenOpensFromItsIntentAndClosesOnTheExitUrl()
	{
		// The newer activity takes headers through its static AddHeaderPair and everything else
		// from the extras below.
		hardlight.hlwebview.HLWebViewActivity.AddHeaderPair("X-One", "1");
		Intent intent = new Intent(m_game, hardlight.hlwebview.HLWebViewActivity.class)
			.putExtra("url", "https://example.com/news").putExtra("exitCommand", "closeweb")
			.putExtra("allowExternal", false).putExtra("unityGameObject", "WebObject").putExtra("messageSeparator", "|");
		ActivityController<hardlight.hlwebview.HLWebViewActivity> controller = Robolectric.buildActivity(hardlight.hlwebview.HLWebViewActivity.class, intent).setup();
		WebView view = DeviceHost.WebViewOf(controller.get());
		assertEquals("https://example.com/news", shadowOf(view).getLastLoadedUrl());
		assertEquals("1", shadowOf(view).getLastAdditionalHttpHeaders().get("X-One"));

		// Here the exit is on the home host, and the path sent to Unity is /closeweb.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/closeweb");
		assertTrue(controller.get().isFinishing());
		assertEquals("[WebObject Native_WebViewClosed /closeweb]", UnityPlayer.messages.toString());
		controller.destroy();
	}
}
