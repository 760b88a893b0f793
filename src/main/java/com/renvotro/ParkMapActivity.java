/*
 * Shows a park map in a zoomable GestureImageView, choosing one of six bundled map drawables by
 * the park_id extra. It decodes in two passes. The first reads only the image bounds to pick a
 * power-of-two sample size that keeps both sides under 1516 pixels, and the second decodes the
 * scaled bitmap with that size. The result is displayed and also stored as PNG bytes in the
 * activity's own intent.
 */
package com.renvotro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.polites.android.GestureImageView;

import java.io.ByteArrayOutputStream;

public class ParkMapActivity extends Activity {

	String parkId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_layout);

		Intent intent = getIntent();
		Bitmap bit = null;

		GestureImageView map = (GestureImageView) findViewById(R.id.map);

		BitmapFactory.Options o = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeResource only fills outWidth and outHeight without
		// allocating pixels, so the full-size map is never loaded.
		o.inJustDecodeBounds = true;

		if (intent != null) {
			parkId = intent.getStringExtra("park_id");
		}

		if (parkId.equalsIgnoreCase("5")) {
			BitmapFactory.decodeResource(this.getResources(),
					R.drawable.magic_kingdom_map, o);
		} else if (parkId.equalsIgnoreCase("6")) {
			BitmapFactory.decodeResource(this.getResources(),
					R.drawable.epcot_map, o);
		} else if (parkId.equalsIgnoreCase("7")) {
			BitmapFactory.decodeResource(this.getResources(),
					R.drawable.holly_map, o);
		} else if (parkId.equalsIgnoreCase("8")) {
			BitmapFactory.decodeResource(this.getResources(),
					R.drawable.animal_kingdom_map, o);
		} else if (parkId.equalsIgnoreCase("14")) {
			BitmapFactory.decodeResource(this.getResources(),
					R.drawable.universal_studio, o);
		} else if (parkId.equalsIgnoreCase("13")) {
			BitmapFactory.decodeResource(this.getResources(),
					R.drawable.ioa_map, o);
		}

		final int REQUIRED_SIZE = 1516;
		// Find the correct scale value. It should be the power of 2.
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		// Halves both sides until each is below 1516: a 4000 by 3000 map goes to 2000 by 1500
		// (scale 2), then to 1000 by 750 (scale 4). When no id matched, both sizes stay 0 and
		// scale stays 1.
		while (true) {
			if (width_tmp < REQUIRED_SIZE && height_tmp < REQUIRED_SIZE)
				break;
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// A fresh Options object drops inJustDecodeBounds, so this second pass returns real
		// pixels.
		o = new BitmapFactory.Options();
		o.inSampleSize = scale;

		if (parkId.equalsIgnoreCase("5")) {
			bit = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.magic_kingdom_map, o);
		} else if (parkId.equalsIgnoreCase("6")) {
			bit = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.epcot_map, o);
		} else if (parkId.equalsIgnoreCase("7")) {
			bit = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.holly_map, o);
		} else if (parkId.equalsIgnoreCase("8")) {
			bit = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.animal_kingdom_map, o);
		} else if (parkId.equalsIgnoreCase("14")) {
			bit = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.universal_studio, o);
		} else if (parkId.equalsIgnoreCase("13")) {
			bit = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.ioa_map, o);
		}
		

		// An unmatched park id leaves bit null, so nothing is shown and no bytes are stored.
		if (bit != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bit.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byteArray = stream.toByteArray();

			getIntent().putExtra("byte_picture", byteArray);

			map.setImageBitmap(bit);
		}
	}

}
