/*
 * Holds the string keys for intent extras passed between screens: AmusementPark reads the free and
 * paid flags, the Chartboost ids and the MM app id under these keys, and puts the park id and name
 * on the intents it starts.
 */
package com.renvotro;

public class Constants {

	public static final String EXTRA_DATA_PARK_ID = "park_id";
	public static final String EXTRA_DATA_PARK_NAME = "park_name";
	public static final String EXTRA_DATA_IS_RIDE = "is_ride";
	public static final String EXTRA_DATA_REVMOB_APP_ID = "revmob_app_id";
	public static final String EXTRA_DATA_CHARTBOOST_APP_ID = "chartboost_app_id";
	public static final String EXTRA_DATA_CHARTBOOST_APP_NAME = "chartboost_app_name";
	public static final String EXTRA_DATA_IS_FREE_APP = "is_free_app";
	public static final String EXTRA_DATA_PAID_APP_4 = "paid_app_4";
	public static final String EXTRA_DATA_PAID_APP_5 = "paid_app_5";
	public static final String EXTRA_DATA_MM_APP_ID = "mm_app_id";
}
