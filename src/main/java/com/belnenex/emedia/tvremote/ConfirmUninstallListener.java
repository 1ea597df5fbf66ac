/*
 * A dialog button that sends the uninstall request for the package it was built with.
 */
package com.belnenex.emedia.tvremote;

import android.content.DialogInterface;

/**
 * Uninstalls the app from the TV and forgets the cached list, so the next one is fetched again.
 */
class ConfirmUninstallListener implements DialogInterface.OnClickListener {
    final AppsHelperActivity activity;
    private final String pkgName;

    ConfirmUninstallListener(AppsHelperActivity activity, String pkgName) {
        this.activity = activity;
        this.pkgName = pkgName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The request goes out first and the cache is cleared after it; the button index is not
        // checked.
        activity.sendUninstall(pkgName);
        activity.sessionCache.deleteIpCache();
    }
}
