/*
 * Checks that starting UnityPlayerActivity puts its mUnityPlayer view first in the content frame
 * and sets UnityPlayer.currentActivity to that activity.
 */
package com.veldatro.UZF;

import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    @Test
    public void theGameStartsAndShowsTheUnityPlayer() {
        UnityPlayerActivity activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // assertSame checks identity, so the first child must be the player view itself.
        assertSame(activity.mUnityPlayer, content.getChildAt(0));
        assertSame(activity, UnityPlayer.currentActivity);
    }
}
