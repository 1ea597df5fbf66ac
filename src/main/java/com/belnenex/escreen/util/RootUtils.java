/*
 * Checks two fixed paths only, so an su installed elsewhere is not found.
 */
package com.belnenex.escreen.util;

import java.io.File;

public class RootUtils {
    /**
     * Root means an su binary where Android keeps it.
     */
    public static boolean hasRoot() {
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }
}
