/*
 * Stand-in for the ad SDK's interstitial listener: the callbacks SupersonicPlugin implements.
 */
package com.supersonicads.sdk.listeners;

public interface OnInterstitialListener {
    void onInterstitialInitSuccess();

    void onInterstitialInitFail(String description);

    void onInterstitialAvailability(boolean isAvailable);

    void onInterstitialShowSuccess();

    void onInterstitialShowFail(String description);

    void onInterstitialAdClicked();

    void onInterstitialAdClosed();
}
