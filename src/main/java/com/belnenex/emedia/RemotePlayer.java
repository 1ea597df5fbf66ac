/*
 * Sends remote-control keys to the TV through a RemoteController and walks the shared playlist.
 * onClick maps play, volume down and volume up to media key codes. Previous and next go through
 * step, which this screen and ImageControl both use. step changes the app's current file and sends
 * it to the TV before returning it.
 */
package com.belnenex.emedia;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belnenex.emedia.tvremote.RemoteController;

import java.io.File;

/**
 * Controls the song or video playing on the TV: play/pause, volume, and the previous or next song or
 * video of MainActivity.playlist.
 */
public class RemotePlayer extends Activity implements View.OnClickListener {
	private ContextApp app;
	private RemoteController controller;
	private TextView nameText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		app = (ContextApp) getApplication();
		controller = new RemoteController(app);
		nameText = (TextView) findViewById(R.id.player_name);
		nameText.setText(app.getCurrentFile().getName());
		int[] buttons = { R.id.player_previous, R.id.player_play, R.id.player_next, R.id.player_volume_down,
				R.id.player_volume_up };
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.player_play:
			controller.sendKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
			break;
		case R.id.player_volume_down:
			controller.sendKey(KeyEvent.KEYCODE_VOLUME_DOWN);
			break;
		case R.id.player_volume_up:
			controller.sendKey(KeyEvent.KEYCODE_VOLUME_UP);
			break;
		default:
			// Only previous and next reach here: next steps +1 and previous steps -1.
			File file = step(app, v.getId() == R.id.player_next ? 1 : -1);
			if (file != null)
				nameText.setText(file.getName());
		}
	}

	/**
	 * Opens on the TV the playlist's nearest file in the offset's direction that is of the current
	 * one's kind (an image, or a song or video), passing over "#", folders and other files, and
	 * returns it; with none that way, or for a file not in the list, sends nothing and returns null.
	 */
	static File step(ContextApp app, int offset) {
		int index = MainActivity.playlist.indexOf(app.getCurrentFile());
		boolean image = MimeTypes.getMimeType(app.getCurrentFile().getName()).startsWith("image/");
		// index starts at -1 for a file not in the list, so the loop never runs. With [#, folder,
		// a.mp3, b.jpg, c.mp4], current a.mp3 and offset 1, b.jpg is passed over as an image and
		// c.mp4 is opened. With offset -1, nothing earlier is a song or video file, so null is
		// returned.
		while (index >= 0 && (index += offset) >= 0 && index < MainActivity.playlist.size()) {
			File file = (File) MainActivity.playlist.get(index);
			String type = MimeTypes.getMimeType(file.getName());
			if (file.isFile() && (image ? type.startsWith("image/")
					: type.startsWith("audio/") || type.startsWith("video/"))) {
				app.setCurrentFile(file);
				MainActivity.sendOpenFile(app, file);
				return file;
			}
		}
		return null;
	}
}
