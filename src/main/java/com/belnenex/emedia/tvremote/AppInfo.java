/*
 * A plain holder for one app's fields, with a link back to the cache it belongs to.
 */
package com.belnenex.emedia.tvremote;

/**
 * One app of the TV's list, as AppsInfoCache parses it.
 */
class AppInfo {
    final AppsInfoCache cache;
    String appName;
    String packageName;
    String activityName;
    int versionCode;
    byte[] iconData;

    AppInfo(AppsInfoCache cache) {
        this.cache = cache;
    }
}
