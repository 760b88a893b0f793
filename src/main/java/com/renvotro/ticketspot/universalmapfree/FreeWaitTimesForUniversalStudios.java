/*
 * A launch-only activity that packs a fixed app name, a list of park ids and ad-service keys into
 * an Intent for AmusementPark. It starts that activity and then finishes itself, so the back
 * button does not return here.
 */
package com.renvotro.ticketspot.universalmapfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.renvotro.AmusementPark;

import java.util.ArrayList;

public class FreeWaitTimesForUniversalStudios extends Activity {

	private ArrayList<String> studioIds;
	private String mApplicationName ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Intent parkIntent = new Intent(this, AmusementPark.class);
		
		// _______Orlando Park ids ______________//

		studioIds = new ArrayList<String>();

		// Park ids travel as strings under the key parkids, and the receiving activity has to read
		// that exact key.
		studioIds.add("8");
		studioIds.add("17");

		mApplicationName = "Universal Orlando";
				
					
					// Extra keys such as appname and parkids are plain string literals with no
					// shared constant, so the receiver must use exactly the same spelling.
					parkIntent.putExtra("appname", mApplicationName);

		parkIntent.putStringArrayListExtra("parkids", studioIds);

		// Chart Boost Key and Signature
		parkIntent.putExtra("chartboost_app_id",
				"YOUR_CHARTBOOST_APP_ID");
		parkIntent.putExtra("chartboost_app_name",
				"YOUR_CHARTBOOST_APP_SIGNATURE");
		parkIntent.putExtra("mm_app_id",
				"YOUR_MM_APP_ID");

		startActivity(parkIntent);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.free_wait_times_for_universal_studios, menu);
		return true;
	}

}
