/*
 * Click handler that opens AppsHelperActivity through the activity's openActivity, which builds an
 * explicit intent for that class.
 */
package com.belnenex.emedia.tvremote;

import android.view.View;

class AppsHelperClickListener implements View.OnClickListener {
    final RemoteMainActivity activity;

    AppsHelperClickListener(RemoteMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.openActivity(AppsHelperActivity.class);
    }
}
