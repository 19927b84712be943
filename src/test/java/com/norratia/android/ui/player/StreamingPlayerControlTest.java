/*
 * Exercises StreamingPlayerControl, which wraps one MediaPlayer, using the media and idle helpers
 * from ReplayPlayerControlTest. wire() registers live.m3u8 with a 100 ms preparation and routes
 * the prepared and error callbacks into the control, so prepare() ends with the stream prepared
 * after its 150 ms idle.
 */
package com.norratia.android.ui.player;

import static com.norratia.android.ui.player.ReplayPlayerControlTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class StreamingPlayerControlTest {
    private final MediaPlayer player = new MediaPlayer();
    private final StreamingPlayerControl stream = new StreamingPlayerControl(player);

    @Before
    public void wire() {
        media("live.m3u8", 100);
        player.setOnPreparedListener(mp -> stream.setPrepared());
        player.setOnErrorListener((mp, what, extra) -> stream.onError(what));
    }

    private void prepare() throws Exception {
        stream.setDataSource("live.m3u8");
        stream.prepareAsync();
        idle(150);
    }

    @Test
    public void streamsAndShowsTheFirstFrameWhilePaused() throws Exception {
        prepare();
        assertEquals(3000, stream.getDuration());
        stream.start();
        idle(500);
        assertTrue(stream.isPlaying());
        // After 500 ms of looper time the shadow reports 500 ms played.
        assertEquals(500, stream.getCurrentPosition());
        stream.pause();
        // showFirstFrame leaves a paused player paused rather than resuming it.
        stream.showFirstFrame();
        assertFalse(stream.isPlaying());
        assertEquals(State.PAUSED, shadowOf(player).getState());
        stream.release();
        assertEquals(State.END, shadowOf(player).getState());
    }

    @Test
    public void aCallInADisallowedStateMovesToError() throws Exception {
        stream.setDataSource("live.m3u8");
        // seekTo before preparing is disallowed: the control enters its error state, with position
        // -1, and then ignores prepareAsync, so the player stays INITIALIZED.
        stream.seekTo(100);
        assertEquals(-1, stream.getCurrentPosition());
        stream.prepareAsync();
        assertEquals(State.INITIALIZED, shadowOf(player).getState());
    }

    @Test
    public void durationAndPositionOutsideTheirStates() throws Exception {
        assertEquals(-1, stream.getDuration());
        assertEquals(0, stream.getCurrentPosition());
        stream.setDataSource("live.m3u8");
        stream.prepareAsync();
        assertEquals(-1, stream.getDuration());
    }

    @Test
    public void errorCode1IsHandledOthersMoveToError() throws Exception {
        prepare();
        stream.start();
        // Code 1 leaves playback running; code 100 sends the control to its error state.
        shadowOf(player).invokeErrorListener(1, 0);
        assertTrue(stream.isPlaying());
        shadowOf(player).invokeErrorListener(100, 0);
        assertEquals(-1, stream.getCurrentPosition());
    }

    @Test
    public void resetAllowsANewSource() throws Exception {
        prepare();
        stream.start();
        // After reset the same source can be set again and preparation starts.
        stream.reset();
        stream.setDataSource("live.m3u8");
        stream.prepareAsync();
        assertEquals(State.PREPARING, shadowOf(player).getState());
    }
}
