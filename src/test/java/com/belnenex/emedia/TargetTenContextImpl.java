/*
 * Replaces Robolectric's ContextImpl service-intent check with one accepting any intent, so the
 * app's startService, bindService and stopService calls by action go through.
 */
package com.belnenex.emedia;

import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android lets an app that targets SDK 10, as this one does, start, bind and stop services by
 * action alone; Robolectric's ContextImpl refuses that at any target.
 */
@Implements(className = "android.app.ContextImpl")
public class TargetTenContextImpl extends ShadowContextImpl {
    @Override
    protected void validateServiceIntent(Intent service) {
    }
}
