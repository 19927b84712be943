/*
 * Stand-in for the ad SDK's rewarded-video listener: the callbacks SupersonicPlugin implements.
 */
package com.supersonicads.sdk.listeners;

import com.supersonicads.sdk.data.AdUnitsReady;

public interface OnRewardedVideoListener {
    void onRVInitSuccess(AdUnitsReady adUnitsReady);

    void onRVInitFail(String description);

    void onRVNoMoreOffers();

    void onRVAdClosed();

    void onRVAdCredited(int credits);

    void onRVGeneric(String arg0, String arg1);
}
