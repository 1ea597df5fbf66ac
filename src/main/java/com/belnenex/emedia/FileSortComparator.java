/*
 * Orders browse entries for both the list and the grid. For example, with "b.txt", the folder
 * "Music" and "#", the order is "#", "Music", "b.txt".
 */
package com.belnenex.emedia;

import java.io.File;
import java.util.Comparator;

/**
 * The "#" entry first, then folders before files, then names ignoring case.
 */
class FileSortComparator implements Comparator<File> {
	final MainActivity activity;

	FileSortComparator(MainActivity activity) {
		this.activity = activity;
	}

	public int compare(File a, File b) {
		boolean upA = a.getName().equals("#"), upB = b.getName().equals("#");
		if (upA != upB) {
			return upA ? -1 : 1;
		}
		if (a.isDirectory() != b.isDirectory()) {
			return a.isDirectory() ? -1 : 1;
		}
		return a.getName().compareToIgnoreCase(b.getName());
	}
}
