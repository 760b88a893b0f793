package com.renvotro.fb.model;

import android.graphics.Bitmap;

/**
 * A picture to download: its URL and, once downloaded, its bitmap.
 */
public class Avatar {
	private String url;
	private Bitmap bitmap;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
