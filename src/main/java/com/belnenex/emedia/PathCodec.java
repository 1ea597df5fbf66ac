/*
 * Encodes file paths for the links in the web server's folder listings.
 */
package com.belnenex.emedia;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Percent-encodes each segment of a path and keeps the slashes, so the path is one URL field with
 * no spaces. URLDecoder reverses it.
 */
public final class PathCodec {
	/**
	 * "/My Music/a+b.mp3" gives "/My%20Music/a%2Bb.mp3". The -1 limit keeps empty first and last
	 * segments, so leading and trailing slashes survive.
	 */
	public static String encode(String path) {
		String[] segments = path.split("/", -1);
		StringBuilder encoded = new StringBuilder();
		try {
			for (int i = 0; i < segments.length; i++) {
				if (i > 0)
					encoded.append('/');
				encoded.append(URLEncoder.encode(segments[i], "UTF-8").replace("+", "%20"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return encoded.toString();
	}
}
