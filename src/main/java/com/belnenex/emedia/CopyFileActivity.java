/*
 * Shows a file name, a percentage and a progress bar for a copy that the TV performs. onCreate
 * reads the name and the "isFile" extra, then starts CopyProgressTask on its own thread. That
 * thread can call readProgress and update progress and currentFileName. handler then redraws on
 * the UI thread or shows a closing toast, depending on the message number.
 */
package com.belnenex.emedia;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Shows how the TV's copy of a saved file or folder goes on; CopyProgressTask polls the TV.
 */
public class CopyFileActivity extends Activity {
	/**
	 * Written by finish() on the UI thread while the polling runs on another thread, hence
	 * volatile.
	 */
	volatile boolean stopped;
	String progressInfo = "";
	int progress;
	/** A single file: the name in the replies is not compared. */
	boolean ignoreFileName;
	String currentFileName;
	private TextView nameText;
	private ProgressBar progressBar;

	/** 1 progress, 2 another file, 3 done, 4 copy error, 5 storage error. */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages 1 and 2 only redraw. Messages 3, 4 and 5 pick tips[0], tips[1] and tips[2];
			// for example, 4 shows copy_error.
			if (msg.what <= 2) {
				nameText.setText(currentFileName + "  " + progress + "%");
				progressBar.setProgress(progress);
			} else {
				int[] tips = { R.string.copy_done, R.string.copy_error, R.string.copy_sd_error };
				Toast.makeText(getApplicationContext(), tips[msg.what - 3], Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.copy_file);
		nameText = (TextView) findViewById(R.id.copy_name);
		progressBar = (ProgressBar) findViewById(R.id.copy_progress);
		currentFileName = getIntent().getStringExtra("name");
		// When the extra is missing, the default of true skips the name check, the same as for a
		// single file.
		ignoreFileName = getIntent().getBooleanExtra("isFile", true);
		nameText.setText(currentFileName);
		new Thread(new CopyProgressTask(this)).start();
	}

	/**
	 * Sends getCopyProgress and returns the reply, up to and with its blank line.
	 */
	String readProgress() throws IOException {
		Socket socket = ((ContextApp) getApplication()).getSocket();
		// The request ends with three CRLF pairs. The reply is read only up to its first blank
		// line.
		socket.getOutputStream().write("getCopyProgress\r\n\r\n\r\n".getBytes());
		socket.getOutputStream().flush();
		InputStream in = socket.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		// The socket is shared, so bytes are read one at a time and reading stops right after the
		// terminator, leaving any later bytes unread. The whole buffer is decoded on each pass.
		while (!reply.toString("UTF-8").endsWith("\r\n\r\n")) {
			int b = in.read();
			// The stream ended before a full reply arrived, so an EOFException is thrown instead
			// of looping on -1.
			if (b < 0)
				throw new EOFException();
			reply.write(b);
		}
		return reply.toString("UTF-8");
	}

	@Override
	public void finish() {
		stopped = true;
		super.finish();
	}
}
