/*
 * Exercises the video-sharing SDK's replay and streaming player controls, its two sign-in redirect
 * clients and its touch-dimming listener against Robolectric's shadow media players, activities
 * and views. Media durations and preparation delays are registered first, so each prepareAsync
 * finishes only after simulated time passes. idle advances the main looper's clock to fire the
 * shadow players' callbacks, which the listeners wired in each case forward to the control under
 * test. Results are printed from the controls and from the shadows' player states.
 */
package com.veldatro.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.norratia.android.NorratiaSettings;
import com.norratia.android.ui.player.AuthRedirectClient;
import com.norratia.android.ui.player.DimOnTouchListener;
import com.norratia.android.ui.player.ReplayPlayerControl;
import com.norratia.android.ui.player.SimpleRedirectClient;
import com.norratia.android.ui.player.StreamingPlayerControl;
import com.norratia.oauth.client.model.AuthRequest;
import com.veldatro.UZF.UnityPlayerActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

/** The video-sharing SDK's players, sign-in redirect clients and dimmed control, as a caller uses them. */
class PlayerExample {

    /**
     * The three registrations must come before any player is given these paths, since the shadow
     * players look their media up by data source.
     */
    static void run(UnityPlayerActivity game) throws Exception {
        NorratiaSettings.init(game);
        // The device's media: a 3 s replay video with its audio track, and a 10 s stream.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("replays/42/video.mp4"), new MediaInfo(3000, 200));
        // Second argument is the preparation delay: the audio track takes 400 ms to prepare, twice
        // the video's 200 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("replays/42/audio.m4a"), new MediaInfo(3000, 400));
        // A 10000 ms stream that prepares after 100 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("streams/7/live.m3u8"), new MediaInfo(10000, 100));
        // One run with an audio track and one without, so the control's single-player path is
        // shown too.
        replay(true);
        replay(false);
        stream();
        redirect(true);
        redirect(false);
        dim(game);
    }

    /**
     * Advances the main looper's clock by ms and runs everything due in that window, which is how
     * the shadow players' prepared, seek and completion callbacks get delivered.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void replay(boolean withAudio) throws Exception {
        MediaPlayer video = new MediaPlayer();
        MediaPlayer audio = new MediaPlayer();
        // Both players feed the same control's onPrepared, so it sees each player finish
        // preparing; only the video player's completion and errors are forwarded.
        ReplayPlayerControl replay = new ReplayPlayerControl(video, audio);
        video.setOnPreparedListener(replay::onPrepared);
        audio.setOnPreparedListener(replay::onPrepared);
        video.setOnCompletionListener(player -> replay.setCompleted());
        video.setOnErrorListener((player, what, extra) -> replay.onError(what));
        // Without audio, null is passed as the audio path and the audio player is never given a
        // source.
        replay.setDataSource("replays/42/video.mp4", withAudio ? "replays/42/audio.m4a" : null);
        // The audio player's shadow state, read before preparing, shows whether setDataSource gave
        // it a source.
        GameExample.print("Replay " + (withAudio ? "with" : "without") + " audio: audio player "
                + shadowOf(audio).getState() + "; prepareAsync()");
        replay.prepareAsync();
        // 250 ms passes the video's 200 ms delay but not the audio's 400 ms, so with audio only
        // one player has prepared at this point.
        idle(250);
        GameExample.print("  after 250 ms (video ready): prepared " + replay.isPrepared());
        // 250 + 200 = 450 ms passes both delays.
        idle(200);
        GameExample.print("  after 450 ms: prepared " + replay.isPrepared() + ", duration " + replay.getDuration() + " ms");
        replay.start();
        idle(500);
        GameExample.print("  start(), 500 ms later: playing " + replay.isPlaying() + " at " + replay.getCurrentPosition()
                + " ms, audio player " + shadowOf(audio).getState());
        // A seek inside the 3000 ms video; the 150 ms idle lets the seek take effect before
        // positions are read.
        replay.seekTo(2000);
        idle(150);
        GameExample.print("  seekTo(2000): video at " + video.getCurrentPosition() + " ms"
                + (withAudio ? ", audio at " + audio.getCurrentPosition() + " ms" : ""));
        replay.pause();
        GameExample.print("  pause(): playing " + replay.isPlaying() + ", video player " + shadowOf(video).getState());
        replay.start();
        // Resuming from 2000 ms and running 1200 ms reaches 3200 ms, past the 3000 ms end, so the
        // video's completion listener calls setCompleted.
        idle(1200);
        GameExample.print("  start() to the end: completed " + replay.isCompleted() + " at " + replay.getCurrentPosition() + " ms");
        // Both players' states are printed to show what release did to each.
        replay.release();
        GameExample.print("  release(): video player " + shadowOf(video).getState() + ", audio player " + shadowOf(audio).getState());
    }

    static void stream() throws Exception {
        MediaPlayer player = new MediaPlayer();
        StreamingPlayerControl stream = new StreamingPlayerControl(player);
        // The control learns preparation and buffering only through these two forwarded listeners.
        player.setOnPreparedListener(mp -> stream.setPrepared());
        player.setOnBufferingUpdateListener((mp, percent) -> stream.setBufferPercentage(percent));
        stream.setDataSource("streams/7/live.m3u8");
        // 150 ms passes the stream's 100 ms preparation delay.
        stream.prepareAsync();
        idle(150);
        GameExample.print("Stream: prepared, duration " + stream.getDuration() + " ms, buffered " + stream.getBufferPercentage() + "%");
        stream.setBufferPercentage(35); // what the player's buffering updates report
        stream.start();
        // One second of playback on a 10000 ms stream, so it is still mid-stream.
        idle(1000);
        GameExample.print("  buffered " + stream.getBufferPercentage() + "%, start(), 1 s later: playing " + stream.isPlaying()
                + " at " + stream.getCurrentPosition() + " ms");
        stream.pause();
        // Called while paused; the printed player state shows what it left the player in.
        stream.showFirstFrame();
        GameExample.print("  pause() and showFirstFrame(): playing " + stream.isPlaying() + ", player " + shadowOf(player).getState());
        stream.release();
    }

    static void redirect(boolean withService) {
        // The redirect prefix the clients watch for. The first URL starts with it and carries
        // parameters in both its query and its fragment; the second does not start with it.
        String prefix = "norratia-sample://signed-in";
        for (String url : new String[] {prefix + "?code=4d2f&state=abc#access_token=t0k%2Fen&token_type=bearer",
                "https://sign-in.example/help"}) {
            // A fresh activity per URL, so isFinishing reflects only this URL's handling.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            WebView webView = new WebView(activity);
            activity.setContentView(webView);
            AuthRequest request = new AuthRequest();
            // A one-element array lets the lambda record the request the service completed, since
            // a lambda may capture only effectively final locals.
            AuthRequest[] completed = new AuthRequest[1];
            // withService picks the client that takes a completion callback; otherwise the one
            // without.
            WebViewClient client = withService
                    ? new AuthRedirectClient(prefix, request, req -> completed[0] = req, activity)
                    : new SimpleRedirectClient(prefix, request, activity);
            webView.setWebViewClient(client);
            boolean caught = client.shouldOverrideUrlLoading(webView, url); // as the WebView asks before loading
            // completed[0] == request checks that the service was handed this very request object.
            GameExample.print(client.getClass().getSimpleName() + " " + url + ": caught " + caught + ", request "
                    + request.getParameters() + (withService ? ", service completed it " + (completed[0] == request) : "")
                    + ", activity finished " + activity.isFinishing());
        }
    }

    /**
     * The control is 200 x 80 px. Touches land at its centre (100, 40), and the move to x = 260
     * lies 60 px past its right edge.
     */
    static void dim(UnityPlayerActivity game) {
        TextView control = new TextView(game);
        control.setClickable(true);
        control.setOnTouchListener(new DimOnTouchListener());
        // Lays the view out by hand so it has bounds for the touch coordinates to fall inside or
        // outside.
        control.layout(0, 0, 200, 80);
        touch(control, MotionEvent.ACTION_DOWN, 100, 40);
        GameExample.print("Dim control: pressed, background " + background(control));
        touch(control, MotionEvent.ACTION_UP, 100, 40);
        GameExample.print("  released, background " + background(control));
        touch(control, MotionEvent.ACTION_DOWN, 100, 40);
        touch(control, MotionEvent.ACTION_MOVE, 260, 40);
        GameExample.print("  pressed again and dragged out, background " + background(control));
    }

    static void touch(View view, int action, float x, float y) {
        // The down time and event time are both set to now. The event is recycled after dispatch
        // to return it to MotionEvent's pool.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A ColorDrawable is printed as eight hex ARGB digits, e.g. opaque black as #FF000000; any
     * other background, or null, is printed through String.valueOf.
     */
    static String background(View view) {
        return view.getBackground() instanceof ColorDrawable
                ? String.format("#%08X", ((ColorDrawable) view.getBackground()).getColor()) : String.valueOf(view.getBackground());
    }
}
