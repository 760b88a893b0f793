/*
 * Shows one park as a row of icon tabs, each tab hosting another activity that is launched with
 * the park's id. onCreate reads park_id and park_name from the launching intent and sets the
 * title. It then calls createTabs to build the tab specs into fields, and after that addTabs to
 * put them on the host; addTabs only reads what createTabs stored, so that order matters. The
 * ticket, map and favorites tabs exist only when DataController reports a 4-dollar or 5-dollar
 * build, and other builds get the food and rides tabs alone.
 */
package com.renvotro;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.renvotro.ui.TitleBar;

@SuppressWarnings("deprecation")
public class ParkDetailsTab extends TabActivity {

	/**
	 * These tags identify each tab within the TabHost; the rides tag alone is private.
	 */
	public static final String TAG_FOOD = "tag_food";
	private static final String TAG_RIDES = "tag_rides";
	public static final String TAG_TICKETS = "tag_tickets";
	public static final String TAG_MAPS = "tag_maps";
	public static final String TAG_FAVS = "tag_favs";

	private TabHost host;
	private String parkId;
	private TabHost.TabSpec tabRides;
	private TabHost.TabSpec tabFood;
	private TabHost.TabSpec tabTickets;
	private TabHost.TabSpec tabMap;
	private TabHost.TabSpec tabFavs;

	private TitleBar titleBar;

	private int _voipRestriction;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.details_list);
		titleBar = (TitleBar) findViewById(R.id.title_bar);

		final Intent intent = getIntent();
		if (intent != null) {
			parkId = intent.getStringExtra("park_id");
			// A missing or empty park id skips tab setup entirely, leaving the bare layout with no
			// title set.
			if (parkId != null && !parkId.equalsIgnoreCase("")) {
				final String parkName = intent.getStringExtra("park_name");
				titleBar.setTitle(parkName);

				// Create tabs and add them to the tab screen
				host = getTabHost();
				createTabs(parkId);
				addTabs();
			}

		}

	}

	private void createTabs(String parkId) {

		host.getTabWidget().setDividerDrawable(R.drawable.tab_separator);

		LayoutInflater inflater = getLayoutInflater();
		// Initialize a TabSpec for each tab and add it to the TabHost

		View tabRidesView = inflater.inflate(
				R.layout.tab_item_layout, getTabWidget(), false);
		ImageView rideIcon = (ImageView) tabRidesView
				.findViewById(R.id.tabImage);
		rideIcon.setImageResource(R.drawable.tab_rides);

		View tabFoodView = inflater.inflate(
				R.layout.tab_item_layout, getTabWidget(), false);
		ImageView foodIcon = (ImageView) tabFoodView
				.findViewById(R.id.tabImage);
		foodIcon.setImageResource(R.drawable.tab_food);

		tabRides = host.newTabSpec(TAG_RIDES);
		tabFood = host.newTabSpec(TAG_FOOD);

		// The rides tab hosts ParksList, which reads this same park_id extra and parses it as an
		// integer.
		final Intent ridesIntent = new Intent(this, ParksList.class);
		ridesIntent.putExtra("park_id", parkId);
		tabRides.setIndicator(tabRidesView).setContent(ridesIntent);

		final Intent foodIntent = new Intent(this, RestaurantsList.class);
		foodIntent.putExtra("park_id", parkId);
		tabFood.setIndicator(tabFoodView).setContent(foodIntent);

		// This flag check must match the one in addTabs, because the three specs built here stay
		// null in other builds.
		if (DataController.getInstance().isIs4DollarApp()
				|| DataController.getInstance().isIs5DollarApp()) {
			View tabTicketsView = inflater.inflate(
					R.layout.tab_item_layout, getTabWidget(), false);
			ImageView ticketIcon = (ImageView) tabTicketsView
					.findViewById(R.id.tabImage);
			ticketIcon.setImageResource(R.drawable.tab_tickets);

			View tabMapsView = inflater.inflate(
					R.layout.tab_item_layout, getTabWidget(), false);
			ImageView mapIcon = (ImageView) tabMapsView
					.findViewById(R.id.tabImage);
			mapIcon.setImageResource(R.drawable.tab_map);

			tabTickets = host.newTabSpec(TAG_TICKETS);
			tabMap = host.newTabSpec(TAG_MAPS);

			Intent intent = new Intent(this, ParkMapActivity.class);
			intent.putExtra("park_id", parkId);
			tabMap.setIndicator(tabMapsView).setContent(intent);

			// The tickets tab reuses the intent variable for a web view activity given a fixed
			// address under url_to_load, with no park id.
			intent = new Intent(this, GenericWebViewActivity.class);
			intent.putExtra("url_to_load", "http://www.officialticketcenter.com");
			tabTickets.setIndicator(tabTicketsView).setContent(intent);

			View tabFavsView = inflater.inflate(
					R.layout.tab_item_layout, getTabWidget(), false);
			ImageView favIcon = (ImageView) tabFavsView
					.findViewById(R.id.tabImage);
			favIcon.setImageResource(R.drawable.tab_fav);

			intent = new Intent(this, FavoritesList.class);
			intent.putExtra("park_id", parkId);

			tabFavs = host.newTabSpec(TAG_FAVS);
			tabFavs.setIndicator(tabFavsView).setContent(intent);

		}
	}

	private void addTabs() {
		// Tabs are added food first and rides second, unlike the order the specs are built, so
		// food is the tab shown first.
		this.host.addTab(tabFood);
		this.host.addTab(tabRides);
		if (DataController.getInstance().isIs4DollarApp()
				|| DataController.getInstance().isIs5DollarApp()) {
			this.host.addTab(tabTickets);
			this.host.addTab(tabMap);
			this.host.addTab(tabFavs);
		}
	}
}
