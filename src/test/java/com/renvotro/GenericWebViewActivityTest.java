/*
 * Drives GenericWebViewActivity through Robolectric's WebView shadow, with the tickets address
 * passed as the "url_to_load" extra. One test feeds progress values straight into the installed
 * WebChromeClient and watches the progress bar. The other builds a history of followed links by
 * hand, then presses back to see the activity step back once and then finish.
 */
package com.renvotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GenericWebViewActivityTest {

	private static final String TICKETS = "http://www.officialticketcenter.com";

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	/**
	 * Builds a new activity for each test. setup runs create, start and resume, so the WebView's
	 * clients are installed before the tests fetch them from the shadow.
	 */
	private static GenericWebViewActivity start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenericWebViewActivity.class).putExtra("url_to_load", TICKETS);
		return Robolectric.buildActivity(GenericWebViewActivity.class, intent).setup().get();
	}

	@Test
	public void loadsTheTicketsPageWithJavaScriptAndAProgressBar() {
		GenericWebViewActivity activity = start();
		WebView webView = (WebView) activity.findViewById(R.id.webview);
		assertEquals(TICKETS, shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());

		ProgressBar bar = (ProgressBar) activity.findViewById(R.id.progressBar);
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		chrome.onProgressChanged(webView, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, bar.getProgress());
		chrome.onProgressChanged(webView, 100);
		// The bar only turns invisible after the main looper is idled, so the activity posts or
		// delays that change. A later value below 100 shows the bar again.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.INVISIBLE, bar.getVisibility());
		chrome.onProgressChanged(webView, 10);
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	@Test
	public void backWalksThePagesFollowedAfterTheFirstThenLeaves() {
		GenericWebViewActivity activity = start();
		WebView webView = (WebView) activity.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(webView);
		WebViewClient client = shadow.getWebViewClient();
		// The shadow records no history by itself, so the start page and each followed link are
		// pushed by hand to match what a real WebView would hold.
		shadow.pushEntryToHistory(TICKETS);
		for (String link : new String[] { TICKETS + "/parks", TICKETS + "/parks/13" }) {
			// Returning false means the WebView loads the link itself instead of the activity
			// taking it over.
			assertFalse(client.shouldOverrideUrlLoading(webView, link));
			shadow.pushEntryToHistory(link);
		}
		// With three history entries, the first back calls goBack once and lands on /parks. The
		// second back calls goBack no more, because only pages after the first are stepped
		// through, and the activity finishes instead.
		back(activity);
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(TICKETS + "/parks", webView.getOriginalUrl());
		assertFalse(activity.isFinishing());
		back(activity);
		assertEquals(1, shadow.getGoBackInvocations());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Both the down and the up event are sent, so the activity sees a complete back key press.
	 */
	private static void back(GenericWebViewActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
