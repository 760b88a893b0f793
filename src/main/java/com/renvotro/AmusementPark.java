package com.renvotro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvotro.adapter.ParksListAdapter;
import com.renvotro.adapter.SectionedAdapter;
import com.renvotro.db.FavoritesDataSource;
import com.renvotro.model.Park;
import com.renvotro.model.Studio;
import com.renvotro.model.User;
import com.renvotro.parser.Parser;
import com.chartboost.sdk.Chartboost;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Lists the parks of the studios whose ids arrive in the "parkids" extra, grouped under one
 * section per studio. The studios list is downloaded once per process and then reused from
 * DataController.
 */
public class AmusementPark extends Activity {

	// URL to get contents of network call
	private static final String URL = "http://admin.parks-server.example/xml.php?method=getpark";

	// Sectioned adapter for the list view which holds the parks of each studio
	private SectionedAdapter adapter;

	// ListView that lists the parks grouped by studio
	private ListView parksList;

	// Context
	private Context mContext;

	private ArrayList<String> studiosList;

	ProgressDialog fetchParkListProgressBar;

	private ProgressDialog fetchUserLocation;

	// MM Ad ID
	private String mmAppId = "";

	// Database connection for favorites
	private FavoritesDataSource datasource;

	// Title of the app
	private TextView appTitle;

	// Chartboost
	private Chartboost cb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		datasource = FavoritesDataSource.getInstance(this);
		datasource.open();
		Intent intent = getIntent();
		if (intent != null) {
			// Missing extras default to false. The flags go into the DataController singleton so
			// other screens can read them after this activity is gone.
			boolean isFreeApp = intent.getBooleanExtra(Constants.EXTRA_DATA_IS_FREE_APP, false);
			boolean is4DollarApp = intent.getBooleanExtra(Constants.EXTRA_DATA_PAID_APP_4,
					false);
			boolean is5DollarApp = intent.getBooleanExtra(Constants.EXTRA_DATA_PAID_APP_5,
					false);
			DataController.getInstance().setFreeApp(isFreeApp);
			DataController.getInstance().setIs4DollarApp(is4DollarApp);
			DataController.getInstance().setIs5DollarApp(is5DollarApp);
			// Set up Chartboost
			cb = Chartboost.sharedChartboost();
			String appId = intent.getStringExtra(Constants.EXTRA_DATA_CHARTBOOST_APP_ID);
			String appSignature = intent.getStringExtra(Constants.EXTRA_DATA_CHARTBOOST_APP_NAME);
			// Chartboost has to be set up with the id and signature before the session starts and
			// the interstitial is requested.
			cb.onCreate(this, appId, appSignature, null);
			cb.startSession();
			cb.showInterstitial();
			// This has to be read before the ad block below, which passes it to the ad view.
			// Without an intent it stays "".
			mmAppId = intent.getStringExtra(Constants.EXTRA_DATA_MM_APP_ID);
		}
		mContext = this;
		setContentView(R.layout.activity_amusement_park);
		ImageView appInfo = (ImageView) this.findViewById(R.id.app_info);
		appInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AppInfoActivity.class);
				startActivity(intent);
			}
		});
		ImageView appLogo = (ImageView) this.findViewById(R.id.app_logo);
		appLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.parks-app.example//"));
				startActivity(myIntent);
			}
		});
		// onCreate already runs on the UI thread, so this runs at once, after mmAppId has
		// been set.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MMAdView adView = (MMAdView) findViewById(R.id.adView);
				adView.setApid(mmAppId);
				MMRequest request = new MMRequest();
				adView.setMMRequest(request);
				adView.getAd();
			}
		});
		appTitle = (TextView) this.findViewById(R.id.app_title);
		if (intent != null) {
			// The $5 flag takes precedence over the "appname" extra. A missing name leaves the
			// title empty.
			if (DataController.getInstance().isIs5DollarApp())
				appTitle.setText("Disney & Universal");
			else {
				String appName = intent.getStringExtra("appname");
				if (appName != null)
					appTitle.setText(appName);
				else
					appTitle.setText("");
			}
			studiosList = intent.getStringArrayListExtra("parkids");
			// With no studio ids there is nothing to show, so no click listener is set and no
			// download starts.
			if (studiosList == null || studiosList.size() <= 0)
				return;
		}
		parksList = (ListView) this.findViewById(R.id.park_list);
		parksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter must return a Park for the clicked position, or this cast throws.
				Park park = (Park) parksList.getAdapter().getItem(position);
				// Independent parks open the restaurant list, others open the tabbed details. Both
				// receive the park id and name.
				if (park.isIndependent()) {
					Intent parkIntent = new Intent(mContext,
							IndependentRestaurantsList.class);
					parkIntent.putExtra(Constants.EXTRA_DATA_PARK_ID,
							park.getParkId());
					parkIntent.putExtra(Constants.EXTRA_DATA_PARK_NAME,
							park.getParkName());
					startActivity(parkIntent);
				} else {
					Intent parkIntent = new Intent(mContext,
							ParkDetailsTab.class);
					parkIntent.putExtra(Constants.EXTRA_DATA_PARK_ID,
							park.getParkId());
					parkIntent.putExtra(Constants.EXTRA_DATA_PARK_NAME,
							park.getParkName());
					startActivity(parkIntent);
				}
			}
		});
		loadPage();
	}

	@Override
	public void onStart() {
		super.onStart();
		cb.onStart(this);
		// Get User Location
		User user = User.getInstance();
		// The location lives in the User singleton, so it is fetched only until one has been
		// stored, and not again while a fetch started by an earlier onStart is still running.
		if (user.getmLocation() == null && fetchUserLocation == null) {
			MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
				@Override
				public void gotLocation(Location location) {
					if (fetchUserLocation != null) {
						fetchUserLocation.dismiss();
						fetchUserLocation = null;
					}
					if (location != null) {
						User user = User.getInstance();
						user.setmLocation(location);
					} else {
						AlertDialog.Builder error = new AlertDialog.Builder(
								mContext);
						error.setMessage("Error while getting location");
						error.setPositiveButton(android.R.string.ok, null);
						error.show();
					}
				}
			};
			MyLocation myLocation = new MyLocation();
			myLocation.getLocation(this, locationResult);
			// This is not cancelable, so the screen stays blocked until gotLocation dismisses it.
			// The callback nulls the field so it is dismissed only once.
			fetchUserLocation = new ProgressDialog(mContext);
			fetchUserLocation.setMessage("Fetching current location");
			fetchUserLocation.setCancelable(false);
			fetchUserLocation.show();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cb.onDestroy(this);
		mContext = null;
	}

	@Override
	public void onBackPressed() {
		// If an interstitial is on screen, close it.
		if (cb.onBackPressed())
			return;
		else
			super.onBackPressed();
	}

	@Override
	protected void onStop() {
		super.onStop();
		cb.onStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// Uses AsyncTask to download and parse the parks list away from the main
	// UI thread. The parsed studios are shown in the list by the AsyncTask's
	// onPostExecute method.
	private void loadPage() {
		// The thread pool keeps this download from queuing behind other AsyncTasks on the default
		// serial executor.
		new DownloadXmlTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new String[] { URL });
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.amusement_park, menu);
		return true;
	}

	// Downloads the studios XML (or uses the cached list), parses it and
	// fills the parks list with the studios requested by the intent.
	private class DownloadXmlTask extends AsyncTask<String, Void, ArrayList<Studio>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			fetchParkListProgressBar = new ProgressDialog(mContext);
			fetchParkListProgressBar.setIndeterminate(true);
			fetchParkListProgressBar.setMessage("Downloading parks list");
			fetchParkListProgressBar.show();
		}

		@Override
		protected ArrayList<Studio> doInBackground(String... urls) {
			try {
				ArrayList<Studio> studios = DataController.getInstance().getStudios();
				// Only a null cache triggers the network. A failed load returns null and is not
				// stored, so the next launch retries. An empty list is stored and reused.
				if (studios == null) {
					studios = loadXmlFromNetwork(urls[0]);
					DataController.getInstance().setStudios(studios);
				}
				return studios;
			} catch (IOException e) {
				return null;
			} catch (XmlPullParserException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Studio> studios) {
			// onDestroy cleared mContext: the screen is gone, so there is nothing to show
			if (mContext == null)
				return;
			if (fetchParkListProgressBar != null) {
				fetchParkListProgressBar.dismiss();
			}
			if (studios != null) {
				ArrayList<Park> parks = null;
				boolean addToStudiosList = false;
				if (studios != null && studios.size() > 0) {
					// The adapter starts with no parks and gets one section per matching studio.
					adapter = new SectionedAdapter(parks,
							getLayoutInflater(), mContext);
					// Studios keep the server's order. Only those whose id matches a requested id,
					// ignoring case, are added, e.g. requested "S1" keeps studio "s1".
					for (int i = 0; i < studios.size(); i++) {
						Studio studio = studios.get(i);
						for (int j = 0; j < studiosList.size(); j++) {
							if (studio.getStudioId().equalsIgnoreCase(
									studiosList.get(j))) {
								addToStudiosList = true;
								break;
							}
						}
						if (addToStudiosList) {
							ArrayList<Park> studioParks = studio.getParks();
							adapter.addSection(studio.getStudioname(),
									new ParksListAdapter(adapter, studioParks,
											getLayoutInflater(), mContext));
						}
						// The flag is reset so each studio is matched on its own.
						addToStudiosList = false;
					}
					parksList.setAdapter(adapter);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				// A null result means the download or the parse threw.
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(
						mContext);
				errorDialog.setMessage("Error while fetching park information");
				errorDialog.setPositiveButton(android.R.string.ok, null);
				errorDialog.show();
			}
		}
	}

	/**
	 * The stream is closed in finally, so it is closed even when parsing throws.
	 */
	private ArrayList<Studio> loadXmlFromNetwork(String urlString)
			throws XmlPullParserException, IOException {

		InputStream stream = null;
		// Instantiate the parser
		Parser parser = new Parser();
		ArrayList<Studio> entries = null;
		try {
			stream = downloadUrl(urlString);
			entries = parser.parse(stream);
			// Makes sure that the InputStream is closed after the app is
			// finished using it.
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
		return entries;
	}

	private InputStream downloadUrl(String urlString) throws IOException {
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// A read over 10 s or a connect over 15 s throws IOException, which ends in the error
		// dialog.
		conn.setReadTimeout(10000 /* milliseconds */);
		conn.setConnectTimeout(15000 /* milliseconds */);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		// Starts the query
		conn.connect();
		// An HTTP error status makes getInputStream throw IOException rather than return a body.
		return conn.getInputStream();
	}

}
