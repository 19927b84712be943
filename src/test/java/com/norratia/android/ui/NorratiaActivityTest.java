/*
 * Drives NorratiaActivity under Robolectric against a fresh SharingServer for each test, after
 * pointing NorratiaSettings at the application, the credentials and the server's URL. Each test
 * builds the activity in a mode and checks its tabs, pages, filled feed lists, Back handling, font
 * and orientation, and what recreation takes from saved state.
 */
package com.norratia.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norratia.android.Norratia;
import com.norratia.android.NorratiaSettings;
import com.norratia.android.UiState;
import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.ui.fragment.ShareFragment;
import com.norratia.android.ui.fragment.VideoFeedFragment;
import com.norratia.android.ui.views.CustomViewPager;
import com.norratia.android.ui.views.NorratiaTab;
import com.norratia.android.ui.views.NorratiaTab.TabType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import lib.ui.compat.res.ResourceLookup;
import sharingserver.SharingServer;

@RunWith(RobolectricTestRunner.class)
public class NorratiaActivityTest {
   private SharingServer server;

   @Before
   public void setUp() throws Exception {
      // Started first so that its URL can go into the settings below; each test gets its own
      // server, which tearDown stops.
      server = SharingServer.start();
      // Must come before the calls below, because the settings read and write preferences through
      // this context.
      NorratiaSettings.init(RuntimeEnvironment.getApplication());
      Norratia.initKeyAndSecret("key", "secret", "UZF");
      NorratiaSettings.setServerUrl(server.url());
   }

   @After
   public void tearDown() {
      server.stop();
   }

   private static Intent intent() {
      return new Intent(RuntimeEnvironment.getApplication(), NorratiaActivity.class);
   }

   /**
    * setup() runs the activity through create, start, postCreate, resume and visible, with the
    * mode as its only extra.
    */
   private static ActivityController<NorratiaActivity> open(int mode) {
      return Robolectric.buildActivity(NorratiaActivity.class, intent().putExtra("mode", mode)).setup();
   }

   /**
    * Polls for up to 15 seconds, running posted main-looper tasks 50 ms at a time so that fetched
    * feeds reach their lists, and fails if the condition still does not hold.
    */
   private static void waitFor(BooleanSupplier done) throws InterruptedException {
      for(long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
         Thread.sleep(10);
      }
      assertTrue(done.getAsBoolean());
   }

   /**
    * Renders the bar as its labels with a star after the selected one, e.g. "Watch Share* Profile"
    * when the second tab is selected; trim drops the final space.
    */
   private static String words(NorratiaActivity activity) {
      StringBuilder words = new StringBuilder();
      for(NorratiaTab tab : activity.getTabBar()) {
         words.append(tab.getText()).append(tab.isSelected() ? "* " : " ");
      }
      return words.toString().trim();
   }

   @Test
   public void modeZeroOpensWithItsTabsWhichSwitchPagesAndTheBackControlCloses() {
      ActivityController<NorratiaActivity> controller = open(0);
      NorratiaActivity activity = controller.get();
      CustomViewPager pager = activity.getViewPager();
      assertEquals("Watch* Share Profile", words(activity));
      // 1 is UiState.SHOWING, expected while the activity is up.
      assertEquals(1, UiState.getState());
      assertEquals(Norratia.getActivityOrientation(), activity.getRequestedOrientation());
      // Expects the start to have replaced Typeface.SANS_SERIF with the asset font.
      assertEquals("proximanova_light.otf", shadowOf(Typeface.SANS_SERIF).getFontDescription().getFamilyName());

      NorratiaTab share = activity.getTabBar().get(1);
      share.performClick();
      assertEquals(1, pager.getCurrentItem());
      assertEquals("Watch Share* Profile", words(activity));
      // Moving the pager directly, not through a click, must still move the star, which happens
      // through the page-change listener.
      pager.setCurrentItem(2);
      assertEquals("Watch Share Profile*", words(activity));

      activity.findViewById(ResourceLookup.getIdentifier("id", "tabbar_back")).performClick();
      assertTrue(activity.isFinishing());
      controller.pause().stop().destroy();
      // 0 is UiState.HIDDEN, expected once the activity is destroyed.
      assertEquals(0, UiState.getState());
      // The pager stays on page 2, so destruction must have removed the tab's click listener.
      share.performClick();
      assertEquals(2, pager.getCurrentItem());
   }

   @Test
   public void feedPagesShowTheServersVideosWithTheirThumbnails() throws Exception {
      CustomViewPager pager = open(0).get().getViewPager();
      ListView watch = (ListView) pager.getChildAt(0);
      ListView profile = (ListView) pager.getChildAt(2);
      // Rows are image views. The watch feed must show three and the profile feed one, with the
      // first and last watch thumbnails loaded as bitmaps.
      waitFor(() -> watch.getChildCount() == 3 && profile.getChildCount() == 1
            && ((ImageView) watch.getChildAt(0)).getDrawable() instanceof BitmapDrawable
            && ((ImageView) watch.getChildAt(2)).getDrawable() instanceof BitmapDrawable);
      assertEquals("w-101", ((VideoModel) watch.getAdapter().getItem(0)).video_id);
      assertEquals("p-201", ((VideoModel) profile.getAdapter().getItem(0)).video_id);
      BitmapDrawable thumbnail = (BitmapDrawable) ((ImageView) watch.getChildAt(0)).getDrawable();
      // The decoded thumbnail must be 64 pixels wide.
      assertEquals(64, thumbnail.getBitmap().getWidth());
   }

   @Test
   public void shareTabShowsTheSharePage() {
      TextView page = (TextView) open(0).get().getViewPager().getChildAt(1);
      assertEquals("Share your game videos", page.getText().toString());
   }

   @Test
   public void eachModeHasItsPagesWithTheFragmentAndArgumentsOfEachTab() {
      NorratiaActivity full = open(0).get();
      NorratiaActivity.TabPagerAdapter adapter = (NorratiaActivity.TabPagerAdapter) full.getViewPager().getAdapter();
      assertEquals(3, adapter.getCount());
      // Using -1 as the default makes a missing type argument fail the check rather than match.
      assertEquals(0, ((VideoFeedFragment) adapter.getItem(0)).getArguments().getInt("type", -1));
      assertTrue(adapter.getItem(1) instanceof ShareFragment);
      assertEquals(1, ((VideoFeedFragment) adapter.getItem(2)).getArguments().getInt("type", -1));

      NorratiaActivity watchOnly = open(1).get();
      adapter = (NorratiaActivity.TabPagerAdapter) watchOnly.getViewPager().getAdapter();
      assertEquals(2, adapter.getCount());
      assertEquals("Watch* Profile", words(watchOnly));
      Fragment profile = adapter.getItem(1);
      assertEquals(1, ((VideoFeedFragment) profile).getArguments().getInt("type", -1));
      // indexOfTabType gives a type's position in the mode, or -1 when the mode lacks that type.
      assertEquals(1, watchOnly.indexOfTabType(TabType.PROFILE));
      assertEquals(-1, watchOnly.indexOfTabType(TabType.SHARE));
   }

   @Test
   public void recreationTakesModeOrientationTabAndCredentialsFromTheSavedState() {
      ActivityController<NorratiaActivity> first = open(1);
      first.get().getTabBar().get(1).performClick();
      Bundle saved = new Bundle();
      first.saveInstanceState(saved);
      // The changed credentials and landscape qualifiers would show up below if recreation read
      // the current settings or configuration instead of the saved state.
      Norratia.initKeyAndSecret("other", "other", "other");
      RuntimeEnvironment.setQualifiers("+land");

      // The new intent asks for mode 0, but the saved mode 1 must win.
      ActivityController<NorratiaActivity> second = Robolectric.buildActivity(NorratiaActivity.class, intent().putExtra("mode", 0));
      NorratiaActivity again = second.create(saved).get();
      // Checked right after create, so the saved tab must be selected before start or
      // restoreInstanceState run.
      assertEquals("Watch Profile*", words(again));
      second.start().restoreInstanceState(saved).postCreate(saved).resume();
      assertEquals(1, again.getViewPager().getCurrentItem());
      assertEquals(first.get().getRequestedOrientation(), again.getRequestedOrientation());
      // The saved credentials must be written back over the other values.
      assertEquals("key", NorratiaSettings.getDevKey());
      assertEquals("secret", NorratiaSettings.getDevSecret());
      assertEquals("UZF", NorratiaSettings.getAppName());
   }

   @Test
   public void aStartWithoutExtrasFinishesAndIsDestroyedCleanly() {
      // With no mode extra, the activity finishes during create, and destroy must still succeed.
      ActivityController<NorratiaActivity> controller = Robolectric.buildActivity(NorratiaActivity.class, intent()).create();
      assertTrue(controller.get().isFinishing());
      controller.destroy();
   }

   @Test
   public void backOnAnotherTabReturnsToTheFirstAndBackOnTheFirstCloses() {
      NorratiaActivity activity = open(0).get();
      // From tabs 1 and 2, Back returns to page 0 and reselects Watch without finishing; only Back
      // on the first tab closes the activity.
      for(int tab = 1; tab <= 2; tab++) {
         activity.getTabBar().get(tab).performClick();
         activity.onBackPressed();
         assertEquals(0, activity.getViewPager().getCurrentItem());
         assertEquals("Watch* Share Profile", words(activity));
         assertFalse(activity.isFinishing());
      }
      activity.onBackPressed();
      assertTrue(activity.isFinishing());
   }
}
