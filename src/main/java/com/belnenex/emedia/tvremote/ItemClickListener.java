/*
 * Uses the row position as an index into the activity's sessionCache.entries, so that list must be
 * the one the view shows.
 */
package com.belnenex.emedia.tvremote;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap starts the app on the TV.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
    final AppsHelperActivity activity;

    ItemClickListener(AppsHelperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.sendStartApp(((AppInfo) activity.sessionCache.entries.get(position)).packageName);
    }
}
