/*
 * Wraps the Facebook SDK for login, logout, Graph API reads, request dialogs and feed sharing.
 * Login stores the calling Context in a static field, and the shared status callback later casts
 * that Context to FBCallBackListener to forward session changes, so the caller that logs in must
 * implement that interface. The read methods run HTTP GETs through FBHttpClient, turn the body
 * into a string with StreamUtil, map it with JsonMapper, and return null on any failure. The
 * dialog and share methods reuse the active session or reopen one from the token cache before they
 * show UI.
 */
package com.renvotro.fb.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.renvotro.fb.enums.FBWebServices;
import com.renvotro.fb.listener.FBCallBackListener;
import com.renvotro.fb.listener.FBNotificationListener;
import com.renvotro.fb.model.FBIdName;
import com.renvotro.fb.model.FBIdNamePairs;
import com.renvotro.fb.model.FBUserProfile;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.widget.WebDialog;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class FBUtil {

	public static final String TAG = FBUtil.class.getName();

	/**
	 * One callback instance is shared by every open request issued here, so all session changes
	 * are routed through _context.
	 */
	private static Session.StatusCallback statusCallback = new SessionStatusCallback();

	/**
	 * Set only by onClickLogin and null until then; while it is null, the callback drops session
	 * changes.
	 */
	private static Context _context = null;
	private final static String APP_REQUEST = "apprequests";

	private static class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Forwards the currently active session rather than the session argument, together
			// with the state and error it received.
			Session activeSession = Session.getActiveSession();
			if (_context != null) {
				FBCallBackListener activity = (FBCallBackListener) _context;
				if (activity != null) {
					activity.onSessionStateChange(activeSession, state, exception);
				}
			}
		}
	}

	/**
	 * Clears the active session and then tries the token cache. If nothing is cached, a new
	 * Session is made active and is opened for publish permissions only when it starts in the
	 * CREATED_TOKEN_LOADED state. The context must be an Activity, because it is cast to one for
	 * the open request.
	 */
	public static void onClickLogin(final Context context) {
		if (context != null) {

			_context = context;

			// start Facebook Login
			Session.setActiveSession(null);
			// The active session was just cleared, so this lookup normally gives null and the
			// token cache is consulted next.
			Session session = Session.getActiveSession();

			if (session == null) {
				session = Session.openActiveSessionFromCache(_context);
			}

			Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);

			if (session == null) {

				Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
				session = Session.getActiveSession();
				session = new Session(context);
				Session.setActiveSession(session);
				if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
					String[] permissions = { "publish_stream", "publish_checkins", "publish_actions" };
					Session.OpenRequest openRequest = new Session.OpenRequest((Activity) context);
					openRequest.setPermissions(permissions);

					session.openForPublish(openRequest.setCallback(statusCallback));

				}
			}

			// A session that is neither opened nor closed, such as a freshly created one, is
			// opened for publishing. An opened or closed session goes through openActiveSession
			// with allowLoginUI set to true, so it may show the login UI.
			if (!session.isOpened() && !session.isClosed()) {
				String[] permissions = { "publish_stream", "publish_checkins", "publish_actions" };
				Session.OpenRequest openRequest = new Session.OpenRequest((Activity) context);
				openRequest.setPermissions(permissions);

				session.openForPublish(openRequest.setCallback(statusCallback));
			} else {
				Session.openActiveSession((Activity) context, true, statusCallback);
			}

		}
	}

	/**
	 * Closes the active session and deletes its cached token; it does nothing when there is no
	 * session or the session is already closed.
	 */
	public static void onClickLogout() {
		Session session = Session.getActiveSession();
		if (session != null) {

			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
			}
		}

	}

	/**
	 * Returns the list held in the response's data array. It returns null when the token is null,
	 * the status is not 200, or any step throws; exceptions are logged, not rethrown.
	 */
	public static ArrayList<FBIdName> getFriendLists(String oAuthToken) {
		ArrayList<FBIdName> fbFriendList = null;
		HttpResponse res = null;
		try {
			if (oAuthToken != null) {
				res = FBHttpClient.get(FBWebServices.getFriendsListUrl(oAuthToken), null, null);
				if (res != null && res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					Type type = new TypeToken<FBIdNamePairs>() {
					}.getType();
					String profileJson = StreamUtil.getJSONStringFromResponse(res);
					Log.i(TAG, profileJson);

					FBIdNamePairs fbFriends = (FBIdNamePairs) JsonMapper.mapJsonToModel(type, profileJson);

					fbFriendList = fbFriends.getData();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Unable to user facebook friends ", e);
		}
		return fbFriendList;
	}

	/**
	 * Reads the me/profile endpoint as an FBIdNamePairs wrapper and returns only its first entry;
	 * a missing or empty list gives null, just like a failed request.
	 */
	public static FBIdName getFBUserId(String oAuthToken) {
		FBIdName fbIdName = null;
		HttpResponse res = null;

		try {
			if (oAuthToken != null) {
				res = FBHttpClient.get(FBWebServices.getFacebookUserIdUrl(oAuthToken), null, null);
				if (res != null && res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					String json = StreamUtil.getJSONStringFromResponse(res);
					Type type = new TypeToken<FBIdNamePairs>() {
					}.getType();

					FBIdNamePairs userData = (FBIdNamePairs) JsonMapper.mapJsonToModel(type, json);
					if (userData != null && userData.getData() != null && userData.getData().size() > 0) {
						fbIdName = userData.getData().get(0);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Unable to get Facebook User Id", e);
		}

		return fbIdName;
	}

	/**
	 * Maps the whole body of the me response to FBUserProfile; it returns null when the token is
	 * missing, the status is not 200, or an exception occurs.
	 */
	public static FBUserProfile getFBUserProfile(String oAuthToken) {
		FBUserProfile fbUserProfile = null;
		HttpResponse res = null;

		try {
			if (oAuthToken != null) {
				res = FBHttpClient.get(FBWebServices.getFacebookUserInfoUrl(oAuthToken), null, null);
				if (res != null && res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					String json = StreamUtil.getJSONStringFromResponse(res);
					Type type = new TypeToken<FBUserProfile>() {
					}.getType();

					fbUserProfile = (FBUserProfile) JsonMapper.mapJsonToModel(type, json);

				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Unable to get Facebook User Id", e);
		}

		return fbUserProfile;
	}

	/**
	 * Fetches the large profile picture directly with URL.getContent and decodes it. It returns
	 * null when the id is null, when the fetch throws, or when the bytes do not decode.
	 */
	public static Bitmap getFBUserImage(String fbUserId) {

		Bitmap bitmap = null;
		if (fbUserId != null) {
			String imageURL = FBWebServices.getUserThumbnailUrl(fbUserId);

			try {

				InputStream in = (InputStream) new URL(imageURL).getContent();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				Log.v(TAG, "" + bitmap);
			} catch (Exception e) {
				Log.d("TAG", "Loading Picture FAILED");
				e.printStackTrace();
			}
		}
		return bitmap;

	}

	/**
	 * Shows the generic apprequests dialog full screen with no recipients preset. On completion it
	 * only logs errors other than a user cancellation, and any exception thrown during setup is
	 * logged.
	 */
	public static void sendAppRequestToFriends(final Context context, String message) {
		try {
			Bundle params = new Bundle();
			params.putString("message", message);
			Session session = Session.getActiveSession();
			if (session == null) {
				session = Session.openActiveSessionFromCache(context);
			}

			WebDialog requestsDialog = (new WebDialog.Builder(context, session, APP_REQUEST, params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

				@Override
				public void onComplete(Bundle values, FacebookException error) {
					if (error != null && !(error instanceof FacebookOperationCanceledException)) {
						Log.e(TAG, "error in sending message");
					}
				}

			}).build();

			Window dialogWindow = requestsDialog.getWindow();
			// The flag is set before show, so the dialog opens without the status bar.
			dialogWindow.setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);

			requestsDialog.show();

		} catch (Exception e) {
			Log.e(TAG, "Error in sending Notification", e);
		}
	}

	/**
	 * Presets the recipients as a comma-separated list of ids. With a null or empty list, no
	 * dialog is shown and no callback fires.
	 */
	public static void sendAppRequest(final Context context, String message, final FBNotificationListener listener, final ArrayList<FBIdName> fbFriendsIdNamePairs) {
		try {
			Bundle params = new Bundle();
			params.putString("message", message);
			String to = "";

			if (fbFriendsIdNamePairs != null && fbFriendsIdNamePairs.size() > 0) {
				for (FBIdName fbIdName : fbFriendsIdNamePairs) {
					to += fbIdName.getId() + ",";
				}

				// Drops the trailing comma: for ids 11 and 22 the loop builds "11,22," and this
				// step leaves "11,22".
				to = to.substring(0, to.length() - 1);

				params.putString("to", to);
				Session session = Session.getActiveSession();
				if (session == null) {
					session = Session.openActiveSessionFromCache(context);
				}

				WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(context, session, params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						// An error shows a cancelled or a network toast, and a success without a
						// request id also counts as cancelled. Only a returned request id reaches
						// the listener, along with the original friend list.
						if (error != null) {
							if (error instanceof FacebookOperationCanceledException) {
								Toast.makeText(context.getApplicationContext(), "Request cancelled", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context.getApplicationContext(), "Network Error", Toast.LENGTH_SHORT).show();
							}
						} else {
							final String requestId = values.getString("request");

							if (requestId != null) {
								if (listener != null) {
									listener.onNotificationSent(requestId, fbFriendsIdNamePairs);
								}
								Toast.makeText(context.getApplicationContext(), "Request sent", Toast.LENGTH_SHORT).show();

							} else {
								Toast.makeText(context.getApplicationContext(), "Request cancelled", Toast.LENGTH_SHORT).show();
							}

						}
					}

				}).build();

				requestsDialog.show();

			}
		} catch (Exception e) {
			Log.e(TAG, "Error in sending Notification", e);
		}
	}

	/**
	 * Fills in the caption, description and link, then shows the feed dialog only if the session
	 * is already open. Otherwise the method returns without showing anything, although a new
	 * session may have been started along the way.
	 */
	public static void shareFeedDialogImage(final Context context, String caption, String tag, String url) {
		Bundle params = null;
		Session session = Session.getActiveSession();
		if (session == null) {
			session = Session.openActiveSessionFromCache(context);
		}
		if (session == null) {
			Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
			session = Session.getActiveSession();
			session = new Session(context);
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				String[] permissions = { "email", "user_birthday", "basic_info", "user_videos" };
				Session.OpenRequest openRequest = new Session.OpenRequest((Activity) context);
				openRequest.setPermissions(permissions);

				session.openForPublish(openRequest.setCallback(statusCallback));
			}

		}

		params = new Bundle();
		params.putString("caption", caption);
		params.putString("description", tag);
		params.putString("link", url);

		if (session.isOpened()) {
			WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(context, Session.getActiveSession(), params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

				@Override
				public void onComplete(Bundle values, FacebookException error) {
					if (error == null) {
						final String postId = values.getString("post_id");
					}
				}

			}).build();

			feedDialog.show();
		}
	}

	/**
	 * Posts to me/feed in a background RequestAsyncTask without showing any dialog. It uses the
	 * same session lookup as shareFeedDialogImage and reports the result only with a toast.
	 */
	public static void shareLink(final Context context, String caption, String description, String link) {

		Session session = Session.getActiveSession();
		if (session == null) {
			session = Session.openActiveSessionFromCache(context);
		}
		if (session == null) {
			Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
			session = Session.getActiveSession();
			session = new Session(context);
			Session.setActiveSession(session);

			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				String[] permissions = { "publish_stream", "publish_checkins", "publish_actions" };
				Session.OpenRequest openRequest = new Session.OpenRequest((Activity) context);
				openRequest.setPermissions(permissions);

				session.openForPublish(openRequest.setCallback(statusCallback));

			}

		}

		Bundle params = new Bundle();
		params.putString("name", caption);
		params.putString("description", description);
		params.putString("link", link);
		// The caption is the first 100 characters of the description: a 40-character description
		// is used whole, and a 250-character one is cut to 100. The description must not be null.
		params.putString("caption", description.substring(0, Math.min(100, description.length())));

		Request.Callback callback = new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				FacebookRequestError error = response.getError();
				if (error != null) {
					Toast.makeText(context, "share error", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "share success!!!", Toast.LENGTH_SHORT).show();
				}
			}
		};

		Request request = new Request(session, "me/feed", params, HttpMethod.POST, callback);
		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();

	}
}
