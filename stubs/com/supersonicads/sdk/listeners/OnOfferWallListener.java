/*
 * Stand-in for the ad SDK's offer-wall listener: the callbacks SupersonicPlugin implements.
 */
package com.supersonicads.sdk.listeners;

public interface OnOfferWallListener {
    void onOWShowSuccess();

    void onOWShowFail(String error);

    boolean onOWAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);

    void onGetOWCreditsFailed(String error);

    void onOWAdClosed();

    void onOWGeneric(String arg0, String arg1);
}
