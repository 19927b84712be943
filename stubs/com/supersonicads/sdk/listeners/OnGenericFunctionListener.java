/*
 * Stand-in for the ad SDK's generic-function listener: the callbacks SupersonicPlugin implements.
 */
package com.supersonicads.sdk.listeners;

public interface OnGenericFunctionListener {
    void onGFSuccess();

    void onGFFail(String error);
}
