/*
 * Adapts a list of rides to rows for a ListView. getView takes the name, wait time and distance of
 * the ride at the position and hands them to the static getRowView. ParksRestaurantListAdapter
 * calls the same method, so ride rows and restaurant rows share one layout and one set of
 * formatting rules.
 */
package com.renvotro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvotro.R;
import com.renvotro.model.Ride;

import java.util.ArrayList;

/**
 * One row per ride with its name, wait time and distance from the user. A null list shows no
 * rows.
 */
public class LandsListAdapter extends BaseAdapter {

	/**
	 * Kept as passed, not copied.
	 */
	private ArrayList<Ride> rides;
	private LayoutInflater inflater;

	public LandsListAdapter(ArrayList<Ride> rides, LayoutInflater inflater, Context context) {
		this.rides = rides;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		return rides == null ? 0 : rides.size();
	}

	@Override
	public Object getItem(int position) {
		return rides.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Ride ride = rides.get(position);
		return getRowView(inflater, convertView, parent, ride.getRideName(),
				ride.getRideWaitTime(), ride.getDistanceFromCurrentLocation());
	}

	/**
	 * Fills a wait_times_list_item row, also used for restaurants. A wait time of "-1" shows
	 * "Closed"; a null distance (no location known) shows nothing.
	 */
	static View getRowView(LayoutInflater inflater, View convertView, ViewGroup parent,
			String name, String waitTime, String distance) {
		// Reuses the recycled row when the list view offers one; otherwise a new row is inflated
		// without attaching it to parent, which the list view does itself.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.wait_times_list_item, parent, false);
		TextView nameView = (TextView) convertView.findViewById(R.id.parkName);
		TextView timeView = (TextView) convertView.findViewById(R.id.parkTime);
		TextView distanceView = (TextView) convertView.findViewById(R.id.parkDistance);
		nameView.setText(name);
		// Example: "-1" gives "Closed" and "15" gives "15 min".
		if ("-1".equals(waitTime))
			timeView.setText("Closed");
		else
			timeView.setText(waitTime + " min");
		if (distance != null)
			distanceView.setText(distance + " yards");
		else
			distanceView.setText("");
		return convertView;
	}
}
