// Stand-in for the Chartboost ad SDK: keeps the ids it is given and shows no ads.
package com.chartboost.sdk;

import android.app.Activity;

public class Chartboost {

	private static final Chartboost INSTANCE = new Chartboost();

	private String appId;
	private String appSignature;

	public static Chartboost sharedChartboost() {
		return INSTANCE;
	}

	public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
		this.appId = appId;
		this.appSignature = appSignature;
	}

	public void startSession() {
	}

	/**
	 * Nothing is shown here, unlike the SDK, which displays an interstitial ad.
	 */
	public void showInterstitial() {
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public boolean onBackPressed() {
		return false;
	}
}
