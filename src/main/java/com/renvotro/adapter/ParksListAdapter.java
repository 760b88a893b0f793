/*
 * Builds the park rows for one section of a SectionedAdapter. getView fills in the name and hours
 * and, the first time a park is shown, starts an IconTask on the thread pool. The task downloads
 * and decodes the icon off the main thread. onPostExecute stores it in icons on the main thread
 * and asks the parent SectionedAdapter to redraw, so the next getView finds the bitmap. icons is
 * only touched on the main thread, so it needs no locking.
 */
package com.renvotro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvotro.R;
import com.renvotro.model.Park;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per park of a studio with its icon, name and opening hours. Icons are downloaded in the
 * background once per park; the sectioned list holding this adapter is redrawn when one arrives.
 */
public class ParksListAdapter extends BaseAdapter {

	/**
	 * Notified instead of this adapter because the list view is given the sectioned adapter, not
	 * its sections.
	 */
	private SectionedAdapter parentAdapter;
	private ArrayList<Park> parks;
	private LayoutInflater inflater;

	/**
	 * A park is put here when its download starts, so it is fetched only once. The value stays
	 * null until the icon arrives, and for good if the download fails.
	 */
	private HashMap<Park, Bitmap> icons = new HashMap<Park, Bitmap>();

	public ParksListAdapter(SectionedAdapter parent, ArrayList<Park> parks,
			LayoutInflater inflater, Context context) {
		this.parentAdapter = parent;
		this.parks = parks;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		return parks.size();
	}

	@Override
	public Object getItem(int position) {
		return parks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.park_item, parent, false);
		Park park = parks.get(position);
		TextView parkName = (TextView) convertView.findViewById(R.id.parkName);
		TextView parkTime = (TextView) convertView.findViewById(R.id.parkTime);
		ImageView parkIcon = (ImageView) convertView.findViewById(R.id.parkIcon);
		parkName.setText(park.getParkName());
		parkTime.setText(park.getParkStartTime() + " - " + park.getParkCloseTime());
		// Uses containsKey rather than get, because a null value marks a download that is running
		// or has failed. Without the put first, every redraw before the icon arrives would start
		// another download.
		if (!icons.containsKey(park)) {
			icons.put(park, null);
			// The thread pool executor lets several icons download at once, instead of one after
			// another on the default serial executor.
			new IconTask(park).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		// A recycled row is cleared while its park's icon is missing.
		Bitmap icon = icons.get(park);
		if (icon != null)
			parkIcon.setImageBitmap(icon);
		else
			parkIcon.setImageDrawable(null);
		return convertView;
	}

	private class IconTask extends AsyncTask<Void, Void, Bitmap> {

		private Park park;

		public IconTask(Park park) {
			this.park = park;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			InputStream stream = null;
			try {
				// Example: a malformed icon URL throws MalformedURLException, which is an
				// IOException, so the park keeps a null icon.
				stream = new URL(park.getParkIcon()).openStream();
				// decodeStream gives null when the bytes are not an image, and that null is
				// handled like a failed download.
				return BitmapFactory.decodeStream(stream);
			} catch (IOException e) {
				return null;
			} finally {
				// stream stays null when openStream throws, so only a stream that was actually
				// opened is closed.
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
					}
				}
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A failed download leaves the null entry in place, so the icon is not fetched again
			// and no redraw is triggered.
			if (result != null) {
				icons.put(park, result);
				parentAdapter.notifyDataSetChanged();
			}
		}
	}
}
