/*
 * Calls the immersive-mode, loading-spinner and native-video plug-ins on the running game activity
 * in the order its scripts would, printing what each did to the view hierarchy. Views are found
 * either by resource name through id or by position among the decor view's and the video overlay's
 * children. describe reports a view's RelativeLayout margins and width, plus text, gravity and
 * colour for text views. Package-private NativeVideo methods are reached through call. The last
 * step puts the game into a new NativeVideo's private context field before calling videoPlay1.
 */
package com.veldatro.example;

import static com.veldatro.example.GameExample.print;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;
import com.veldatro.NativeLoadingDisplay;
import com.veldatro.NativeVideo;
import com.veldatro.UZF.UnityPlayerActivity;
import com.veldatro.immersiveui.ImmersiveMainActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Immersive mode, the loading spinner and the video overlay, called as the game's scripts do. */
class VideoExample {

    static void run(UnityPlayerActivity game) throws Exception {
        ImmersiveMainActivity.onInitImmersive(game);
        print(""); // onInitImmersive prints without ending its line
        // The content view's system UI flags, in hex, show what immersive mode set.
        print("Immersive: content's system UI flags 0x"
                + Integer.toHexString(game.findViewById(android.R.id.content).getSystemUiVisibility()));

        NativeLoadingDisplay spinner = new NativeLoadingDisplay();
        spinner.createindicator(game, "rg_push_large_icon", 160, 200, 1000, "Loading", 160, 260, 300);
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // The spinner's container is taken as the decor view's last child, with the caption at
        // index 0 and the image at index 1.
        ViewGroup box = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
        print("Spinner created, visible: " + (box.getVisibility() == View.VISIBLE) + "; " + describe(box.getChildAt(1))
                + "; caption " + describe(box.getChildAt(0)));
        // Text is set while the spinner is hidden and the caption read after showing, to see
        // whether that text was kept.
        spinner.settext(game, "Loading 10%");
        spinner.showindicator(game);
        print("Spinner shown: " + (box.getVisibility() == View.VISIBLE) + "; text sent while hidden was dropped: "
                + describe(box.getChildAt(0)));
        spinner.settext(game, "Loading 50%");
        print("Captioned: " + describe(box.getChildAt(0)));
        // The five-argument form also moves and resizes the caption, which describe shows.
        spinner.settext(game, "Almost there", 160, 300, 200);
        print("Re-captioned: " + describe(box.getChildAt(0)));
        spinner.hideindicator(game);
        print("Spinner hidden: " + (box.getVisibility() == View.GONE));

        NativeVideo video = new NativeVideo();
        // Unity passes the video's name, "intro"; the URI it resolved to is printed from the
        // shadow.
        call(video, "show", game, "intro");
        VideoView view = game.findViewById(id(game, "videoview"));
        print("Video playing " + shadowOf(view).getVideoURIString() + ": " + view.isPlaying());
        // Indexes 1 and 2 address the two overlay texts found below as videoText1 and videoText2.
        call(video, "setText", game, 1, "Tap to skip");
        call(video, "setText", game, 2, "Chapter 1");
        video.showText1(game, "Tap to skip", 40, 400, 240);
        video.showText2(game, "Chapter 1: the city", 20, 40, 280);
        // Opposite alignments for the two texts, so their gravity values differ in the printout.
        video.settext1alignment(game, -1);
        video.settext2alignment(game, 1);
        video.settext1color(game, 255, 255, 0, 255);
        video.settext2color(game, 0, 200, 255, 200);
        print("Text 1: " + describe(game.findViewById(id(game, "videoText1"))));
        print("Text 2: " + describe(game.findViewById(id(game, "videoText2"))));
        video.showImage(game, "rg_push_large_icon", 160, 100, 800);
        // The spinning image is taken as the overlay's last child, added by showImage.
        ViewGroup overlay = (ViewGroup) view.getParent();
        View image = overlay.getChildAt(overlay.getChildCount() - 1);
        print("Spinning image: " + describe(image) + ", animated: " + (image.getAnimation() != null));
        view.seekTo(4200); // the player's position when Unity pauses
        // Pause reads the position set just above.
        call(video, "pause", game);
        print("Paused: video visible " + (view.getVisibility() == View.VISIBLE) + ", overlay visible "
                + (overlay.getVisibility() == View.VISIBLE));
        view.seekTo(0); // suspend() released the player
        // The printed position shows where resume restarted playback.
        call(video, "resume", game);
        print("Resumed at " + view.getCurrentPosition() + " ms: video visible " + (view.getVisibility() == View.VISIBLE));
        shadowOf(view).getOnCompletionListener().onCompletion(null); // the device's player reports the end
        print("Finished: overlay visible " + (overlay.getVisibility() == View.VISIBLE) + "; Unity received " + UnityPlayer.RECEIVED);

        // A fresh instance with no earlier call having set its context.
        NativeVideo built = new NativeVideo();
        Field context = NativeVideo.class.getDeclaredField("m_context"); // the context an earlier call left
        context.setAccessible(true);
        // Must come before videoPlay1, which uses the context field.
        context.set(built, game);
        built.videoPlay1("intro");
        Field text1 = NativeVideo.class.getDeclaredField("mTextView1");
        text1.setAccessible(true);
        print("videoPlay1 (views built in code): text 1 " + describe((View) text1.get(built)));
    }

    /**
     * Looks up an id resource by name in the game's package; getIdentifier returns 0 when no such
     * id exists.
     */
    static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /**
     * Casts the layout params to RelativeLayout.LayoutParams, so this only works for views whose
     * parent is a RelativeLayout. A width of -1 or -2 means match-parent or wrap-content. The
     * colour is ARGB hex, e.g. opaque yellow prints as ffffff00.
     */
    static String describe(View view) {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();
        String at = "at left " + p.leftMargin + ", top " + p.topMargin + ", width " + p.width;
        if (!(view instanceof TextView)) {
            return view.getClass().getSimpleName() + " " + at;
        }
        TextView text = (TextView) view;
        return "\"" + text.getText() + "\" " + at + ", gravity 0x" + Integer.toHexString(text.getGravity())
                + ", colour #" + Integer.toHexString(text.getCurrentTextColor());
    }

    /** show/pause/resume/setText are package-private: Unity reaches them through JNI, the example by reflection. */
    static void call(Object target, String name, Object... args) throws Exception {
        // Only the class's own declared methods are searched, and argument types are not compared:
        // the first method with a matching name and arity is invoked, with boxed int arguments
        // unboxed by invoke.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(target, args);
                return;
            }
        }
        // Thrown when no declared method has both the name and that many parameters.
        throw new NoSuchMethodException(name);
    }
}
