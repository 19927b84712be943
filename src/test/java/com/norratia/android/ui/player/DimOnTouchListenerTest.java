/*
 * Checks under Robolectric that DimOnTouchListener on a clickable view sets a ColorDrawable
 * background of the expected colour while the view is pressed. It also checks that the background
 * is removed on release, on cancel, or on a move that leaves the view. The instance initializer
 * gives each test a fresh view, and every touch lands at y = 20, inside the view's height.
 */
package com.norratia.android.ui.player;

import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.norratia.android.NorratiaSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DimOnTouchListenerTest {
    private final View view = new View(RuntimeEnvironment.getApplication());

    {
        NorratiaSettings.init(RuntimeEnvironment.getApplication());
        view.setClickable(true);
        view.setOnTouchListener(new DimOnTouchListener());
        // Layout gives the view the bounds 0..100 by 0..40 that the listener tests moves against,
        // so x = 130 is outside and x = 50 is inside.
        view.layout(0, 0, 100, 40);
    }

    private void touch(int action, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 20, 0));
    }

    @Test
    public void aPressDimsTheControl() {
        touch(MotionEvent.ACTION_DOWN, 50);
        assertEquals(0x66000000, ((ColorDrawable) view.getBackground()).getColor());
    }

    @Test
    public void releaseCancelAndLeavingTheBoundsClearTheDim() {
        for (int action : new int[] {MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL}) {
            touch(MotionEvent.ACTION_DOWN, 50);
            touch(action, 50);
            assertNull(view.getBackground());
        }
        touch(MotionEvent.ACTION_DOWN, 50);
        touch(MotionEvent.ACTION_MOVE, 50);
        assertNotNull(view.getBackground());
        touch(MotionEvent.ACTION_MOVE, 130);
        assertNull(view.getBackground());
    }
}
