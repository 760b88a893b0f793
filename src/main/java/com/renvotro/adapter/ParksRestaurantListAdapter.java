/*
 * Adapts a list of restaurants to rows. It passes each restaurant's name, wait time and distance
 * to LandsListAdapter.getRowView, so a wait of "-1" shows as Closed and an unknown distance shows
 * as blank.
 */
package com.renvotro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renvotro.model.Restaurant;

import java.util.ArrayList;

/**
 * One row per restaurant, laid out like the ride rows of LandsListAdapter. A null list shows no
 * rows.
 */
public class ParksRestaurantListAdapter extends BaseAdapter {

	private ArrayList<Restaurant> restaurants;
	private LayoutInflater inflater;

	public ParksRestaurantListAdapter(ArrayList<Restaurant> restaurants, LayoutInflater inflater,
			Context context) {
		this.restaurants = restaurants;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		// A null list counts as empty; with a count of 0 the list view never calls getItem or
		// getView on it.
		return restaurants == null ? 0 : restaurants.size();
	}

	@Override
	public Object getItem(int position) {
		return restaurants.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Restaurant restaurant = restaurants.get(position);
		return LandsListAdapter.getRowView(inflater, convertView, parent, restaurant.getRestName(),
				restaurant.getRestWaitTime(), restaurant.getDistanceFromCurrentLocation());
	}
}
