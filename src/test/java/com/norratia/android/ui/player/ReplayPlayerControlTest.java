/*
 * Exercises ReplayPlayerControl, which runs a video MediaPlayer and an audio MediaPlayer as one
 * player, against Robolectric's ShadowMediaPlayer. Every source is registered as 3000 ms long with
 * its own preparation delay, and the main looper is advanced by hand so preparation, playback and
 * completion happen at known times. wire() routes both players' prepared callbacks, the video's
 * completion and the video's errors into the control, which is how its prepared, completed and
 * error states change.
 */
package com.norratia.android.ui.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ReplayPlayerControlTest {
    private final MediaPlayer video = new MediaPlayer();
    private final MediaPlayer audio = new MediaPlayer();
    private final ReplayPlayerControl replay = new ReplayPlayerControl(video, audio);

    /**
     * Shared with StreamingPlayerControlTest through a static import; registers a 3000 ms source
     * that needs preparationDelay ms of looper time to prepare.
     */
    static void media(String path, int preparationDelay) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new MediaInfo(3000, preparationDelay));
    }

    /**
     * Advances the main looper by ms, firing any prepared, completion or error callbacks that fall
     * due in that span.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Before
    public void wire() {
        media("v.mp4", 100);
        media("a.m4a", 300);
        video.setOnPreparedListener(replay::onPrepared);
        audio.setOnPreparedListener(replay::onPrepared);
        video.setOnCompletionListener(mp -> replay.setCompleted());
        video.setOnErrorListener((mp, what, extra) -> replay.onError(what));
    }

    @Test
    public void playsVideoAndAudioAsOne() throws Exception {
        replay.setDataSource("v.mp4", "a.m4a");
        replay.prepareAsync();
        // Video (100 ms) is ready at 150 but audio (300 ms) is not, so the control stays
        // unprepared until both are ready, which happens by 350.
        idle(150);
        assertFalse(replay.isPrepared()); // video ready, audio not yet
        idle(200);
        assertTrue(replay.isPrepared());
        assertEquals(3000, replay.getDuration());
        replay.start();
        idle(500);
        assertTrue(replay.isPlaying());
        assertEquals(State.STARTED, shadowOf(audio).getState());
        replay.seekTo(2000);
        idle(150);
        assertEquals(video.getCurrentPosition(), audio.getCurrentPosition());
        replay.pause();
        assertEquals(State.PAUSED, shadowOf(audio).getState());
        replay.start();
        // Restarted near 2000 of 3000 ms, one more second runs the video to its end and fires the
        // completion listener.
        idle(1000);
        assertTrue(replay.isCompleted());
        replay.release();
        assertEquals(State.END, shadowOf(video).getState());
        assertEquals(State.END, shadowOf(audio).getState());
    }

    @Test
    public void aCallInADisallowedStateMovesToError() {
        // start() before any data source is disallowed: the control enters its error state, where
        // position reads -1, and the video is never started.
        replay.start();
        assertEquals(-1, replay.getCurrentPosition());
        assertEquals(State.IDLE, shadowOf(video).getState());
    }

    @Test
    public void durationAndPositionOutsideTheirStates() throws Exception {
        assertEquals(-1, replay.getDuration());
        assertEquals(0, replay.getCurrentPosition());
        replay.setDataSource("v.mp4", "a.m4a");
        replay.prepareAsync();
        assertEquals(-1, replay.getDuration());
    }

    @Test
    public void aMissingAudioPathReleasesTheAudioPlayer() throws Exception {
        // A null audio path releases the audio player at once, so preparation depends on the video
        // alone.
        replay.setDataSource("v.mp4", null);
        assertEquals(State.END, shadowOf(audio).getState());
        replay.prepareAsync();
        idle(150);
        assertTrue(replay.isPrepared());
        replay.reset();
        assertEquals(State.IDLE, shadowOf(video).getState());
        assertEquals(State.END, shadowOf(audio).getState());
    }

    @Test
    public void errorCode1IsHandledOthersMoveToError() throws Exception {
        replay.setDataSource("v.mp4", "a.m4a");
        replay.prepareAsync();
        idle(350);
        replay.start();
        // Error code 1 is absorbed and playback continues; any other code makes onError return
        // false and puts the control in its error state.
        shadowOf(video).invokeErrorListener(1, 0);
        assertTrue(replay.isPlaying());
        assertFalse(replay.onError(100));
        assertEquals(-1, replay.getCurrentPosition());
    }

    @Test
    public void resetAllowsANewSourceWhosePrepareWaitsForBoth() throws Exception {
        replay.setDataSource("v.mp4", "a.m4a");
        replay.prepareAsync();
        idle(350);
        replay.start();
        replay.reset();
        // The delays are swapped so the video now finishes last, showing that prepare waits for
        // both players whichever is ready first.
        media("v2.mp4", 300);
        media("a2.m4a", 100);
        replay.setDataSource("v2.mp4", "a2.m4a");
        assertEquals(DataSource.toDataSource("a2.m4a"), shadowOf(audio).getDataSource());
        replay.prepareAsync();
        idle(150);
        assertFalse(replay.isPrepared()); // audio ready, video not yet
        idle(200);
        assertTrue(replay.isPrepared());
    }
}
