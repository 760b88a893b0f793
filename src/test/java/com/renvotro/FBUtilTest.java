/*
 * Robolectric tests of FBUtil, with a Facebook session opened for publishing on a plain activity.
 * They check that the Graph helpers return null when Facebook cannot be reached, that the app
 * request and feed dialogs depend on an open session, and that sharing a link after logout shows
 * an error toast.
 */
package com.renvotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.renvotro.fb.model.FBIdName;
import com.renvotro.fb.util.FBUtil;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FBUtilTest {

	private Activity activity;
	private Session session;

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
		// AppInfoActivity only serves as a host Activity for the session and the dialogs.
		activity = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
		session = new Session(activity);
		// FBUtil's methods take no session argument, so the session is made the active one for
		// them to find.
		Session.setActiveSession(session);
		session.openForPublish(new Session.OpenRequest(activity));
	}

	@Test
	public void graphHelpersReturnNullWithoutFacebookAndDialogsNeedAnOpenSession() {
		assertNull(FBUtil.getFriendLists(null));
		assertNull(FBUtil.getFriendLists("token"));
		assertNull(FBUtil.getFBUserId("token"));
		assertNull(FBUtil.getFBUserProfile("token"));
		assertNull(FBUtil.getFBUserImage("4"));

		// An app request with no title and an empty friend list must show no dialog.
		FBUtil.sendAppRequest(activity, "Join me", null, new ArrayList<FBIdName>());
		assertNull(ShadowDialog.getLatestDialog());
		FBUtil.shareFeedDialogImage(activity, "Harbor of Wonders", "parks", "http://www.ridesapp.example");
		Dialog feed = ShadowDialog.getLatestDialog();
		assertTrue(feed instanceof WebDialog && feed.isShowing());

		// Logout closes the active session. The feed dialog is dismissed first, so a shown-dialog
		// count of 1 proves the second share opened nothing.
		FBUtil.onClickLogout();
		assertTrue(session.isClosed());
		feed.dismiss();
		FBUtil.shareFeedDialogImage(activity, "Harbor of Wonders", "parks", "http://www.ridesapp.example");
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void shareLinkOnAClosedSessionReportsAnError() throws Exception {
		FBUtil.onClickLogout();
		FBUtil.shareLink(activity, "Tidal Twister", "A spinning boat ride around the lagoon.", "http://www.ridesapp.example");
		// Drained so that any background work of the share finishes and its toast is shown before
		// the check.
		AppHarness.drain();
		assertEquals("share error", ShadowToast.getTextOfLatestToast());
	}
}
