/*
 * Shows the detail screen for one ride. onStart reads the ride id from the launching intent,
 * builds the detail request and starts DownloadXmlTask, which fetches and parses the XML off the
 * main thread and fills the views in onPostExecute. The parsed Ride is kept in mRide, where the
 * submit button and the Facebook share callback read it, and a separate ThumbnailTask downloads
 * and scales the ride image. Favourite state lives in FavoritesDataSource: onResume re-reads it to
 * set the star, and both the star and its label toggle it. Most views start hidden and are
 * revealed only once a ride has loaded.
 */
package com.renvotro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvotro.db.Favorites;
import com.renvotro.db.FavoritesDataSource;
import com.renvotro.fb.FBActivity;
import com.renvotro.fb.util.FBUtil;
import com.renvotro.model.Ride;
import com.renvotro.model.User;
import com.renvotro.parser.RideDetailsParser;
import com.facebook.Session;
import com.facebook.SessionState;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class RideDetails extends FBActivity {

	private static final String RIDE_DETAILS_BASE_URL = "http://admin.parkservice.example/xml.php?method=getridedetail&rideid=";
	/**
	 * Holds the base URL until onStart appends the ride id; loadPage always requests whatever this
	 * field holds at that moment.
	 */
	private String rideDetailsUrl = RIDE_DETAILS_BASE_URL;
	private ImageView rideIcon;
	/**
	 * Parsed from the "park_id" extra in onStart, which runs before onResume, so the favourites
	 * lookup there already sees the current id; -1 means no ride is requested.
	 */
	private int mRideId;
	private ProgressDialog fetchRideDetailsDialog;
	private Context mContext;
	private LinearLayout favsLayout;
	private ImageView favImageView;
	private TextView rideFavorite;
	private ImageView submitButton;
	/**
	 * Stays null until a download succeeds; the submit click and onSessionStateChange both read
	 * it.
	 */
	private Ride mRide;

	/**
	 * Rebuilt from scratch on every onResume, so it reflects the store at that moment and is not
	 * updated by later toggles.
	 */
	boolean isFav = false;
	/**
	 * Set once a share has been sent so that further session-state callbacks for the same open
	 * session do not post the link again.
	 */
	private boolean isFbShare = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ride_details);

		favsLayout = (LinearLayout) findViewById(R.id.favsLayout);
		favsLayout.setVisibility(View.GONE);

		favImageView = (ImageView) findViewById(R.id.favImageView);
		// A null result from toggleFavorite is shown as the off star and any other result as the
		// on star, so the icon follows the store's answer rather than being flipped locally.
		favImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				FavoritesDataSource datasource = FavoritesDataSource.getInstance(RideDetails.this.mContext);
				
				if (datasource.toggleFavorite(String.valueOf(mRideId)) == null) {
					favImageView.setImageResource(android.R.drawable.btn_star_big_off);
				} else {
					favImageView.setImageResource(android.R.drawable.btn_star_big_on);
				}
			}
		});

		rideFavorite = (TextView) findViewById(R.id.rideFavorite);
		// The text label runs exactly the same toggle as the star, so tapping either one has the
		// same effect.
		rideFavorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				FavoritesDataSource datasource = FavoritesDataSource.getInstance(RideDetails.this.mContext);
				
				if (datasource.toggleFavorite(String.valueOf(mRideId)) == null) {
					favImageView.setImageResource(android.R.drawable.btn_star_big_off);
				} else {
					favImageView.setImageResource(android.R.drawable.btn_star_big_on);
				}
			}
		});
		
		
		// Assigned after the listeners above are built; they read mContext only when clicked, by
		// which time this line has run.
		mContext = this;
		submitButton = (ImageView) findViewById(R.id.submitWaitTime);
		// The wait-time controls stay hidden until a ride loads; onPostExecute then reveals them
		// or the closed text depending on the wait time.
		submitButton.setVisibility(View.INVISIBLE);
		
		findViewById(R.id.rideWaitTimeText).setVisibility(View.INVISIBLE);
		 findViewById(R.id.rideImage).setVisibility(View.INVISIBLE); 
		findViewById(R.id.rideAgeText).setVisibility(View.INVISIBLE);
		findViewById(R.id.rideLengthText).setVisibility(View.INVISIBLE);
		findViewById(R.id.rideFastPass).setVisibility(View.INVISIBLE);
		
		
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps before a ride has loaded do nothing.
				if(mRide != null) {

					// Wait times may only be submitted from near the park
					if(mRide.getDistanceFromCurrentLocation() == null || !(Double.valueOf(mRide.getDistanceFromCurrentLocation()) <= 550)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			    		builder.setMessage("You can only submit time if you are near the park");
			    		builder.setPositiveButton(android.R.string.ok, null);
			    		builder.create().show();
			    		return;
					}

					// A closed ride (wait time -1) opens nothing here, matching onPostExecute,
					// which also hides the button for it.
					if(Integer.parseInt(mRide.getRideWaitTime()) != -1) {
						Intent parkIntent = new Intent(mContext, SubmitWaitTimeActivity.class);
						// The receiving activity reads these keys; is_ride true makes it post to
						// the rideid endpoint rather than the restid one.
						parkIntent.putExtra("park_id", mRide.getRideId());
						parkIntent.putExtra("park_name", mRide.getRideName());
						parkIntent.putExtra("is_ride",true);
						startActivity(parkIntent);
					}
				}
			}
		});

		findViewById(R.id.facebook).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only starts the login; the share itself happens in onSessionStateChange once the
				// session reports it is open.
				FBUtil.onClickLogin(RideDetails.this);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The store is opened before reading because onResume runs each time the screen returns to
		// the foreground.
		FavoritesDataSource.getInstance(this).open();
		List<Favorites> favs = FavoritesDataSource.getInstance(this).getAllFavorites();

		isFav = false;
		// Stored ids are strings, so the numeric id is converted and compared ignoring case.
		for (int i = 0; i < favs.size(); i++) {
			if(favs.get(i).getRideId().equalsIgnoreCase(String.valueOf(mRideId))) {
				isFav = true;
				break;
			}
		}

		if(isFav) {
			favImageView.setImageResource(android.R.drawable.btn_star_big_on);
		} else {
			favImageView.setImageResource(android.R.drawable.btn_star_big_off);
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = getIntent();
		if(intent != null) {
			// Runs on every onStart, so coming back to the screen downloads and redraws the
			// details again.
			mRideId = Integer.parseInt(intent.getStringExtra("park_id"));
			if(mRideId != -1) {
				// For example, ride id 42 gives the base URL followed by "42".
				rideDetailsUrl = RIDE_DETAILS_BASE_URL + mRideId;
				loadPage();
			}
		}		
	}


	private void loadPage() {
		new DownloadXmlTask().execute(rideDetailsUrl);
	}


	private class DownloadXmlTask extends AsyncTask<String, Void, Ride> {


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A load started by an earlier onStart may still be showing its spinner
			if (fetchRideDetailsDialog != null)
				fetchRideDetailsDialog.dismiss();
			// Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
			fetchRideDetailsDialog = new ProgressDialog(mContext);
			fetchRideDetailsDialog.setIndeterminate(true);
			fetchRideDetailsDialog.setCancelable(false);
			fetchRideDetailsDialog.show();
		}

		@Override
		protected Ride doInBackground(String... urls) {
			try {
				// An IOException while connecting or reading is printed and becomes a null result,
				// which onPostExecute reports with an error dialog.
				return loadXmlFromNetwork(urls[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Ride result) {
			if (fetchRideDetailsDialog != null) {
				fetchRideDetailsDialog.dismiss();
			}

			TextView tv = (TextView) findViewById(R.id.app_title);

			if(result != null) {
				mRide = result;
				// The distance is worked out now from the user's stored location and kept on the
				// ride for the 550-yard submit check; it stays null when no location is known.
				mRide.setDistanceFromCurrentLocation(yardsFromUser(result.getRideLatitude(), result.getRideLongitude(), User.getInstance().getmLocation()));

				rideIcon =  (ImageView) findViewById(R.id.rideImage);
				// The image loads in its own task so the text fields appear without waiting for
				// it.
				ThumbnailTask task = new ThumbnailTask(result);
				task.execute();

				TextView rideName = (TextView) findViewById(R.id.rideName);
				TextView rideAge = (TextView) findViewById(R.id.rideAge);
				TextView rideDescription = (TextView) findViewById(R.id.rideDescritption);
				TextView rideLength = (TextView) findViewById(R.id.rideLength);
				TextView rideWaitTime = (TextView) findViewById(R.id.rideWaitTime);
				
				TextView rideFastPass = (TextView) findViewById(R.id.rideFastPass);
				rideFastPass.setVisibility(View.VISIBLE);
				
				// A fast pass flag of "1" shows a tick and "0" shows a cross; any other value
				// leaves the image as the layout set it.
				if(result.getRideFastPass().equalsIgnoreCase(String.valueOf(1))) {
					ImageView rideFastPassImage = (ImageView) findViewById(R.id.rideFastPassImage);
					rideFastPassImage.setImageResource(R.drawable.tick);
				
				} else if(result.getRideFastPass().equalsIgnoreCase(String.valueOf(0))) {				
					ImageView rideFastPassImage = (ImageView) findViewById(R.id.rideFastPassImage);
					rideFastPassImage.setImageResource(R.drawable.cross);
				}
				
				findViewById(R.id.rideLengthText).setVisibility(View.VISIBLE);
				
				rideName.setText(result.getRideName());
				rideAge.setText(result.getRideAge());
				
				findViewById(R.id.rideAgeText).setVisibility(View.VISIBLE);
				
				rideDescription.setText(result.getRideDescription());
				rideLength.setText(result.getRideLength());
				
				// Bands are 20 minutes or less green, 21 to 60 yellow and over 60 red; -1 also
				// lands in the green branch before being hidden below.
				if(Integer.parseInt(result.getRideWaitTime()) <= 20) {
					rideWaitTime.setBackgroundResource(R.drawable.green);	
				} else if(Integer.parseInt(result.getRideWaitTime()) > 20 && Integer.parseInt(result.getRideWaitTime()) <= 60) {
					rideWaitTime.setBackgroundResource(R.drawable.yellow1);
				} else if(Integer.parseInt(result.getRideWaitTime()) > 60 ) {
					rideWaitTime.setBackgroundResource(R.drawable.red);
				} 

				// A wait time of -1 means the ride is closed
				if(Integer.parseInt(result.getRideWaitTime()) == -1) {
					rideWaitTime.setVisibility(View.INVISIBLE);
					findViewById(R.id.submitWaitTime).setVisibility(View.INVISIBLE);
					findViewById(R.id.rideWaitTimeText).setVisibility(View.GONE);
					findViewById(R.id.closedtext).setVisibility(View.VISIBLE);
				} else {
					rideWaitTime.setVisibility(View.VISIBLE);
					findViewById(R.id.submitWaitTime).setVisibility(View.VISIBLE);
					findViewById(R.id.rideWaitTimeText).setVisibility(View.VISIBLE);
					findViewById(R.id.closedtext).setVisibility(View.GONE);
				}
				rideWaitTime.setText(result.getRideWaitTime());
				
				// The favourites row appears only after a successful load, so the star cannot be
				// toggled for a ride that failed to load.
				favsLayout.setVisibility(View.VISIBLE);
			} else {
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(mContext);
				errorDialog.setMessage("Error while fetching park information");
				errorDialog.setPositiveButton(android.R.string.ok, null);
				errorDialog.show();
			}
		}
	}

	/**
	 * The stream is closed in finally even when parsing throws; whatever the parser returns,
	 * including null, is passed straight back.
	 */
	private Ride loadXmlFromNetwork(String urlString) throws IOException {
		InputStream stream = null;
		RideDetailsParser parser = new RideDetailsParser();
		Ride ride = null;
		try {
			stream = downloadUrl(urlString);
			ride = parser.parse(stream);
		} finally {
			if (stream != null) {
				stream.close();
			} 
		}
		return ride;
	}

	/**
	 * Fails with an IOException after 15 seconds waiting to connect or 10 seconds between reads,
	 * which doInBackground turns into a null result.
	 */
	private InputStream downloadUrl(String urlString) throws IOException {
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		conn.setReadTimeout(10000 /* milliseconds */);
		conn.setConnectTimeout(15000 /* milliseconds */);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		conn.connect();
		return conn.getInputStream();
	}


	/**
	 * Downloads the ride icon, scales it to fit 120 by 480 dp and shows it in rideIcon; a missing
	 * URL, an undecodable image or an I/O failure yields null and leaves the image hidden.
	 */
	public class ThumbnailTask extends AsyncTask<String, Void, Drawable> {

		private Ride ride;

		public ThumbnailTask(Ride ride) {
			this.ride = ride;
		}

		@Override
		protected Drawable doInBackground(String... params) {
			Drawable d;

			if(ride.getRideIcon() == null) {
				return null;
			}

			try {
				if( mContext != null && getResources() != null) {

					// At 320 dpi the factor is 2, so the box is 240 by 960 pixels.
					int widthPixel = convertDpToPixel(120, mContext);
					int heightPixel = convertDpToPixel(480, mContext);

					InputStream is = (InputStream) new URL(ride.getRideIcon()).getContent();
					d = Drawable.createFromStream(is, "src name");
					is.close();
					if(d == null)
						return null;
					// The decoded image is taken as a BitmapDrawable to get at its pixels for
					// rescaling.
					Bitmap bitmapOrig = ((BitmapDrawable)d).getBitmap();

					bitmapOrig = createScaledBitmap(bitmapOrig, widthPixel, heightPixel);

					if(mContext != null && getResources() != null)  {
						return  new BitmapDrawable(getResources(), bitmapOrig);
					} else {
						return null;
					}
				} else {
					return null;
				}
			} catch (MalformedURLException e) {
				return null;
			} catch (IOException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Drawable result) {
			// Only a non-null image reveals the view, so a failed download leaves it invisible as
			// onCreate set it.
			if(result != null && rideIcon != null)  {
				rideIcon.setVisibility(View.VISIBLE); 
				rideIcon.setImageDrawable(result);
			}
		}

	}

	/**
	 * Distance in whole yards from the user's location, for the 550-yard check: 500 m gives
	 * 546.8, returned as "547". Null when no location is known or a coordinate is missing or not
	 * numeric.
	 */
	public static String yardsFromUser(String latitude, String longitude, Location location) {
		if(location == null)
			return null;
		// distanceBetween writes the distance in metres into results[0].
		float[] results = new float[1];
		try {
			Location.distanceBetween(Double.parseDouble(latitude), Double.parseDouble(longitude), location.getLatitude(), location.getLongitude(), results);
		} catch (NumberFormatException | NullPointerException e) {
			return null;
		}
		return String.valueOf(Math.round(results[0] * 1.09361));
	}

	public static int convertDpToPixel(float dp, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// 160 dpi is the baseline where one dp equals one pixel; for example, 120 dp at 240 dpi
		// gives 180 pixels, and the cast drops any fraction.
		return (int) (dp * (metrics.densityDpi / 160f));
	}

	/**
	 * Calculates a source rectangle for bitmap scaling.
	 * <p>
	 * The whole source image is used.
	 * 
	 * @param srcWidth Width of source image.
	 * @param srcHeight Height of source image.
	 * @param dstWidth Width of destination area.
	 * @param dstHeight Height of destination area.
	 * @return Source rectangle covering the whole image.
	 */
	public static Rect calculateSrcRect(int srcWidth, int srcHeight, 
			int dstWidth, int dstHeight) {
		// The destination size is ignored because the whole source is always drawn.
		return new Rect(0, 0, srcWidth, srcHeight);
	}

	/**
	 * Calculates a destination rectangle for bitmap scaling.
	 * <p>
	 * The rectangle fits inside the destination area while keeping the 
	 * aspect ratio of the source image.
	 * 
	 * @param srcWidth Width of source image.
	 * @param srcHeight Height of source image.
	 * @param dstWidth Width of destination area.
	 * @param dstHeight Height of destination area.
	 * @return Destination rectangle.
	 */
	public static Rect calculateDstRect(int srcWidth, int srcHeight, 
			int dstWidth, int dstHeight) {
		// Source aspect ratio and target aspect ratio
		float srcAspect = (float)srcWidth / (float)srcHeight;
		float dstAspect = (float)dstWidth / (float)dstHeight;

		// Example: a 200 by 100 source (aspect 2.0) into 240 by 960 (aspect 0.25) is wider than
		// the box, so the width stays 240 and the height becomes 120.
		if (srcAspect > dstAspect) {
			return new Rect(0, 0, dstWidth, (int)(dstWidth / srcAspect));
		} else {
			// Taller or equal aspect fills the height instead, e.g. 100 by 800 (aspect 0.125) into
			// 240 by 960 gives 120 by 960.
			return new Rect(0, 0, (int)(dstHeight * srcAspect), dstHeight);
		}
	}

	/**
	 * Scales the image to fit the given size while keeping its aspect ratio.
	 * 
	 * @return Scaled version of source bitmap.
	 */
	public static Bitmap  createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight) {
		Rect srcRect = calculateSrcRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight);
		Rect dstRect = calculateDstRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight);
		// The output has exactly the fitted size, so there is no empty margin, and the filter flag
		// smooths the scaled drawing.
		Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaledBitmap);
		canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));

		return scaledBitmap;
	}

	@Override
	public void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// Reacts only to an open session with no share sent yet; mRide must be loaded by then
		// because it supplies the shared name and description.
		if(session != null && session.isOpened() && !isFbShare) {
			Toast.makeText(this, "Facebook sharing....", Toast.LENGTH_SHORT).show();
			isFbShare = true;
			FBUtil.shareLink(this, mRide.getRideName(), mRide.getRideDescription(), "http://www.ridesapp.example");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
