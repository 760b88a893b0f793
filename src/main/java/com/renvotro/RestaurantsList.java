/*
 * Lists one park's restaurants, grouped into sections by land. On start, a background task returns
 * this park's cached lands from DataController. When none are cached, it downloads and parses
 * them, caches them, and stamps each restaurant with its yard distance from the user.
 * onPostExecute builds one list section per land. A tap opens the restaurant's details in the paid
 * app, while the free app goes straight to the wait-time form under the same 550-yard and
 * not-closed rules as the details screen.
 */
package com.renvotro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvotro.adapter.ParksRestaurantListAdapter;
import com.renvotro.adapter.SectionedAdapter;
import com.renvotro.model.LandRestaurants;
import com.renvotro.model.Restaurant;
import com.renvotro.model.User;
import com.renvotro.parser.RestaurantsListParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class RestaurantsList extends Activity {

	private ListView parksList;
	private SectionedAdapter adapter;
	private ProgressDialog fetchRestListDialog;
	private String mParkDetailsUrl = "http://admin.feedhost.example/xml.php?method=getrest&parkid=";
	private Context mContext;
	/**
	 * Parsed from the park_id string extra; -1 skips loading and leaves the list empty.
	 */
	private int mParkId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lands);

		parksList = (ListView) findViewById(R.id.lands_list);
		parksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!DataController.getInstance().isFreeApp()) {
					Restaurant restaurant = (Restaurant) parksList.getAdapter().getItem(position);
					Intent parkIntent = new Intent(mContext,
							RestaurantDetails.class);
					parkIntent.putExtra("park_id",
							restaurant.getRestId());
					startActivity(parkIntent);
				} else {
					Restaurant restaurant = (Restaurant) parksList.getAdapter().getItem(position);
					// The distance is null when no location was known at download time, which
					// leads to the near-the-park alert.
					if (restaurant.getDistanceFromCurrentLocation() != null && Double.valueOf(restaurant.getDistanceFromCurrentLocation()) <= 550.0) {
						if (Integer.parseInt(restaurant.getRestWaitTime()) != -1) {
							Intent parkIntent = new Intent(mContext, SubmitWaitTimeActivity.class);
							parkIntent.putExtra("is_ride", false);

							parkIntent.putExtra("park_id", restaurant.getRestId());
							parkIntent.putExtra("park_name", restaurant.getRestName());
							startActivity(parkIntent);
						}
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage("You can only submit time if you are near the park");
						builder.setPositiveButton(android.R.string.ok, null);
						builder.create().show();
					}
				}
			}
		});
		// Assigned after the listener is attached; this works because taps and the task only run
		// after onCreate returns.
		mContext = this;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = getIntent();
		if (intent != null) {
			mParkId = Integer
					.parseInt(intent.getStringExtra("park_id"));
			if (mParkId != -1) {
				loadPage();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	 
	private void loadPage() {
		// Runs on the thread pool so it does not queue behind other AsyncTasks on the default
		// serial executor.
		new DownloadXmlTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { mParkDetailsUrl + mParkId });
	}


	private class DownloadXmlTask extends
			AsyncTask<String, Void, ArrayList<LandRestaurants>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			fetchRestListDialog = new ProgressDialog(
					mContext);
			fetchRestListDialog.setMessage("Downloading restaurants list");
			fetchRestListDialog.show();
		}

		@Override
		protected ArrayList<LandRestaurants> doInBackground(String... urls) {

			try {
				// Cached lands are returned unchanged, so their distances stay as computed at the
				// first download.
				ArrayList<LandRestaurants> lands = DataController
						.getInstance()
						.getLandRestsForLand(String.valueOf(mParkId));
				if (!DataController.getInstance().isRestPresentInMap(String.valueOf(mParkId))) {
					lands = loadXmlFromNetwork(urls[0]);
					// An empty or null parse is not cached and becomes null, so the next start
					// tries the network again.
					if (lands != null && lands.size() > 0) {
						DataController.getInstance().addRestToMap(
								String.valueOf(mParkId),
								lands);
						if (lands != null) {
							Location userCurrentLocation = User.getInstance()
									.getmLocation();
							// Without a location fix, this loop sets no distances.
							if (userCurrentLocation != null) {
								for (int i = 0; i < lands
										.size(); i++) {
									ArrayList<Restaurant> restaurants = lands.get(i).getRestaurants();
									if (restaurants != null) {
										for (int j = 0; j < restaurants.size(); j++) {
											Restaurant restaurant = restaurants.get(j);
											String distance = RideDetails.yardsFromUser(restaurant.getRestLatitude(), restaurant.getRestLongitude(),
													userCurrentLocation);
											restaurant.setDistanceFromCurrentLocation(distance);
										}
									}
								}
							}
						}
						// Recorded as DataController's current lands only after a fresh download,
						// not when the cache is used.
						DataController.getInstance()
								.setLandRestaurants(lands);
					} else {
						lands = null;
					}
				}
				return lands;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<LandRestaurants> landsList) {
			ArrayList<Restaurant> restaurants = null;
			if (fetchRestListDialog != null) {
				fetchRestListDialog.dismiss();
			}

			// Builds one section per land, headed by its name and added in list order; an empty
			// result shows the error dialog instead.
			if (landsList != null && landsList.size() > 0) {
				// restaurants is still null here; the rows come from one section per land below.
				adapter = new SectionedAdapter(restaurants,
						getLayoutInflater(), mContext);
				for (int i = 0; i < landsList.size(); i++) {
					restaurants = landsList.get(i).getRestaurants();
					adapter.addSection(landsList.get(i).getLandName(),
							new ParksRestaurantListAdapter(restaurants,
									getLayoutInflater(),
									mContext));
				}
				parksList.setAdapter(adapter);

			} else {
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(
						mContext);
				errorDialog
						.setMessage("Error while fetching park information");
				errorDialog.setPositiveButton(android.R.string.ok, null);
				errorDialog.show();
			}

		}
	}

	/**
	 * Downloads the restaurants list XML and parses it into lands with their
	 * restaurants.
	 * 
	 * @throws IOException
	 */
	private ArrayList<LandRestaurants> loadXmlFromNetwork(String urlString) throws IOException {
		InputStream stream = null;
		RestaurantsListParser parser = new RestaurantsListParser();
		ArrayList<LandRestaurants> entries = null;
		// The stream is closed in finally even when parsing throws, and the IOException still
		// reaches doInBackground.
		try {
			stream = downloadUrl(urlString);
			entries = parser.parse(stream);
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
		return entries;
	}

	/**
	 * Given a string representation of a URL, sets up a connection and gets an
	 * input stream.
	 */
	private InputStream downloadUrl(String urlString) throws IOException {

		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Timeouts are 15 s to connect and 10 s between reads; either raises an IOException that
		// doInBackground turns into null.
		conn.setReadTimeout(10000 /* milliseconds */);
		conn.setConnectTimeout(15000 /* milliseconds */);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		conn.connect();
		return conn.getInputStream();
	}
}
