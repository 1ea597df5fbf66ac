/*
 * Binds the cache's entry list to a list view. The count, items and rows all read cache.entries by
 * position, so a change to that list needs notifyDataSetChanged to show. The activity decodes an
 * icon each time a row is bound.
 */
package com.belnenex.emedia.tvremote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnenex.emedia.R;

/**
 * Shows the TV's apps, an icon and a name each.
 */
class AppsAdapter extends BaseAdapter {
    private final Context context;
    private final AppsInfoCache cache;
    private final AppsHelperActivity activity;

    AppsAdapter(Context context, AppsInfoCache cache, AppsHelperActivity activity) {
        this.context = context;
        this.cache = cache;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return cache.entries.size();
    }

    @Override
    public Object getItem(int position) {
        return cache.entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, since entries carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated only when there is none to recycle; a recycled row keeps its views
        // and gets new text and a new icon.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.icon_item, parent, false);
        }
        AppInfo info = (AppInfo) cache.entries.get(position);
        ((TextView) view.findViewById(R.id.name)).setText(info.appName);
        ((ImageView) view.findViewById(R.id.icon)).setImageBitmap(activity.decodeIcon(info.iconData));
        return view;
    }
}
