/*
 * Shows one restaurant's details. On each start, a background task downloads and parses the
 * restaurant record, and onPostExecute fills the reused ride-details layout. It then starts a
 * second task that fetches and scales the restaurant's image. The loaded restaurant is kept in
 * mRestaurant, which the submit-wait-time button and the Facebook share both read. The submit
 * button opens the wait-time form only when the restaurant is within 550 yards of the user and is
 * not closed. Sharing goes through the inherited Facebook session flow and posts at most once per
 * screen instance.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvotro.fb.FBActivity;
import com.renvotro.fb.util.FBUtil;
import com.renvotro.model.Restaurant;
import com.renvotro.model.User;
import com.renvotro.parser.RestaurantDetailsParser;
import com.facebook.Session;
import com.facebook.SessionState;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class RestaurantDetails extends FBActivity {

	/**
	 * Parsed from the park_id string extra in onStart; -1 means there is nothing to load.
	 */
	private int mRestaurantId;
	/**
	 * Base request URL; loadPage appends mRestaurantId as the final query value.
	 */
	private String restaurantDetailsUrl = "http://admin.feedhost.example/xml.php?method=getrestdetail&restid=";
	private ProgressDialog fetchRestaurantsDetailsDialog;
	private ImageView rideIcon;
	private Context mContext;
	private ImageView submitButton;
	private LinearLayout favsLayout;
	private TextView rideFavorite;
	/**
	 * Null until a details download succeeds; set in onPostExecute and read by the submit and
	 * share handlers.
	 */
	private Restaurant mRestaurant;
	/**
	 * Set once a Facebook session opens and a share starts; nothing in this class clears it, so
	 * later session callbacks do not share again.
	 */
	private boolean isFbShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ride_details);
		favsLayout = (LinearLayout) findViewById(R.id.favsLayout);
		rideFavorite = (TextView) findViewById(R.id.rideFavorite);
		// The ride details layout is reused, so the ride-only rows (favorites, fast pass, age,
		// length) are removed with GONE.
		favsLayout.setVisibility(View.GONE);
		rideFavorite.setVisibility(View.GONE);
		mContext = this;
		findViewById(R.id.rideFastPass).setVisibility(View.GONE);
		findViewById(R.id.rideAge).setVisibility(View.GONE);
		findViewById(R.id.rideLength).setVisibility(View.GONE);
		submitButton = (ImageView) findViewById(R.id.submitWaitTime);
		// The wait-time controls and image stay INVISIBLE, keeping their space, until
		// onPostExecute or ThumbnailTask shows them for loaded data.
		submitButton.setVisibility(View.INVISIBLE);

		findViewById(R.id.rideWaitTimeText).setVisibility(View.INVISIBLE);
		findViewById(R.id.rideImage).setVisibility(View.INVISIBLE);
		findViewById(R.id.rideAgeText).setVisibility(View.INVISIBLE);
		findViewById(R.id.rideLengthText).setVisibility(View.INVISIBLE);

		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Taps before the details arrive do nothing.
				if (mRestaurant != null) {
					// The distance is a yard count stored as a string, computed from the user's
					// location when the details load. It is null when there was no location fix
					// then, which gives the "near the park" alert.
					if (mRestaurant.getDistanceFromCurrentLocation() != null
							&& Double.valueOf(mRestaurant.getDistanceFromCurrentLocation()) <= 550.0) {
						// A closed restaurant (-1) is ignored without a message; onPostExecute
						// also hides this button in that case.
						if (Integer.parseInt(mRestaurant.getRestWaitTime()) != -1) {
							Intent parkIntent = new Intent(mContext, SubmitWaitTimeActivity.class);
							parkIntent.putExtra("park_id", mRestaurant.getRestId());
							parkIntent.putExtra("park_name", mRestaurant.getRestName());
							// A restaurant, so SubmitWaitTimeActivity posts setwaitrest, as the
							// list's free path does.
							parkIntent.putExtra("is_ride", false);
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
		findViewById(R.id.facebook).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only starts Facebook login; the share itself happens in onSessionStateChange
				// once the session is open.
				FBUtil.onClickLogin(RestaurantDetails.this);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning to this screen downloads the details again.
		Intent intent = getIntent();
		if (intent != null) {
			mRestaurantId = Integer.parseInt(intent.getStringExtra("park_id"));
			if (mRestaurantId != -1) {
				loadPage();
			}
		}
	}

	private void loadPage() {
		// execute uses AsyncTask's default executor; the URL is the base plus the numeric id.
		new DownloadXmlTask()
				.execute(new String[] { restaurantDetailsUrl + mRestaurantId });
	}

	private class DownloadXmlTask extends AsyncTask<String, Void, Restaurant> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A load started by an earlier onStart may still be showing its spinner
			if (fetchRestaurantsDetailsDialog != null)
				fetchRestaurantsDetailsDialog.dismiss();
			fetchRestaurantsDetailsDialog = new ProgressDialog(mContext);
			fetchRestaurantsDetailsDialog.setIndeterminate(true);
			// The user cannot dismiss the spinner, so the screen stays blocked until a fetch
			// returns or times out.
			fetchRestaurantsDetailsDialog.setCancelable(false);
			fetchRestaurantsDetailsDialog.show();
		}

		@Override
		protected Restaurant doInBackground(String... urls) {

			try {
				// On network failure the result is null and onPostExecute leaves the detail views
				// hidden and shows the error.
				return loadXmlFromNetwork(urls[0]);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Restaurant restaurant) {
			if (fetchRestaurantsDetailsDialog != null) {
				fetchRestaurantsDetailsDialog.dismiss();
			}
			TextView view = (TextView) findViewById(R.id.app_title);
			if (restaurant != null) {
				mRestaurant = restaurant;
				// The distance is computed once here from the location held in User, so it stays
				// fixed until the next load.
				mRestaurant.setDistanceFromCurrentLocation(RideDetails.yardsFromUser(restaurant.getRestLatitude(), restaurant.getRestLongitude(),
						User.getInstance().getmLocation()));
				rideIcon = (ImageView) findViewById(R.id.rideImage);

				// The image loads separately so the text shows without waiting for it; its result
				// appears only because rideIcon is assigned just above.
				ThumbnailTask task = new ThumbnailTask(restaurant);
				task.execute();

				TextView rideName = (TextView) findViewById(R.id.rideName);
				TextView rideDescription = (TextView) findViewById(R.id.rideDescritption);
				TextView rideWaitTime = (TextView) findViewById(R.id.rideWaitTime);
				rideName.setText(restaurant.getRestName());
				rideDescription.setText(restaurant.getRestDescription());
				rideWaitTime.setText(restaurant.getRestWaitTime());
				// Colour bands: up to 20 is green, 21 to 60 yellow, above 60 red. For example "45"
				// gets yellow. A closed -1 also falls in the green band but is hidden just below.
				if (Integer.parseInt(restaurant.getRestWaitTime()) <= 20) {
					rideWaitTime.setBackgroundResource(R.drawable.green);
				} else if (Integer.parseInt(restaurant.getRestWaitTime()) > 20
						&& Integer.parseInt(restaurant.getRestWaitTime()) <= 60) {
					rideWaitTime.setBackgroundResource(R.drawable.yellow1);
				} else if (Integer.parseInt(restaurant.getRestWaitTime()) > 60) {
					rideWaitTime.setBackgroundResource(R.drawable.red);
				}
				// a wait time of -1 marks the restaurant as closed
				if (Integer.parseInt(restaurant.getRestWaitTime()) == -1) {

					rideWaitTime.setVisibility(View.INVISIBLE);
					findViewById(R.id.submitWaitTime).setVisibility(View.INVISIBLE);

					findViewById(R.id.rideWaitTimeText).setVisibility(View.GONE);
					findViewById(R.id.closedtext).setVisibility(View.VISIBLE);

				} else {
					rideWaitTime.setVisibility(View.VISIBLE);
					findViewById(R.id.submitWaitTime).setVisibility(
							View.VISIBLE);

					findViewById(R.id.rideWaitTimeText).setVisibility(
							View.VISIBLE);
					findViewById(R.id.closedtext).setVisibility(
							View.GONE);
				}

			} else {
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(mContext);
				errorDialog.setMessage("Error while fetching park information");
				errorDialog.setPositiveButton(android.R.string.ok, null);
				errorDialog.show();
			}
		}

	}

	/**
	 * Returns whatever the parser yields; the stream is closed in finally even when parsing
	 * throws, and a null result shows the error dialog.
	 */
	private Restaurant loadXmlFromNetwork(String urlString) throws IOException {
		InputStream stream = null;
		RestaurantDetailsParser parser = new RestaurantDetailsParser();
		Restaurant restaurant = null;

		try {
			stream = downloadUrl(urlString);
			restaurant = parser.parse(stream);
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
		return restaurant;
	}

	private InputStream downloadUrl(String urlString) throws IOException {

		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// An IOException follows 15 s without a connection or 10 s without data, and
		// doInBackground turns it into a null result.
		conn.setReadTimeout(10000 /* milliseconds */);
		conn.setConnectTimeout(15000 /* milliseconds */);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		conn.connect();
		return conn.getInputStream();
	}

	/**
	 * Downloads the restaurant's image and scales it to fit a 120 by 480 dp box, keeping its
	 * aspect ratio. The restaurant is passed to the constructor because execute is called with no
	 * parameters.
	 */
	public class ThumbnailTask extends AsyncTask<String, Void, Drawable> {
		private Restaurant restaurant;

		public ThumbnailTask(Restaurant restaurant) {
			this.restaurant = restaurant;
		}

		@Override
		protected Drawable doInBackground(String... params) {
			if (restaurant.getRestIcon() == null) {
				return null;
			}

			InputStream is;

			try {
				// Resources are needed to convert the dp sizes and to wrap the result; without
				// them no image is produced.
				if (mContext != null && getResources() != null) {

					// For example, at 320 dpi these become 240 and 960 pixels.
					int widthPixel = convertDpToPixel(120, mContext);
					int heightPixel = convertDpToPixel(480, mContext);

					is = (InputStream) new URL(restaurant.getRestIcon()).getContent();
					Drawable d = Drawable.createFromStream(is, "src name");
					is.close();
					// createFromStream returns null for data it cannot decode, and then the image
					// simply stays hidden.
					if (d == null) {
						return d;
					}
					// The bitmap is rescaled to fit the box, so images of any size end up within
					// 120 by 480 dp.
					Bitmap bitmapOrig = ((BitmapDrawable) d).getBitmap();
					bitmapOrig = createScaledBitmap(bitmapOrig, widthPixel, heightPixel);
					if (mContext != null && getResources() != null) {
						return new BitmapDrawable(getResources(), bitmapOrig);
					}
				}
			} catch (MalformedURLException e) {
				return null;
			} catch (IOException e) {
				return null;
			}
			return null;

		}

		protected void onPostExecute(Drawable result) {
			// rideIcon stays invisible when no image arrives, leaving the space reserved in the
			// layout empty.
			if (result != null && rideIcon != null) {
				rideIcon.setVisibility(View.VISIBLE);
				rideIcon.setImageDrawable(result);

			}

		}

	}

	 /**
	  * Multiplies dp by densityDpi / 160 and truncates the result; for example, 120 dp at 240 dpi
	  * is 180 px.
	  */
	 public static int convertDpToPixel(float dp, Context context) {
		 
	        Resources resources = context.getResources();
	        DisplayMetrics metrics = resources.getDisplayMetrics();
	 
	        int px =(int)( metrics.densityDpi /(float)DisplayMetrics.DENSITY_DEFAULT * dp );
 			return px;
	    }

     /**
      * Always uses the whole source image; the destination sizes are accepted but not used.
      */
     public static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
         return new Rect(0, 0, srcWidth, srcHeight);
    }
 
     /**
      * Fits the source inside the box, anchored at the top left, keeping its aspect ratio. For
      * example, 400x200 (aspect 2.0) into 240x960 (aspect 0.25) is relatively wider, so the result
      * is 240 by 120. A 100x400 source takes the else branch and gives 240 by 960.
      */
     public static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        float srcAspect = (float)srcWidth / (float)srcHeight;
         float dstAspect = (float)dstWidth / (float)dstHeight;
 
         if (srcAspect > dstAspect) {
             return new Rect(0, 0, dstWidth, (int)(dstWidth / srcAspect));
         } else {
            return new Rect(0, 0, (int)(dstHeight * srcAspect), dstHeight);
         }
     }

/**
 * The output bitmap is exactly the fitted size rather than the full box, so no padding is added;
 * bitmap filtering smooths the resize.
 */
public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight) {
         Rect srcRect = calculateSrcRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight);
         Rect dstRect = calculateDstRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight);

         Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(scaledBitmap);
         canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));

         return scaledBitmap;
     }
	 
	@Override
	public void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// Only the first callback with an open session shares. The flag is set before sharing so
		// repeated state changes do not post again.
		if ((session != null) && session.isOpened() && !isFbShare) {
	
			Toast.makeText(this, "Facebook sharing....", Toast.LENGTH_SHORT).show();
			isFbShare = true;
			FBUtil.shareLink(this, mRestaurant.getRestName(),
					mRestaurant.getRestDescription(), "http://www.shareapp.example");
	 }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only forwards to FBActivity.
		super.onActivityResult(requestCode, resultCode, data);
	 
	}

}
