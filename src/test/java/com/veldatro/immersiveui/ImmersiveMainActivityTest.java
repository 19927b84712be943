/*
 * Tests the static ImmersiveMainActivity.onInitImmersive, which hides the system bars on the given
 * activity's content view, and checks that a null activity is accepted without an exception.
 */
package com.veldatro.immersiveui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.veldatro.UZF.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImmersiveMainActivityTest {

    @Test
    public void hidesTheBarsStickily() {
        UnityPlayerActivity game = Robolectric.setupActivity(UnityPlayerActivity.class);
        ImmersiveMainActivity.onInitImmersive(game);
        int flags = game.findViewById(android.R.id.content).getSystemUiVisibility();
        int wanted = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // assertEquals requires exactly these six flags, no more and no fewer.
        assertEquals(wanted, flags);
    }

    @Test
    public void noActivityIsIgnored() {
        // The test passes if the call returns; any exception fails it.
        ImmersiveMainActivity.onInitImmersive(null);
    }
}
