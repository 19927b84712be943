/*
 * Stand-in for the ad SDK's publisher, which can't be had here. Its inventory is empty: an init
 * succeeds when app key and user id are both non-empty (no ad units, no credits, no interstitial
 * available) and fails otherwise; every show answers that no ad is available, and a credits query
 * fails. Nothing is shown or credited. Each answer goes to the listener the call was given.
 */
package com.supersonicads.sdk;

import android.app.Activity;

import com.supersonicads.sdk.data.AdUnitsReady;
import com.supersonicads.sdk.listeners.OnInterstitialListener;
import com.supersonicads.sdk.listeners.OnOfferWallListener;
import com.supersonicads.sdk.listeners.OnRewardedVideoListener;

import java.util.Map;

public class SSAPublisher {
    private static final String NO_AD = "no ad available";
    private final int testMode;
    private OnRewardedVideoListener rewardedVideoListener;
    private OnInterstitialListener interstitialListener;

    SSAPublisher(int testMode) {
        this.testMode = testMode;
    }

    private static String missing(String appKey, String userId) {
        if (appKey == null || appKey.isEmpty()) return "missing app key";
        if (userId == null || userId.isEmpty()) return "missing user id";
        return null;
    }

    public void initRewardedVideo(String appKey, String userId, Map<String, String> extraParams,
            OnRewardedVideoListener listener) {
        rewardedVideoListener = listener;
        String reason = missing(appKey, userId);
        if (reason != null) {
            listener.onRVInitFail(reason);
        } else {
            listener.onRVInitSuccess(new AdUnitsReady(0, 0, 0));
        }
    }

    public void showRewardedVideo() {
        if (rewardedVideoListener != null) rewardedVideoListener.onRVNoMoreOffers();
    }

    public void initInterstitial(String appKey, String userId, Map<String, String> extraParams,
            OnInterstitialListener listener) {
        interstitialListener = listener;
        String reason = missing(appKey, userId);
        if (reason != null) {
            listener.onInterstitialInitFail(reason);
        } else {
            listener.onInterstitialInitSuccess();
            listener.onInterstitialAvailability(false);
        }
    }

    public void showInterstitial() {
        if (interstitialListener != null) interstitialListener.onInterstitialShowFail(NO_AD);
    }

    public void forceShowInterstitial() {
        showInterstitial();
    }

    public void showOfferWall(String appKey, String userId, Map<String, String> extraParams,
            OnOfferWallListener listener) {
        listener.onOWShowFail(NO_AD);
    }

    public void getOfferWallCredits(String appKey, String userId, OnOfferWallListener listener) {
        listener.onGetOWCreditsFailed("no credits");
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void release(Activity activity) {
        rewardedVideoListener = null;
        interstitialListener = null;
    }

    @Override
    public String toString() {
        return testMode > 0 ? "test publisher (test mode " + testMode + ")" : "publisher";
    }
}
