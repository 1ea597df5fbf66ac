/*
 * Recursively collects browsable files under each root, setting MainActivity.busy for the duration
 * of the walk.
 */
package com.belnenex.emedia;

import java.io.File;

/**
 * Walks the roots and collects the browsable files into pending; busy while it runs.
 */
class ScanTask implements Runnable {
	final MainActivity activity;

	ScanTask(MainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		MainActivity.busy = true;
		for (Object root : activity.roots) {
			scan((File) root);
		}
		MainActivity.busy = false;
	}

	private void scan(File folder) {
		File[] files = folder.listFiles();
		// An unreadable folder lists as null and is skipped.
		if (files == null)
			return;
		for (File file : files) {
			// Rejected folders are never descended into, because visibility is checked before the
			// directory test.
			if (!MainActivity.isVisibleFile(file)) {
				continue;
			}
			if (file.isDirectory()) {
				scan(file);
			} else if (MainActivity.isBrowsable(file)) {
				activity.pending.add(file);
			}
		}
	}
}
