/*
 * Tests NativeLoadingDisplay, which lays an image and a caption over the game activity.
 * createindicator builds both hidden at the given pixels, showindicator and hideindicator toggle
 * the layout, and settext changes the caption, optionally moving and resizing it, only while the
 * indicator is shown.
 */
package com.veldatro;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.RelativeLayout;

import com.veldatro.UZF.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeLoadingDisplayTest {
    final UnityPlayerActivity game = Robolectric.setupActivity(UnityPlayerActivity.class);
    final NativeLoadingDisplay spinner = new NativeLoadingDisplay();

    static RelativeLayout.LayoutParams at(View v) {
        return (RelativeLayout.LayoutParams) v.getLayoutParams();
    }

    @Test
    public void createdHiddenThenShownCaptionedAndHidden() {
        spinner.createindicator(game, "rg_push_large_icon", 300, 300, 1000, "Loading", 300, 400, 200);
        assertEquals(View.GONE, spinner.mLayout.getVisibility());
        spinner.showindicator(game);
        assertEquals(View.VISIBLE, spinner.mLayout.getVisibility());
        spinner.settext(game, "50%");
        assertEquals("50%", spinner.mTextView.getText().toString());
        spinner.hideindicator(game);
        assertEquals(View.GONE, spinner.mLayout.getVisibility());
    }

    @Test
    public void spinnerAndCaptionSitAtTheGivenPixels() {
        // 256x128 image: it ends at (400, 300); the 300x100 caption is centred on (540, 600)
        spinner.createindicator(game, "rg_push_notification_image", 400, 300, 1000, "Loading", 540, 600, 300);
        // The image's margins are its end point minus its size: 400 - 256 = 144 and 300 - 128 =
        // 172.
        assertEquals(144, at(spinner.mImageView).leftMargin);
        assertEquals(172, at(spinner.mImageView).topMargin);
        // The caption's margins are its centre minus half its size: 540 - 150 = 390 and 600 - 50 =
        // 550.
        assertEquals(390, at(spinner.mTextView).leftMargin);
        assertEquals(550, at(spinner.mTextView).topMargin);

        spinner.showindicator(game);
        // Once the indicator is shown, new placement applies: a 120-wide caption centred on (100,
        // 200) gets margins of 100 - 60 = 40 and 200 - 50 = 150.
        spinner.settext(game, "Nearly", 100, 200, 120);
        assertEquals(40, at(spinner.mTextView).leftMargin);
        assertEquals(150, at(spinner.mTextView).topMargin);
        assertEquals(120, at(spinner.mTextView).width);
    }

    @Test
    public void textSentWhileHiddenIsDropped() {
        spinner.createindicator(game, "rg_push_large_icon", 300, 300, 1000, "Loading", 300, 400, 200);
        // Both settext forms are dropped while the indicator is hidden, so the caption keeps its
        // text and its 200 width from createindicator.
        spinner.settext(game, "lost");
        spinner.settext(game, "lost too", 0, 0, 50);
        spinner.showindicator(game);
        assertEquals("Loading", spinner.mTextView.getText().toString());
        assertEquals(200, at(spinner.mTextView).width);
    }
}
