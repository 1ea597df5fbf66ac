/*
 * Displays an image decoded at up to about 1024 pixels and keeps the TV showing the same file.
 * onCreate shows the current file and sends it. Each button calls RemotePlayer.step, which updates
 * the current file and sends it, and the view then follows.
 */
package com.belnenex.emedia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the tapped image and opens it on the TV; previous and next open the nearest image of
 * MainActivity.playlist.
 */
public class ImageControl extends Activity implements View.OnClickListener {
	private ContextApp app;
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_control);
		app = (ContextApp) getApplication();
		imageView = (ImageView) findViewById(R.id.image_view);
		findViewById(R.id.image_previous).setOnClickListener(this);
		findViewById(R.id.image_next).setOnClickListener(this);
		File file = app.getCurrentFile();
		imageView.setImageBitmap(FileListAdapter.decode(file.getPath(), 1024));
		MainActivity.sendOpenFile(app, file);
	}

	public void onClick(View v) {
		File file = RemotePlayer.step(app, v.getId() == R.id.image_next ? 1 : -1);
		// step returns null at either end of the playlist, in which case the shown image stays.
		if (file != null)
			imageView.setImageBitmap(FileListAdapter.decode(file.getPath(), 1024));
	}
}
