/*
 * Lists the independent restaurants of one park. onStart builds the request URL from the park_id
 * extra and starts DownloadXmlTask. The task returns the DataController cache entry for the park,
 * or downloads and parses the list, caches it and stamps each restaurant with its distance from
 * the user. onPostExecute binds the result to a ParksRestaurantListAdapter or shows an error
 * dialog. A tap opens restaurant details in the paid app; in the free app it opens wait-time
 * submission only for restaurants within 550 that have a wait time other than -1.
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
import com.renvotro.model.Restaurant;
import com.renvotro.model.User;
import com.renvotro.parser.IndependentRestaurantParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class IndependentRestaurantsList extends Activity 
{
	private ListView parksList;
	/**
	 * onStart appends the park id to this base, so park 7 gives a query ending in parkid=7.
	 */
	private static final String PARK_DETAILS_BASE_URL = "http://admin.parkwaits.example/xml.php?method=getindrest&parkid=";
	private String mParkDetailsUrl = PARK_DETAILS_BASE_URL;
	private Context mContext;
	private ParksRestaurantListAdapter adapter;
	private ProgressDialog fetchRestListDialog;
	private int mParkId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lands) ;
		
		parksList = (ListView)findViewById(R.id.lands_list) ;
		parksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
				if(!DataController.getInstance().isFreeApp())
				{
					// The cast holds because the only adapter set here is built from Restaurant
					// objects.
					Restaurant restaurant = (Restaurant)parksList.getAdapter().getItem(position) ;
					Intent parkIntent = new Intent(mContext, RestaurantDetails.class) ;
					parkIntent.putExtra("park_id", restaurant.getRestId());
					startActivity(parkIntent);
				}
				else
				{
					Restaurant restaurant = (Restaurant)parksList.getAdapter().getItem(position) ;
					// The distance string is parsed and compared with 550. "410" passes, while
					// "700" or a null distance shows the alert. A wait time of -1 then does
					// nothing.
					if(restaurant.getDistanceFromCurrentLocation() != null && Double.valueOf(restaurant.getDistanceFromCurrentLocation()) <= 550)
					{
						if(Integer.parseInt(restaurant.getRestWaitTime()) != -1)
						{
							Intent parkIntent = new Intent(mContext, SubmitWaitTimeActivity.class) ;
							parkIntent.putExtra("is_ride", false);
							parkIntent.putExtra("park_id", restaurant.getRestId());
							parkIntent.putExtra("park_name", restaurant.getRestName());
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
		// This is assigned after the listener, which is enough because it is read only on a tap
		// and in the task callbacks.
		mContext = this;
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		Intent intent = getIntent() ;
		if(intent != null)
		{
			// The extra must be a decimal string, or parseInt throws NumberFormatException. The
			// load reruns each time the activity starts, and the cache stops repeat downloads.
			mParkId = Integer.parseInt(intent.getStringExtra("park_id"));
			if(mParkId != -1)
			{
				mParkDetailsUrl = PARK_DETAILS_BASE_URL + mParkId ;
				loadPage();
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
	
	/**
	 * The downloaded stream is closed in finally even when parsing throws. The parser yields a
	 * flat list of restaurants, not lists grouped by land.
	 */
	private ArrayList<Restaurant> loadXmlFromNetwork(String urlString) throws IOException  
	{
		ArrayList<Restaurant> entries = null;
		InputStream stream = null;
		IndependentRestaurantParser parser = new IndependentRestaurantParser();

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
	 * Issues a GET that allows 15 s to connect and 10 s per read; the caller must close the
	 * returned stream.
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
	
	private class DownloadXmlTask extends AsyncTask<String, Void, ArrayList<Restaurant>> 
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
		protected ArrayList<Restaurant> doInBackground(String... urls) 
		{
			try 
				{
					ArrayList<Restaurant> landsList = DataController.getInstance().getIndRestsForLand(String.valueOf(mParkId)) ;
					Location userCurrentLocation = null;
					
					if(!DataController.getInstance().isIndRestPresentInMap(String.valueOf(mParkId)))
					{
					
						landsList = loadXmlFromNetwork(urls[0]);
						
						// A failed parse or an empty download is not cached and yields null, so the
						// screen keeps its current list.
						if(landsList != null && landsList.size() > 0)
						{
							DataController.getInstance().addIndRestToMap(String.valueOf(mParkId), landsList);
							if (landsList != null) 
							{
								// With no known user location, the restaurants keep whatever
								// distance the parser left.
								userCurrentLocation = User.getInstance().getmLocation() ;
								if(userCurrentLocation != null)
								{
									// The outer loop repeats the whole inner pass once per
									// element, each time with the same result. For example, 3
									// restaurants give 9 distance calls.
									for(int i = 0; i < landsList.size(); i++)
									{
										ArrayList<Restaurant> indRestList = landsList;
										if(indRestList != null)
										{
											for(int j = 0; j < indRestList.size(); j++)
											{
												Restaurant indRest = indRestList.get(j) ;
												String distance = RideDetails.yardsFromUser(indRest.getRestLatitude(), indRest.getRestLongitude(), userCurrentLocation);
												indRest.setDistanceFromCurrentLocation(distance);
											}
										}
									}
								}
							}
							DataController.getInstance().setIndRestaurants(landsList);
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
		protected void onPostExecute(ArrayList<Restaurant> landsList) 
		{
			if(fetchRestListDialog != null)
			{
				fetchRestListDialog.dismiss() ;
			}

            // A null or empty result leaves the previous adapter in place and shows the error.
            if(landsList != null && landsList.size() > 0 )
            {
            	// A new adapter is built for each successful result, replacing the previous one.
            	adapter = new ParksRestaurantListAdapter(landsList, getLayoutInflater(),mContext) ;
				parksList.setAdapter(adapter) ;
            }
            else
            {
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(mContext);
				errorDialog.setMessage("Error while fetching park information");
				errorDialog.setPositiveButton(android.R.string.ok, null);
				errorDialog.show();
            }
		}
	}
}
