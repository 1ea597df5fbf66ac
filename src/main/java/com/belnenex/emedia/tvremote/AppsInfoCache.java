/*
 * Caches device app data as files under /sdcard/.esharecache/ and parses the app-list byte format
 * into AppInfo entries. The constructor creates the directory when external storage is mounted.
 * The read and write methods then move whole byte arrays to and from the files AppsInfoIp and
 * AppsInfoData, returning null or only logging when something fails. isValid and parseEntries read
 * the same layout: a little-endian total length followed by records.
 */
package com.belnenex.emedia.tvremote;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class AppsInfoCache {
	ArrayList entries = new ArrayList<>();

	/**
	 * Little-endian: the bytes 10 00 00 00 starting at i give 16.
	 */
	public static int readInt(byte[] buf, int i) {
		return (0xFF & buf[i + 3]) << 24 | (0xFF & buf[i + 2]) << 16 | (0xFF & buf[i + 1]) << 8 | 0xFF & buf[i];
	}

	public AppsInfoCache() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File cacheFilePath = new File("/sdcard/.esharecache/");
			if (!cacheFilePath.exists()) {
				cacheFilePath.mkdirs();
			}
		}
	}

	void deleteIpCache() {
		File cacheFile = new File("/sdcard/.esharecache/", "AppsInfoIp");
		if (cacheFile.exists())
			cacheFile.delete();
	}

	/**
	 * The length header counts its own 4 bytes, so a 4-byte buffer holding 04 00 00 00 is valid
	 * and empty.
	 */
	public boolean isValid(byte[] buf) {
		return buf != null && buf.length >= 4 && readInt(buf, 0) == buf.length;
	}

	/**
	 * Compares size with limit - start rather than start + size, so a huge length cannot overflow
	 * into a sum that passes. For example, fits(10, 4, 12) is false because only 2 bytes remain.
	 */
	private static boolean fits(int start, int size, int limit) {
		return start >= 0 && size >= 0 && size <= limit - start;
	}

	/**
	 * Appends one AppInfo per complete record: a length-prefixed name, package name, activity
	 * name, version field and icon bytes. Parsing stops at the first record that runs past the end
	 * and keeps the records already added. A header larger than the buffer is clipped to the
	 * buffer length.
	 */
	void parseEntries(byte[] buf) {
		if (buf == null || buf.length < 4) {
			return;
		}
		int length = Math.min(readInt(buf, 0), buf.length);
		int start = 4;
		while (start < length) {
			AppInfo info = new AppInfo(this);
			if (!fits(start, 4, length)) {
				return;
			}
			int fieldLength = readInt(buf, start);
			start += 4;
			if (!fits(start, fieldLength, length)) {
				return;
			}
			byte[] field = new byte[fieldLength];
			System.arraycopy(buf, start, field, 0, field.length);
			start += field.length;
			// Bytes become text in the platform default charset; the same holds for the other
			// string fields.
			info.appName = new String(field);
			if (!fits(start, 4, length)) {
				return;
			}
			fieldLength = readInt(buf, start);
			start += 4;
			if (!fits(start, fieldLength, length)) {
				return;
			}
			field = new byte[fieldLength];
			System.arraycopy(buf, start, field, 0, field.length);
			start += field.length;
			info.packageName = new String(field);
			if (!fits(start, 4, length)) {
				return;
			}
			fieldLength = readInt(buf, start);
			start += 4;
			if (!fits(start, fieldLength, length)) {
				return;
			}
			field = new byte[fieldLength];
			System.arraycopy(buf, start, field, 0, field.length);
			start += field.length;
			info.activityName = new String(field);
			if (!fits(start, 4, length)) {
				return;
			}
			fieldLength = readInt(buf, start);
			start += 4;
			// The version is read from the first 4 bytes of its field, so the field must hold at
			// least 4 bytes; any extra bytes are skipped.
			if (!fits(start, 4, length) || !fits(start, fieldLength, length)) {
				return;
			}
			info.versionCode = readInt(buf, start);
			start += fieldLength;
			if (!fits(start, 4, length)) {
				return;
			}
			fieldLength = readInt(buf, start);
			start += 4;
			if (!fits(start, fieldLength, length)) {
				return;
			}
			field = new byte[fieldLength];
			System.arraycopy(buf, start, field, 0, field.length);
			info.iconData = field;
			start += field.length;
			this.entries.add(info);
		}
	}

	/**
	 * Returns null when the file is missing or reading fails.
	 */
	byte[] readIpCache() {
		byte[] bf = null;
		File cacheFile = new File("/sdcard/.esharecache/", "AppsInfoIp");
		if (cacheFile.exists())
			try {
				int len = (int) cacheFile.length();
				bf = new byte[len];
				FileInputStream in = new FileInputStream(cacheFile);
				try {
					in.read(bf, 0, len);
				} finally {
					in.close();
				}
				return bf;
			} catch (Exception e) {
				Log.e("tvremote", "Create File Failed!\n");
				return null;
			}
		return bf;
	}

	/**
	 * FileOutputStream replaces any earlier contents of the file; errors are logged and dropped.
	 */
	void writeIpCache(byte[] data) {
		File file = new File("/sdcard/.esharecache/", "AppsInfoIp");
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Log.e("tvremote",
					"Create File:/sdcard/.esharecache/AppsInfoIp Failed!\n");
		}
	}

	/**
	 * Works like readIpCache, but for the AppsInfoData file.
	 */
	byte[] readDataCache() {
		byte[] bf = null;
		File cacheFile = new File("/sdcard/.esharecache/", "AppsInfoData");
		if (cacheFile.exists())
			try {
				int len = (int) cacheFile.length();
				bf = new byte[len];
				FileInputStream in = new FileInputStream(cacheFile);
				try {
					in.read(bf, 0, len);
				} finally {
					in.close();
				}
				return bf;
			} catch (Exception e) {
				Log.e("tvremote", "Create File Failed!\n");
				return null;
			}
		return bf;
	}

	void writeDataCache(byte[] data) {
		File file = new File("/sdcard/.esharecache/", "AppsInfoData");
		try {
			if (!file.exists())
				file.createNewFile();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Log.e("tvremote", "Create File Failed!\n");
		}
	}
}
