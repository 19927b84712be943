package com.veldatro.example;

import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.veldatro.UZF.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Launches the game's activity as the device would, then calls the plug-ins as the game's Unity
 * scripts do, part by part, printing what each did.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    static void print(String line) {
        System.out.println(line);
    }

    @Test
    public void play() throws Exception {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ViewGroup content = game.findViewById(android.R.id.content);
        print("Game started: " + game.getClass().getName() + " shows "
                + content.getChildAt(0).getClass().getName()
                + "; UnityPlayer.currentActivity is the game: " + (UnityPlayer.currentActivity == game));
        VideoExample.run(game);
        AdsExample.run(game);
        SharingExample.run(game);
        PlayerExample.run(game);
        PushExample.run(game);
    }
}
