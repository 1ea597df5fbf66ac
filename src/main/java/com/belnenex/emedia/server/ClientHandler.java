/*
 * Serves one connection under rootDir and then closes it. run parses the request line and headers.
 * serve turns the decoded path and any Range into a Response, and send writes the status, headers
 * and body. A file body is a SizedFileInputStream given the count end - start + 1.
 */
package com.belnenex.emedia.server;

import com.belnenex.emedia.MimeTypes;
import com.belnenex.emedia.PathCodec;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Map;

/**
 * Answers one HTTP GET: a file (a Range gives 206 and just those bytes), a folder listing without
 * dot-names, or 404.
 */
class ClientHandler implements Runnable {
    private final Socket socket;
    private final File rootDir;

    ClientHandler(Socket socket, File rootDir) {
        this.socket = socket;
        this.rootDir = rootDir;
    }

    public void run() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            // Only the second field, the path, is used, and the method is not checked.
            String[] request = in.readLine().split(" ");
            String range = null;
            // Headers end at the first empty line, and only a Range header is kept.
            for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine()) {
                if (line.toLowerCase().startsWith("range: bytes=")) {
                    // 13 is the length of "range: bytes=", so "Range: bytes=500-" keeps "500-".
                    range = line.substring(13).trim();
                }
            }
            // Listing links are percent-encoded by PathCodec, and decoding gives the file path
            // back.
            send(serve(URLDecoder.decode(request[1], "UTF-8"), range));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The socket is closed whatever happened, so each connection serves exactly one
                // request.
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    Response serve(String path, String range) throws IOException {
        File file = new File(rootDir, path);
        if (!file.exists()) {
            return new Response("404 Not Found", "text/plain", "404 Not Found".getBytes());
        }
        if (file.isDirectory()) {
            StringBuilder html = new StringBuilder("<html><body>\n");
            // HiddenFileFilter leaves out dot-names. Links are built from the request path, so
            // they stay relative to rootDir.
            for (String name : file.list(new HiddenFileFilter(this))) {
                // Folders get a trailing slash in both the link and the label.
                String slash = new File(file, name).isDirectory() ? "/" : "";
                html.append("<a href=\"").append(PathCodec.encode(new File(path, name).getPath())).append(slash)
                        .append("\">").append(name).append(slash).append("</a><br>\n");
            }
            return new Response("200 OK", "text/html", html.append("</body></html>\n").toString().getBytes("UTF-8"));
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        if (range != null) {
            // With length 800, "500-" keeps end 799, and "500-999" clamps end to 799. Either way
            // the response covers bytes 500-799/800, which is 300 bytes.
            String[] bounds = range.split("-", -1);
            start = Long.parseLong(bounds[0]);
            if (bounds[1].length() > 0) {
                end = Math.min(end, Long.parseLong(bounds[1]));
            }
        }
        SizedFileInputStream data = new SizedFileInputStream(this, file, end - start + 1);
        // The stream is moved to start before the response is built, so reading begins at the
        // first requested byte.
        data.skip(start);
        Response response = new Response(range == null ? "200 OK" : "206 Partial Content",
                MimeTypes.getMimeType(file.getName()), data);
        response.addHeader("Accept-Ranges", "bytes");
        if (range != null) {
            response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        return response;
    }

    /**
     * Writes the status, the headers and data.available() bytes of the body.
     */
    private void send(Response response) throws IOException {
        OutputStream out = socket.getOutputStream();
        // Content-Length is the body's available count.
        int pending = response.data.available();
        StringBuilder head = new StringBuilder("HTTP/1.1 " + response.status + "\r\nContent-Type: "
                + response.mimeType + "\r\nContent-Length: " + pending + "\r\nConnection: close\r\n");
        for (Map.Entry<Object, Object> header : response.headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes("UTF-8"));
        byte[] buf = new byte[16 * 1024];
        // Each read asks for at most what is still pending, so the body never exceeds
        // Content-Length. A read of 0 or less ends the copy.
        for (int read; pending > 0 && (read = response.data.read(buf, 0, Math.min(pending, buf.length))) > 0;) {
            out.write(buf, 0, read);
            pending -= read;
        }
        response.data.close();
        out.flush();
    }
}
