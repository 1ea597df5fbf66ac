package com.belnenex.emedia.tvremote;

import android.view.View;

class AppsHelperClickListener implements View.OnClickListener {
    final RemoteMainActivity activity;

    AppsHelperClickListener(RemoteMainActivity paramRemoteMainActivity) {
        this.activity = paramRemoteMainActivity;
    }

    @Override
    public void onClick(View paramView) {
        // Opens the apps helper screen over this one; the remote stays open underneath.
        this.activity.openActivity(AppsHelperActivity.class);
    }
}
