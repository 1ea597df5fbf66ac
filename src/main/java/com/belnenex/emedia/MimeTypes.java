/*
 * Builds a fixed table from extension to type once, in the static block, and answers every lookup
 * from it.
 */
package com.belnenex.emedia;

import java.util.HashMap;

/**
 * MIME types by file extension. An unknown extension gives the wildcard type, which isBrowsable
 * rejects.
 */
public final class MimeTypes {
	private static final HashMap<String, String> TYPES = new HashMap<String, String>();

	static {
		add("image/jpeg", "jpg", "jpeg");
		add("image/png", "png");
		add("image/gif", "gif");
		add("image/bmp", "bmp");
		add("audio/mpeg", "mp3");
		add("audio/mp4", "m4a", "aac");
		add("audio/x-wav", "wav");
		add("audio/ogg", "ogg");
		add("audio/flac", "flac");
		add("audio/x-ms-wma", "wma");
		add("video/mp4", "mp4");
		add("video/3gpp", "3gp");
		add("video/x-msvideo", "avi");
		add("video/x-matroska", "mkv");
		add("video/quicktime", "mov");
		add("video/x-ms-wmv", "wmv");
		add("video/x-flv", "flv");
		add("video/vnd.rn-realvideo", "rmvb", "rm");
		add("video/mp2t", "ts");
		add("text/plain", "txt", "log");
		add("text/html", "html", "htm");
		add("application/pdf", "pdf");
		add("application/msword", "doc", "docx");
		add("application/vnd.ms-excel", "xls", "xlsx");
		add("application/vnd.ms-powerpoint", "ppt", "pptx");
		add("application/vnd.android.package-archive", "apk");
	}

	/**
	 * A later add for the same extension replaces the earlier type.
	 */
	private static void add(String type, String... extensions) {
		for (String extension : extensions) {
			TYPES.put(extension, type);
		}
	}

	public static String getMimeType(String path) {
		// The part after the last dot is lowercased and looked up. "PHOTO.JPG" gives "jpg" and
		// image/jpeg. A name with no dot, such as "README", is looked up whole as "readme" and
		// gives the wildcard.
		String type = TYPES.get(path.substring(path.lastIndexOf('.') + 1).toLowerCase());
		return type != null ? type : "*/*";
	}
}
