/*
 * Shows a fixed screen built from the app_info layout; it reads no intent extras and keeps no
 * state.
 */
package com.renvotro;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the "about" text of the app; the layout holds all of it.
 */
public class AppInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_info);
	}
}
