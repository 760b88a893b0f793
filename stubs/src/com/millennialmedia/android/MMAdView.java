// Stand-in for the Millennial Media ad SDK banner view: an empty view that fetches and shows nothing.
package com.millennialmedia.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MMAdView extends View {

	public MMAdView(Context context) {
		super(context);
	}

	public MMAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setApid(String apid) {
	}

	public void setMMRequest(MMRequest request) {
	}

	/**
	 * Nothing is fetched here, unlike the SDK, which requests and shows a banner.
	 */
	public void getAd() {
	}
}
