// Stand-in for the Google Maps add-on GeoPoint: the app only names the type.
package com.google.android.maps;

/**
 * No coordinates here, while the Maps class holds latitude and longitude in microdegrees.
 */
public class GeoPoint {
}
