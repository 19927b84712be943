/*
 * Tests NativeVideo, which plays a raw video resource in a layout over the game activity with two
 * captions and an animated image. It sends ABDownloadManager.VideoFinished() to Unity when
 * playback ends or the video is hidden. view() looks up views by id name and at() reads
 * RelativeLayout margins, while Robolectric's ShadowVideoView is driven directly to fire
 * completion and move the playback position.
 */
package com.veldatro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;
import com.veldatro.UZF.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class NativeVideoTest {
    final UnityPlayerActivity game = Robolectric.setupActivity(UnityPlayerActivity.class);
    final NativeVideo video = new NativeVideo();

    <T extends View> T view(String name) {
        // Resolves the id from its name in the game's package; the result is cast to whatever view
        // type the caller expects.
        return game.findViewById(game.getResources().getIdentifier(name, "id", game.getPackageName()));
    }

    static RelativeLayout.LayoutParams at(View v) {
        return (RelativeLayout.LayoutParams) v.getLayoutParams();
    }

    @Test
    public void showPlaysTheVideoWithTextsAndImageAndTellsUnityWhenItEnds() {
        UnityPlayer.RECEIVED.clear();
        video.show(game, "intro");
        VideoView player = view("videoview");
        // The URI joins the package name with the raw resource name passed to show.
        assertEquals("android.resource://com.veldatro.UZF/raw/intro", shadowOf(player).getVideoURIString());
        assertTrue(player.isPlaying());
        video.showText(game, "one", "two");
        assertEquals("two", this.<TextView>view("videoText2").getText().toString());
        video.showImage(game, "rg_push_large_icon", 100, 200, 500);
        assertEquals(68, at(video.mImageView).leftMargin); // centred on the pixel: 64x64 image
        // Half the image size comes off each coordinate: 100 - 32 = 68 and 200 - 32 = 168.
        assertEquals(168, at(video.mImageView).topMargin);
        assertNotNull(video.mImageView.getAnimation());

        // Calling the completion listener by hand hides the layout and sends VideoFinished once.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        assertEquals(View.INVISIBLE, video.mRGVideoLayout.getVisibility());
        assertEquals("[ABDownloadManager.VideoFinished()]", UnityPlayer.RECEIVED.toString());
    }

    @Test
    public void videoPlay1BuildsTheTextsFromTheScreenSize() {
        // videoPlay1 takes no activity and uses m_context instead, so that field is set first.
        video.m_context = game;
        video.videoPlay1("intro");
        Point screen = new Point();
        game.getWindowManager().getDefaultDisplay().getSize(screen);
        assertEquals(screen.x / 2, at(video.mTextView1).leftMargin); // centred at 3/4 of the width
        // The first caption sits 100 px above the bottom of the screen, and the second at half the
        // screen's height.
        assertEquals(screen.y - 100, at(video.mTextView1).topMargin);
        assertEquals(screen.y / 2, at(video.mTextView2).topMargin);
        assertTrue(video.mVideoView.isPlaying());
    }

    @Test
    public void captionsMoveToTheGivenPixelsAndTextSentWhileHiddenIsDropped() {
        video.show(game, "intro");
        // Explicit coordinates replace the bottom anchoring: the ALIGN_PARENT_BOTTOM rule is
        // cleared and the given margins and width are applied.
        video.showText1(game, "Skip", 20, 40, 280);
        RelativeLayout.LayoutParams p = at(video.mTextView1);
        assertEquals(20, p.leftMargin);
        assertEquals(40, p.topMargin);
        assertEquals(280, p.width);
        assertEquals(0, p.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals("Skip", video.mTextView1.getText().toString());

        video.pause(game);
        // After pause the captions accept no text, so the second one stays empty.
        video.showText2(game, "late", 0, 0, 100);
        assertEquals("", video.mTextView2.getText().toString());
    }

    @Test
    public void alignmentFollowsTheSignAndColourIsRedGreenBlueAlpha() {
        video.show(game, "intro");
        int[] gravity = new int[3];
        for (int sign = -1; sign <= 1; sign++) {
            // Codes -7, 0 and 7 select left, centre and right, so only the sign matters.
            video.settext2alignment(game, sign * 7);
            gravity[sign + 1] = video.mTextView2.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
        }
        assertArrayEquals(new int[] {Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT}, gravity);

        video.settext1color(game, 1, 2, 3, 4);
        // The arguments are read as red, green, blue and alpha and packed as ARGB, so 4 becomes
        // the top byte, followed by 1, 2 and 3.
        assertEquals(0x04010203, video.mTextView1.getCurrentTextColor());
    }

    @Test
    public void hideTellsUnityEvenWithNothingPlaying() {
        UnityPlayer.RECEIVED.clear();
        video.hide(game);
        assertEquals("[ABDownloadManager.VideoFinished()]", UnityPlayer.RECEIVED.toString());
    }

    @Test
    public void resumeAfterPauseSeeksBackToTheSavedPosition() {
        video.show(game, "intro");
        VideoView player = view("videoview");
        player.seekTo(4200); // where the player is when Unity pauses
        // pause keeps the position 4200 and hides the layout; resume shows the player and seeks
        // back to that position.
        video.pause(game);
        assertEquals(View.INVISIBLE, video.mRGVideoLayout.getVisibility());
        player.seekTo(0); // suspend() released the player
        video.resume(game);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(4200, player.getCurrentPosition());
        assertEquals(ShadowVideoView.RESUME, shadowOf(player).getCurrentVideoState());
    }
}
