/*
 * Delivers notification callbacks to the Unity game object "RGPluginManager" by method name. Each
 * public entry point hands its payload to tryToSendMessageToUnity, which calls sendMessageToUnity
 * on a background thread and retries with growing waits until that reports done or the retries run
 * out.
 */
package com.veldatro.plugins.pushnotification;

import android.content.Context;

import com.veldatro.plugins.pushnotification.utils.Util;
import com.unity3d.player.UnityPlayer;

/**
 * Responsible to send callbacks to Unity.
 */
public class RGUnityController implements KeyConstants {

    private static final String GAME_OBJECT = "RGPluginManager";
    private static final String METHOD_REMOTE_REGISTRATION = "OnPushNotificationRegistration";
    private static final String METHOD_REMOTE_NOTI_OPENED = "OnRemoteNotificationOpened";
    private static final String METHOD_LOCAL_NOTI_OPENED = "OnLocalNotificationOpened";
    private static final String METHOD_REWARD_NOTI_OPENED = "OnRewardNotificationOpened";

    /**
     * The reward method always receives an empty payload; the context argument plays no part in
     * the call.
     */
    public static void sendRewardDataToUnity(Context context) {
        tryToSendMessageToUnity(
                METHOD_REWARD_NOTI_OPENED,
                ""
        );
    }

    public static void onRemoteRegistration(String data) {
        tryToSendMessageToUnity(METHOD_REMOTE_REGISTRATION, data);
    }

    public static void onRemoteNotificationOpened(String data) {
        tryToSendMessageToUnity(METHOD_REMOTE_NOTI_OPENED, data);
    }

    public static void onLocalNotificationOpened(String data) {
        tryToSendMessageToUnity(METHOD_LOCAL_NOTI_OPENED, data);
    }

    /**
     * Delivery happens on a new thread, so this returns at once and callers never learn whether
     * the message arrived.
     */
    public static void tryToSendMessageToUnity(final String methodName, final String data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int tryCount = 0;
                int maxRetries = 5;
                long sleepTime = 1000;

                while (true) {
                    if (!sendMessageToUnity(methodName, data)) {
                        Util.showLog("Retrying To Send Reward data To Application/Game");
                        // The wait grows fivefold before each retry, giving 5 s, 25 s, 125 s, 625
                        // s and 3125 s. After five retries (six sends in all) the loop stops.
                        if (tryCount++ < maxRetries) {
                            sleepTime *= 5;
                            try {
                                Thread.sleep(sleepTime);
                            } catch (InterruptedException e) {
                                // An interrupted sleep is only logged, and the loop then retries
                                // at once.
                                Util.showErrorLog(e.getMessage());
                            }
                        } else {
                            Util.showLog("Retry " +
                                    maxRetries + " time, Stoping thread");
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * This message needs to be send to unity game
     */
    public static boolean sendMessageToUnity(String methodName, String data) {
        // A true result means stop retrying, not success: when the UnityPlayer class cannot be
        // loaded, true is returned because retrying cannot help.
        try {
            Class.forName("com.unity3d.player.UnityPlayer");
        } catch (Exception e) {
            Util.showErrorLog(e.getMessage());
            return true;
        }

        try {
            UnityPlayer.UnitySendMessage(GAME_OBJECT, methodName, data);
            Util.showLog("Message Sent To Unity");
            return true;
        } catch (UnsatisfiedLinkError e) {
            Util.showErrorLog(e.getMessage());
        } catch (Exception e) {
            Util.showErrorLog(e.getMessage());
        } catch (NoClassDefFoundError e) {
            Util.showErrorLog(e.getMessage());
            return true;
        } catch (Error e) {
            Util.showErrorLog(e.getMessage());
            return true;
        }
        return false;
    }
}
