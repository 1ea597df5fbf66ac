/*
 * A file input stream that reports a length fixed by the caller from available(), not the bytes
 * left unread.
 */
package com.belnenex.emedia.server;

import java.io.File;
import java.io.FileInputStream;

/** 输入流. */
class SizedFileInputStream extends FileInputStream {
    // ~ Instance fields
    // --------------------------------------------------------

    final ClientHandler server;
    private final long length;

    // ~ Constructors
    // -----------------------------------------------------------

    SizedFileInputStream(ClientHandler server, File file, long length)
            throws java.io.FileNotFoundException {
        super(file);
        this.server = server;
        this.length = length;
    }

    // ~ Methods
    // ----------------------------------------------------------------

    /** {@inheritDoc} */
    public int available() {
        // The same value is returned however much has been read, and a length above
        // Integer.MAX_VALUE is truncated by the int cast.
        return (int) length;
    }
}
