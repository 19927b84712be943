/*
 * Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer), which only a Unity
 * build ships. It is a plain View that the game's activity shows; UnitySendMessage stands for the
 * engine receiving a message from Java: it logs the message and keeps it, in order, in
 * RECEIVED, where the example and the tests read what Unity received.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends View {

    /** The activity that shows the player, as the engine sets it. */
    public static Activity currentActivity;

    /** Every message Unity received, each as "gameObject.method(argument)", oldest first. */
    public static final List<String> RECEIVED = new CopyOnWriteArrayList<>();

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        String message = gameObject + "." + method + "(" + argument + ")";
        Log.i("Unity", message);
        RECEIVED.add(message);
    }
}
