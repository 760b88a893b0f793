/*
 * Lists the rides of one park in a sectioned list, grouped by land. onStart parses the park_id
 * extra, appends it to the feed address and starts DownloadXmlTask. That task shows a progress
 * dialog and returns the park's lands, either from DataController's cache or by fetching and
 * parsing the XML feed over HTTP. It then fills the list with one section per land. A tap either
 * opens ride details or, in the free build, leads to the wait-time submission screen.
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

import com.renvotro.adapter.LandsListAdapter;
import com.renvotro.adapter.SectionedAdapter;
import com.renvotro.model.LandRides;
import com.renvotro.model.Ride;
import com.renvotro.model.User;
import com.renvotro.parser.ParksListParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ParksList extends Activity {

	private static final String PARK_DETAILS_BASE_URL = "http://admin.parkrides.example/xml.php?method=getride&parkid=";

	private Context mContext;
	private int mParkId;

	private ProgressDialog fetchParksListDialog;

	/**
	 * Starts as the bare base address; onStart appends the park id to it before each load.
	 */
	private String mParkDetailsUrl = PARK_DETAILS_BASE_URL;

	private SectionedAdapter adapter;
	private ListView parksList;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lands);

		parksList = (ListView) findViewById(R.id.lands_list);
		parksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {
				// Paid builds open ride details. The free build only lets the user submit a wait
				// time, and only within 550 yards of the ride (yardsFromUser gives yards).
				if (!DataController.getInstance().isFreeApp()) {
					final Ride ride = (Ride) parksList.getAdapter().getItem(
							position);
					final Intent parkIntent = new Intent(mContext,
							RideDetails.class);
					// RideDetails receives the ride's id under the park_id key.
					parkIntent.putExtra("park_id",
							ride.getRideId());
					startActivity(parkIntent);
				} else {
					final Ride ride = (Ride) parksList.getAdapter().getItem(
							position);

					if (ride.getDistanceFromCurrentLocation() != null
							&& Double.valueOf(ride
									.getDistanceFromCurrentLocation()) <= 550) {

						// A wait time of -1 makes the tap do nothing even within range, and the
						// wait time string must parse as an integer.
						if (Integer.parseInt(ride.getRideWaitTime()) == -1) {
							// do nothing
						} else {
							final Intent parkIntent = new Intent(mContext,
									SubmitWaitTimeActivity.class);
							parkIntent.putExtra(
									"park_id",
									ride.getRideId());
							parkIntent.putExtra(
									"park_name",
									ride.getRideName());
							parkIntent.putExtra("is_ride", true);
							startActivity(parkIntent);
						}

					} else {
						final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage("You can only submit time if you are near the park");
						builder.setPositiveButton(android.R.string.ok, null);
						builder.create().show();
					}
				}
			}
		});

		// mContext is assigned after the listener is registered, which works because it is only
		// read on a tap or when the download task runs.
		mContext = this;
	}

	@Override
	protected void onStart() {
		// Loading runs in onStart rather than onCreate, so each return to this activity starts a
		// new task; a park already fetched comes from the cache without a network call.
		super.onStart();
		final Intent intent = getIntent();
		if (intent != null) {
			mParkId = Integer.parseInt(intent
					.getStringExtra("park_id"));
			if (mParkId != -1) {
				mParkDetailsUrl = PARK_DETAILS_BASE_URL + mParkId;
				loadPage();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void loadPage() {
		// The thread pool executor lets this task run alongside other AsyncTasks instead of
		// queuing behind them on the serial default executor.
		new DownloadXmlTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				mParkDetailsUrl);
	}

	private class DownloadXmlTask extends
			AsyncTask<String, Void, ArrayList<LandRides>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			fetchParksListDialog = new ProgressDialog(mContext);
			fetchParksListDialog.setIndeterminate(true);
			fetchParksListDialog.setMessage("Downloading rides list");
			fetchParksListDialog.show();
		}

		@Override
		protected ArrayList<LandRides> doInBackground(final String... urls) {
			try {
				ArrayList<LandRides> lands = DataController.getInstance()
						.getLandRidesForLand(String.valueOf(mParkId));

				// The feed is downloaded only when DataController has no entry for this park;
				// otherwise the cached lands read just above are returned unchanged.
				if (!DataController.getInstance().isRidePresentInMap(
						String.valueOf(mParkId))) {
					lands = loadXmlFromNetwork(urls[0]);

					// A null or empty parse result is not cached. It is turned into null, which
					// onPostExecute reports as an error.
					if (lands != null && lands.size() > 0) {

						DataController.getInstance().addRideToMap(
								String.valueOf(mParkId), lands);
						if (lands != null) {
							final Location userCurrentLocation = User
									.getInstance().getmLocation();

							// Distances in yards are filled in only when the user's location is
							// known. Otherwise they are not set here, and a null distance makes
							// the free-build tap show the too-far message.
							if (userCurrentLocation != null) {
								for (int j = 0; j < lands.size(); j++) {

									final ArrayList<Ride> rides = lands.get(j)
											.getRides();

									if (rides != null) {
										for (int i = 0; i < rides.size(); i++) {
											final Ride ride = rides.get(i);
											final String distance = RideDetails.yardsFromUser(
													ride.getRideLatitude(),
													ride.getRideLongitude(),
													userCurrentLocation);
											ride.setDistanceFromCurrentLocation(distance);
										}
									}
								}
							}
						}
						// The freshly fetched lands also become DataController's current land
						// rides.
						DataController.getInstance().setLandRides(lands);
					} else {
						lands = null;
					}
				}
				return lands;
			} catch (final IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(final ArrayList<LandRides> landsList) {
			if (fetchParksListDialog != null) {
				fetchParksListDialog.dismiss();
			}
			if (landsList != null && landsList.size() > 0) {
				ArrayList<Ride> rides = null;

				// The outer adapter starts with a null ride list and gets one section per land,
				// headed by the land name and backed by that land's own LandsListAdapter.
				adapter = new SectionedAdapter(rides, getLayoutInflater(),
						mContext);

				for (int i = 0; i < landsList.size(); i++) {
					rides = landsList.get(i).getRides();

					adapter.addSection(landsList.get(i).getLandName(),
							new LandsListAdapter(rides, getLayoutInflater(),
									mContext));
				}
				parksList.setAdapter(adapter);
			} else {
				final AlertDialog.Builder errorDialog = new AlertDialog.Builder(mContext);
				errorDialog.setMessage("Error while fetching park information");
				errorDialog.setPositiveButton(android.R.string.ok, null);
				errorDialog.show();
			}
		}
	}

	private ArrayList<LandRides> loadXmlFromNetwork(final String urlString)
			throws IOException {
		InputStream stream = null;
		// Instantiate the parser
		final ParksListParser parser = new ParksListParser();
		ArrayList<LandRides> entries = null;

		try {
			// An IOException from the download or the parse still propagates to doInBackground
			// after the finally block closes the stream.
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

	private InputStream downloadUrl(final String urlString) throws IOException {
		final URL url = new URL(urlString);
		final HttpURLConnection conn = (HttpURLConnection) url
				.openConnection();
		// Timeout for reading InputStream set to 10000ms.
		conn.setReadTimeout(10000);
		// Timeout for connection.connect() set to 15000ms.
		conn.setConnectTimeout(15000);
		// For this use case, set HTTP method to GET.
		conn.setRequestMethod("GET");
		// Already true by default but setting just in case; needs to be true
		// since this
		// request
		// is carrying an input (response) body.
		conn.setDoInput(true);
		// Open communications link (network traffic occurs here).
		conn.connect();
		// Retrieve the response body as an InputStream.
		return conn.getInputStream();
	}
}
