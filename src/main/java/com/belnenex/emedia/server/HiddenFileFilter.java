/*
 * Rejects names starting with a dot, so hidden entries drop out of listings.
 */
package com.belnenex.emedia.server;

import java.io.File;
import java.io.FilenameFilter;

class HiddenFileFilter implements FilenameFilter {
  final ClientHandler server;

  HiddenFileFilter(ClientHandler server) {
    this.server = server;
  }

  public boolean accept(File dir, String name) {
    return !name.startsWith(".");
  }
}
