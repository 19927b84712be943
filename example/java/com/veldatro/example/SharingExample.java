/*
 * Starts a local sharing server, sets the SDK up against it, and opens the sharing activity in two
 * modes the way the game does: through startActivity, picked up from Robolectric's record of
 * started activities. In the default mode it waits for the watch feed's thumbnails to load, prints
 * them, then taps the second tab and presses back twice. In watch-only mode it taps the second tab
 * and recreates the activity, printing the page, tabs and orientation that result. The server is
 * stopped in finally even if a step throws.
 */
package com.veldatro.example;

import static com.veldatro.example.GameExample.print;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.norratia.android.Norratia;
import com.norratia.android.NorratiaSettings;
import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.ui.NorratiaActivity;
import com.norratia.android.ui.views.NorratiaTab;
import com.veldatro.UZF.UnityPlayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import sharingserver.SharingServer;

/** The video-sharing UI: the game sets the SDK up and opens it, the player moves between tabs. */
class SharingExample {

    static void run(UnityPlayerActivity game) throws Exception {
        SharingServer server = SharingServer.start();
        try {
            NorratiaSettings.init(game);
            Norratia.initKeyAndSecret("uzf-dev-key", "uzf-dev-secret", "UZF");
            NorratiaSettings.setServerUrl(server.url());
            print("Sharing: SDK set up against the server stand-in at " + server.url());

            ActivityController<NorratiaActivity> ui = open(game, NorratiaActivity.DEFAULT_MODE);
            NorratiaActivity activity = ui.get();
            print("Sharing UI (mode 0) tabs: " + tabs(activity));
            // The pager's first child is taken as the watch feed's list.
            ListView watch = (ListView) activity.getViewPager().getChildAt(0);
            // Up to 1000 rounds, each advancing the looper 50 ms of simulated time and sleeping 10
            // ms of real time so background loading can finish; it ends as soon as every row shows
            // a thumbnail.
            for (int i = 0; i < 1000 && !thumbnailsShown(watch); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
            for (int i = 0; i < watch.getChildCount(); i++) {
                // Row i is matched to adapter item i, which holds while the list shows from
                // position 0.
                VideoModel video = (VideoModel) watch.getAdapter().getItem(i);
                Drawable thumbnail = ((ImageView) watch.getChildAt(i)).getDrawable();
                print("  watch feed item " + video.video_id + ", thumbnail " + (thumbnail instanceof BitmapDrawable
                        ? "shown, " + thumbnail.getIntrinsicWidth() + "x" + thumbnail.getIntrinsicHeight() + " px"
                        : "not shown") + " (" + video.thumbnails.regular + ")");
            }
            // Tab 1 is the second tab, labelled Share by the printout.
            activity.getTabBar().get(1).performClick();
            print("Tapped Share: page " + activity.getViewPager().getCurrentItem() + ", tabs: " + tabs(activity));
            // The first back press is made from Share and the second from Watch; isFinishing after
            // each shows which press closes the UI.
            activity.onBackPressed();
            print("Back on Share: page " + activity.getViewPager().getCurrentItem() + ", tabs: " + tabs(activity)
                    + ", closing: " + activity.isFinishing());
            activity.onBackPressed();
            print("Back on Watch: closing: " + activity.isFinishing());
            // Each controller is torn down before the next open builds another activity.
            ui.pause().stop().destroy();

            ui = open(game, NorratiaActivity.WATCH_ONLY_MODE);
            print("Sharing UI (mode 1) tabs: " + tabs(ui.get()));
            ui.get().getTabBar().get(1).performClick();
            // recreate builds a new activity instance, so ui.get() is read again below.
            ui.recreate();
            activity = ui.get();
            print("Recreated: " + activity.getViewPager().getAdapter().getCount() + " pages, page "
                    + activity.getViewPager().getCurrentItem() + ", tabs: " + tabs(activity)
                    + ", orientation " + activity.getRequestedOrientation() + ", app " + NorratiaSettings.getAppName());
            ui.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    /** The game starts the UI; Robolectric (the device here) launches what it started. */
    private static ActivityController<NorratiaActivity> open(UnityPlayerActivity game, int mode) {
        // startActivity only records the intent under Robolectric. Building the activity from that
        // recorded intent is what delivers the mode extra to it, and setup takes it through to
        // resumed.
        game.startActivity(new Intent(game, NorratiaActivity.class).putExtra("mode", mode));
        return Robolectric.buildActivity(NorratiaActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    /**
     * Empty lists count as not shown, so the polling loop keeps waiting until at least one row
     * exists and every row's ImageView holds a BitmapDrawable.
     */
    private static boolean thumbnailsShown(ListView feed) {
        for (int i = 0; i < feed.getChildCount(); i++) {
            if (!(((ImageView) feed.getChildAt(i)).getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
        }
        return feed.getChildCount() > 0;
    }

    /**
     * Tab texts separated by spaces, with " [selected] " after the selected one; trim removes the
     * trailing space.
     */
    private static String tabs(NorratiaActivity activity) {
        StringBuilder tabs = new StringBuilder();
        for (NorratiaTab tab : activity.getTabBar()) {
            tabs.append(tab.getText()).append(tab.isSelected() ? " [selected] " : " ");
        }
        return tabs.toString().trim();
    }
}
