/*
 * Owns the thumbnail cache that FileListAdapter fills and reads.
 */
package com.belnenex.emedia;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Keeps the list thumbnails by path; release() recycles them when the app closes.
 */
class ReleaseHelper {
	final HashMap<String, Bitmap> thumbnails = new HashMap<String, Bitmap>();

	void release() {
		for (Bitmap bitmap : thumbnails.values()) {
			// The recycled bitmaps are then cleared out, so none is handed out again.
			bitmap.recycle();
		}
		thumbnails.clear();
	}
}
