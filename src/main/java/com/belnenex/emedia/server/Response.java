/*
 * Holds an HTTP status line, MIME type, body stream and extra headers, which other code fills in
 * and sends.
 */
package com.belnenex.emedia.server;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * HTTP response.
 */

public class Response {
    // ~ Instance fields
    // --------------------------------------------------------

    public String status;
    public String mimeType;
    public InputStream data;
    public Properties headers = new Properties();

    // ~ Constructors
    // -----------------------------------------------------------

    public Response() {
        // Only the status is set here, so mimeType and data stay null until assigned.
        this.status = "200 OK";
    }

    public Response(String status, String mimeType, InputStream data) {
        this.status = status;
        this.mimeType = mimeType;
        this.data = data;
    }

    public Response(String status, String mimeType, byte[] data) {
        this.status = status;
        this.mimeType = mimeType;

        // A null array leaves data null rather than creating an empty stream, so callers can tell
        // there is no body.
        if(null != data) {
            this.data = new ByteArrayInputStream(data);
        }
    }

    // ~ Methods
    // ----------------------------------------------------------------

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }
}
