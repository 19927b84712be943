/*
 * Stand-in for the ad SDK's factory (com.supersonicads.sdk.SSAFactory), which can't be had here.
 * Each call builds a new stand-in publisher and logs it (tag "SSAFactory"); the advertiser is one
 * shared instance.
 */
package com.supersonicads.sdk;

import android.app.Activity;
import android.util.Log;

public class SSAFactory {
    private static final SSAAdvertiser ADVERTISER = new SSAAdvertiser();

    public static SSAPublisher getPublisherInstance(Activity activity) {
        return built(new SSAPublisher(0));
    }

    public static SSAPublisher getPublisherTestInstance(Activity activity, int testMode) {
        return built(new SSAPublisher(testMode));
    }

    public static SSAAdvertiser getAdvertiserInstance() {
        return ADVERTISER;
    }

    private static SSAPublisher built(SSAPublisher publisher) {
        Log.i("SSAFactory", "built " + publisher);
        return publisher;
    }
}
