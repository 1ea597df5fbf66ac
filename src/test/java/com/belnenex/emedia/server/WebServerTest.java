/*
 * Starts a WebServer on a temporary folder and checks three answers over HTTP: a byte range of a
 * file, the folder listing and a missing path, reading the port back through getPort.
 */
package com.belnenex.emedia.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

public class WebServerTest {
    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    private HttpURLConnection get(WebServer server, String path) throws IOException {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
    }

    @Test
    public void answersARangeWithJustThoseBytesAFolderWithoutDotNamesAndAMissingPathWith404() throws Exception {
        // Each byte equals its offset, so range 10-19 must be exactly those bytes; the end is
        // inclusive, hence copyOfRange(10, 20).
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) i;
        Files.write(root.newFile("a song.mp3").toPath(), data);
        root.newFile(".secret");
        root.newFolder("album");
        WebServer server = new WebServer();
        server.start(root.getRoot());

        HttpURLConnection range = get(server, "/a%20song.mp3");
        range.setRequestProperty("Range", "bytes=10-19");
        assertEquals(206, range.getResponseCode());
        // Content-Range gives first-last/total.
        assertEquals("bytes 10-19/100", range.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(data, 10, 20), range.getInputStream().readAllBytes());

        String page = new String(get(server, "/").getInputStream().readAllBytes(), "UTF-8");
        // Names are URL-encoded, folders end with a slash and dot names are left out.
        assertTrue(page.contains("href=\"/a%20song.mp3\""));
        assertTrue(page.contains("href=\"/album/\""));
        assertFalse(page.contains("secret"));

        assertEquals(404, get(server, "/missing.mp3").getResponseCode());
        server.stop();
        assertFalse(server.isRunning());
    }
}
