/*
 * Stand-in for the ad SDK's advertiser: it only keeps that the app reported its start.
 */
package com.supersonicads.sdk;

import android.app.Activity;

public class SSAAdvertiser {
    private boolean appStarted;

    public void reportAppStarted(Activity activity) {
        appStarted = true;
    }

    public boolean isAppStarted() {
        return appStarted;
    }
}
