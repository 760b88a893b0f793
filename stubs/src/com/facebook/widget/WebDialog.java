// Stand-in for the Facebook SDK 3 WebDialog: the builders make an empty dialog; no web page is loaded.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {

	private WebDialog(Context context) {
		super(context);
	}

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class Builder {

		private final Context context;

		public Builder(Context context, Session session, String action, Bundle parameters) {
			this.context = context;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			// The listener is dropped here, so onComplete never runs, while the SDK calls it when
			// the dialog finishes.
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context);
		}
	}

	public static class RequestsDialogBuilder extends Builder {

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, session, "apprequests", parameters);
		}
	}

	public static class FeedDialogBuilder extends Builder {

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			super(context, session, "feed", parameters);
		}
	}
}
