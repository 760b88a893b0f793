/*
 * Shows the rides of one park that the user has marked as favorites. onStart reads the park id
 * from the intent and starts DownloadXmlTaskForRides. That task's background step takes the park's
 * LandRides from the DataController cache, or downloads and parses them, caches them and stamps
 * each ride with its distance from the user. Its onPostExecute then rereads the cache and the
 * favorites table and binds only the rides whose ids match a favorite. In the paid app a tap opens
 * ride details; in the free app it opens the wait-time form only when the ride is close enough.
 * Both tasks share mParkId, mContext and one progress dialog field.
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
import com.renvotro.db.Favorites;
import com.renvotro.db.FavoritesDataSource;
import com.renvotro.model.LandRestaurants;
import com.renvotro.model.LandRides;
import com.renvotro.model.Restaurant;
import com.renvotro.model.Ride;
import com.renvotro.model.Rides;
import com.renvotro.model.User;
import com.renvotro.parser.ParksListParser;
import com.renvotro.parser.RestaurantsListParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FavoritesList extends Activity 
{
	private ListView parksList;
	/**
	 * onStart appends the park id to each base, so park 12 gives a query ending in parkid=12.
	 */
	private static final String PARK_DETAILS_BASE_URL = "http://admin.parkwaits.example/xml.php?method=getrest&parkid=";
	private static final String PARK_RIDES_BASE_URL = "http://admin.parkwaits.example/xml.php?method=getride&parkid=";
	/**
	 * These hold only the bases until onStart appends the park id; an id of -1 leaves them as they
	 * are and nothing is loaded.
	 */
	private String mParkDetailsUrl = PARK_DETAILS_BASE_URL;
	private String mParkRidesUrl = PARK_RIDES_BASE_URL;
	private Context mContext;
	private LandsListAdapter adapter;
	/**
	 * Both download tasks assign this field in onPreExecute. The restaurant task dismisses its
	 * dialog before it starts the rides task, so the two never need the field at once.
	 */
	private ProgressDialog fetchRestListDialog;
	private int mParkId;
	private List<Favorites> favs;
	FavoritesDataSource  dataSource ;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lands) ;
		
		dataSource = FavoritesDataSource.getInstance(this);
		dataSource.open();
		// The list shown does not come from this query: the rides task's onPostExecute runs a new
		// favorites query on every load.
		favs = dataSource.getAllFavorites() ;
	
		parksList = (ListView)findViewById(R.id.lands_list) ;
		parksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				// The paid app goes straight to ride details, while the free app only allows
				// submitting a wait time from nearby.
				if(!DataController.getInstance().isFreeApp())
				{
					// The cast holds because the only adapter built here, in the rides task, is
					// filled with Ride objects.
					Ride ride = (Ride)parksList.getAdapter().getItem(position) ;
					Intent parkIntent = new Intent(mContext, RideDetails.class) ;
					parkIntent.putExtra("park_id", ride.getRideId());
					startActivity(parkIntent);
				}
				else
				{
					Ride ride = (Ride)parksList.getAdapter().getItem(position) ;
					// The distance string from RideDetails.yardsFromUser is parsed and compared
					// with 550. For example, "320" passes, while "600" or a null distance shows
					// the alert below.
					if(ride.getDistanceFromCurrentLocation() != null && Double.valueOf(ride.getDistanceFromCurrentLocation()) <= 550)
					{
						// A wait time of -1 does nothing, not even the alert. The string must be
						// an integer, or parseInt throws.
						if(Integer.parseInt(ride.getRideWaitTime()) != -1)
						{
							Intent parkIntent = new Intent(mContext, SubmitWaitTimeActivity.class) ;
							parkIntent.putExtra("park_id", ride.getRideId());
							parkIntent.putExtra("park_name", ride.getRideName());
							parkIntent.putExtra("is_ride", true);
							startActivity(parkIntent);
						}
					}
					else
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage("You can only submit time if you are near the park");
						builder.setPositiveButton(android.R.string.ok,null);
						builder.create().show();
					}
				}
			}
		});
		// This is assigned after the listener is set up. That is enough, because the listener and
		// the tasks read it only after onCreate has returned.
		mContext = this;
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		Intent intent = getIntent() ;
		if(intent != null)
		{
			// onStart runs on every return to the foreground, so the load repeats, and the
			// DataController cache keeps the repeats from downloading again. The park_id extra
			// must be a decimal string; a missing or non-numeric value makes parseInt throw
			// NumberFormatException.
			mParkId = Integer.parseInt(intent.getStringExtra("park_id"));
			if(mParkId != -1)
			{
				mParkDetailsUrl = PARK_DETAILS_BASE_URL + mParkId ;
				mParkRidesUrl = PARK_RIDES_BASE_URL + mParkId ;
				loadPageForRides();
			}
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	
	private void loadPage() 
	{
		new DownloadXmlTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,mParkDetailsUrl);
	}
	
	private void loadPageForRides() 
	{
		// The thread-pool executor lets this task run alongside other AsyncTasks instead of
		// queuing behind them on the default serial executor.
		new DownloadXmlTaskForRides().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,mParkRidesUrl);
	}
	
	/**
	 * Hands the downloaded stream to the parser and closes it in finally, even when parsing
	 * throws. An IOException from download or close reaches doInBackground, which turns it into a
	 * null result.
	 */
	private ArrayList<LandRestaurants> loadXmlFromNetworkForRests(String urlString) throws IOException  
	{
		ArrayList<LandRestaurants> entries = null;
		InputStream stream = null;
		RestaurantsListParser parser = new RestaurantsListParser();

		try 
		{
			stream = downloadUrl(urlString);
			entries = parser.parse(stream);
			
		} 
		finally 
		{
			if (stream != null) 
			{
				stream.close();
			}
		}
		return entries ;
	}
	
	/**
	 * Issues a GET that allows 15 s to connect and 10 s per read; the caller owns the returned
	 * stream and must close it.
	 */
	private InputStream downloadUrl(String urlString) throws IOException
	{
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Starts the query
		conn.setReadTimeout(10000);
		conn.setConnectTimeout(15000);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		conn.connect(); 
		return conn.getInputStream();
	}
	
	/**
	 * Same flow as the restaurant loader, but ParksListParser yields one LandRides entry per land.
	 */
	private ArrayList<LandRides> loadXmlFromNetworkForRides(String urlString) throws IOException  
	{
		ArrayList<LandRides> entries = null;
		InputStream stream = null;
		ParksListParser parser = new ParksListParser();

		try 
		{
			stream = downloadUrl(urlString);
			entries = parser.parse(stream);
			
		} 
		finally 
		{
			if (stream != null) 
			{
				stream.close();
			}
		}
		return entries ;
	}
	
	private class DownloadXmlTask extends AsyncTask<String, Void, ArrayList<LandRestaurants>> 
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute() ;
			fetchRestListDialog = new ProgressDialog(mContext) ;
			fetchRestListDialog.setMessage("Downloading restaurants list");
			fetchRestListDialog.show() ;
		}
		
		@Override
		protected ArrayList<LandRestaurants> doInBackground(String... urls) 
		{
			try 
				{
					// A park already in the cache is returned as cached. Distances are computed
					// only on the download path, so a cached list keeps the distances from its
					// first download even if the user has moved.
					ArrayList<LandRestaurants> landsList = DataController.getInstance().getLandRestsForLand(String.valueOf(mParkId)) ;
					Location userCurrentLocation = null;
					
					if(!DataController.getInstance().isRestPresentInMap(String.valueOf(mParkId)))
					{
						landsList = loadXmlFromNetworkForRests(urls[0]);
						
						if(landsList != null && landsList.size() > 0 )
						{
							DataController.getInstance().addRestToMap(String.valueOf(mParkId), landsList);
							if (landsList != null) 
							{
								userCurrentLocation = User.getInstance().getmLocation() ;
								if(userCurrentLocation != null)
								{
									for(int i = 0; i < landsList.size(); i++)
									{
										LandRestaurants landRestaurants = landsList.get(i);
										ArrayList<Restaurant> restaurants = landRestaurants.getRestaurants();
										if(restaurants != null)
										{
											for(int j = 0; j < restaurants.size(); j++)
											{
												Restaurant restaurant = restaurants.get(j) ;
												String distance = RideDetails.yardsFromUser(restaurant.getRestLatitude(), restaurant.getRestLongitude(), userCurrentLocation);
												restaurant.setDistanceFromCurrentLocation(distance);
											}
										}
									}
								}
							}
							DataController.getInstance().setLandRestaurants(landsList);
						}
						else
						{
							landsList = null ;
						}
					}
					 
					return landsList;
											
				} 
				catch (IOException e) 
				{
					// A network failure yields null; onPostExecute then binds nothing but still
					// starts the rides load.
					e.printStackTrace() ;
				} 
				return null ;
		}
		
		@Override
		protected void onPostExecute(ArrayList<LandRestaurants> landsList) 
		{
			if(fetchRestListDialog != null)
			{
				fetchRestListDialog.dismiss() ;
			}
			
			// This chains into the rides load whether or not any restaurants were found.
			loadPageForRides();

            if(landsList != null && landsList.size() > 0 )
            {
            	
				parksList.setAdapter(adapter) ;
            }
		}
	}
	
	private class DownloadXmlTaskForRides extends AsyncTask<String, Void, ArrayList<LandRides>> 
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute() ;
			fetchRestListDialog = new ProgressDialog(mContext) ;
			fetchRestListDialog.setMessage("Downloading rides list");
			fetchRestListDialog.show() ;
		}
		
		@Override
		protected ArrayList<LandRides> doInBackground(String... urls) 
		{
			try 
				{
					ArrayList<LandRides> landsList = DataController.getInstance().getLandRidesForLand(String.valueOf(mParkId)) ;
					Location userCurrentLocation = null;
					
					if(!DataController.getInstance().isRidePresentInMap(String.valueOf(mParkId)))
					{
						landsList = loadXmlFromNetworkForRides(urls[0]);
						
						// A null or empty download is not cached and gives null. onPostExecute can
						// then still show rides cached for this park.
						if(landsList != null && landsList.size() > 0 )
						{
							DataController.getInstance().addRideToMap(String.valueOf(mParkId), landsList);
							if (landsList != null) 
							{
								// With no known user location, the rides keep whatever distance
								// the parser left. If that is null, the free-app click handler
								// shows the near-the-park alert.
								userCurrentLocation = User.getInstance().getmLocation() ;
								if(userCurrentLocation != null)
								{
									for(int i = 0; i < landsList.size(); i++)
									{
										LandRides landRides = landsList.get(i);
										ArrayList<Ride> ridesList = landRides.getRides();
										if(ridesList != null)
										{
											for(int j = 0; j < ridesList.size(); j++)
											{
												Ride ride = ridesList.get(j) ;
												String distance = RideDetails.yardsFromUser(ride.getRideLatitude(), ride.getRideLongitude(), userCurrentLocation);
												ride.setDistanceFromCurrentLocation(distance);
											}
										}
									}
								}
								
							}
							DataController.getInstance().setLandRides(landsList);
						}
						else
						{
							landsList = null ;
						}
					}
					 
					return landsList;
											
				} 
				catch (IOException e) 
				{
					e.printStackTrace() ;
				} 
				// This is reached only after an IOException, which has already been printed.
				return null ;
		}
		
		@Override
		protected void onPostExecute(ArrayList<LandRides> landsList) 
		{
			if(fetchRestListDialog != null)
			{
				fetchRestListDialog.dismiss() ;
			}
			ArrayList<Ride> favs = null;
			DataController.getInstance().getAllRides();
			
			// Favorites are read again on every load, so a change made in another screen shows
			// once onStart reloads this one.
			List<Favorites>  favsList = FavoritesDataSource.getInstance(mContext).getAllFavorites();
			
			// The rides come from the cache by park id rather than from the task result. If
			// nothing is cached, rides is null and the list keeps its current adapter.
			ArrayList<LandRides> rides = DataController.getInstance().getLandRidesForLand(String.valueOf(mParkId)) ;
			
			if(rides != null)
			{
				favs = new ArrayList<Ride>();
				for(int i = 0; i < rides.size(); i++)
				{
					LandRides landRides = rides.get(i);
					Rides temprides = landRides.getRides();
					for(int k = 0;  k < temprides.size(); k++)
					{
						Ride tempRide = temprides.get(k);
						// A favorite holds a ride id and is compared ignoring case. A
						// ride is added once per matching favorite, so duplicate favorites give
						// duplicate rows.
						for(int j = 0; j < favsList.size() ; j++)
						{
						   Favorites fav  = favsList.get(j);
						   if(tempRide.getRideId().equalsIgnoreCase(fav.getRideId()))
						   {
							   favs.add(tempRide);
						   }
						}
					}
				}		
				// For example, with rides A, B and C cached and favorites for B and C, the adapter
				// gets [B, C] in cache order.
				adapter = new LandsListAdapter(favs, getLayoutInflater(),mContext) ;
				parksList.setAdapter(adapter) ;
			}
				
		}
	}
}
