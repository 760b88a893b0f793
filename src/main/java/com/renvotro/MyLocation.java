/*
 * Asks the location service for one fix and reports it through a callback. getLocation registers
 * one listener with every enabled provider and posts a fallback Runnable. Whichever path calls
 * answer first wins: answer then cancels the other path and unregisters the listener. Every
 * callback runs on the main looper, so the answered flag needs no locking. Use a new instance for
 * each request, since answered is never reset.
 */
package com.renvotro;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Gets one location fix from the enabled providers (GPS and network). The result is always handed
 * to LocationResult.gotLocation exactly once, on the main thread: the first fix that arrives, or,
 * when none arrives within TIMEOUT or no provider is enabled, the newest last known fix, which may
 * be null.
 */
public class MyLocation {

	// How long to wait for a fix before falling back to the last known one
	private static final long TIMEOUT = 20000;

	/**
	 * Set in getLocation; answer and the fallback both use it, so getLocation must run before
	 * either.
	 */
	private LocationManager lm;
	private LocationResult locationResult;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set by the first answer, so a later fix from the second provider, or the fallback firing
	 * late, is dropped.
	 */
	private boolean answered = false;

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	public void getLocation(Context context, LocationResult result) {
		locationResult = result;
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// Both providers feed the same listener, so the first fix from either one ends the wait.
		if (gpsEnabled)
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
		if (networkEnabled)
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
		// With no provider enabled the fallback runs at once. It is still posted, so the answer
		// comes after the caller has returned and shown its progress dialog.
		handler.postDelayed(getLastLocation, (gpsEnabled || networkEnabled) ? TIMEOUT : 0);
	}

	/**
	 * Reached from the listener and from the posted Runnable, both on the main looper, so the
	 * check and the set of answered cannot interleave.
	 */
	private void answer(Location location) {
		if (answered)
			return;
		answered = true;
		// Cancels the pending fallback so it does no lookup of last known fixes after a live fix
		// has been reported.
		handler.removeCallbacks(getLastLocation);
		// One listener object serves both providers, so this one call unregisters it from both.
		lm.removeUpdates(locationListener);
		locationResult.gotLocation(location);
	}

	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			answer(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	// Hands on the newer of the providers' last known fixes, or null when there is none
	private Runnable getLastLocation = new Runnable() {
		@Override
		public void run() {
			Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Location network = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// Example: a GPS fix at time 1000 and a network fix at time 2000 gives the network
			// fix; equal times also give the network fix because the test is strict.
			if (gps != null && network != null)
				answer(gps.getTime() > network.getTime() ? gps : network);
			else
				answer(gps != null ? gps : network);
		}
	};
}
