/*
 * Looks up the pressed app in sessionCache.entries by position and passes its icon, name and
 * package to the uninstall prompt.
 */
package com.belnenex.emedia.tvremote;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press asks whether to uninstall the app from the TV.
 */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final AppsHelperActivity activity;

    ItemLongClickListener(AppsHelperActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        AppInfo info = (AppInfo) activity.sessionCache.entries.get(position);
        activity.showUninstallDialog(info.iconData, info.appName, info.packageName);
        // Returning true consumes the press, so no click follows it.
        return true;
    }
}
