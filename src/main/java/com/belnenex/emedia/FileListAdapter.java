/*
 * Adapter over activity.entries. getView reuses a recycled row when one is given and sets the
 * name. It then looks the path up in the thumbnail cache, decoding and caching a 96-pixel
 * thumbnail the first time an image file is shown.
 */
package com.belnenex.emedia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

/**
 * Shows activity.entries, an icon and a name each, in the file list and in the image grid. Image
 * files show a small thumbnail, kept in the activity's ReleaseHelper.
 */
class FileListAdapter extends BaseAdapter {
	final MainActivity activity;

	FileListAdapter(MainActivity activity) {
		this.activity = activity;
	}

	public int getCount() {
		return activity.entries.size();
	}

	public Object getItem(int position) {
		return activity.entries.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused, so every field of it is set again below.
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.icon_item, parent, false);
		}
		File file = (File) activity.entries.get(position);
		String path = file.getAbsolutePath();
		((TextView) view.findViewById(R.id.name)).setText(file.getName());
		Bitmap thumbnail = activity.helper.thumbnails.get(path);
		// Folders and non-image files never reach the decoder. A failed decode is not cached, so
		// it is tried again on the next draw.
		if (thumbnail == null && file.isFile() && MimeTypes.getMimeType(path).startsWith("image/")) {
			thumbnail = decode(path, 96);
			if (thumbnail != null) {
				activity.helper.thumbnails.put(path, thumbnail);
			}
		}
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		if (thumbnail != null) {
			icon.setImageBitmap(thumbnail);
		} else {
			// Without a thumbnail, the icon shows whether the entry is a file or a folder.
			icon.setImageResource(file.isFile() ? R.drawable.file : R.drawable.folder);
		}
		return view;
	}

	/**
	 * Decodes an image file scaled down by a power of two until its longer side is near size.
	 */
	static Bitmap decode(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass reads only the size, so no pixels are loaded.
		BitmapFactory.decodeFile(path, options);
		// A 4000 by 3000 photo with size 96 gives 41, which the decoder takes as 32, so the
		// thumbnail is about 125 by 94. An image smaller than size gives 0, which is raised to 1.
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / size);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
