/*
 * Hosts a full-screen tabbed screen. onCreate either restores the mode, orientation, tab index and
 * credentials from saved state or reads them from the intent. It then builds a tab bar, and the
 * pager adapter and TabFragmentManager both share that tab bar and the support fragment manager.
 * The mode sets how many pages TabPagerAdapter reports: three in DEFAULT_MODE and two in
 * WATCH_ONLY_MODE. Each page's fragment is chosen by the type of the tab at that position. Back
 * presses go to the TabFragmentManager first, and onSaveInstanceState writes the same keys that a
 * later onCreate reads back.
 */
package com.norratia.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.norratia.android.Norratia;
import com.norratia.android.NorratiaSettings;
import com.norratia.android.UiState;
import com.norratia.android.fonts.FontOverride;
import com.norratia.android.server.ui.tabs.TabFragmentManager;
import com.norratia.android.ui.fragment.ShareFragment;
import com.norratia.android.ui.fragment.VideoFeedFragment;
import com.norratia.android.ui.views.CustomViewPager;
import com.norratia.android.ui.views.NorratiaTab;
import com.norratia.android.ui.views.NorratiaTabBar;
import com.squareup.picasso.ImageLoaderCleanup;
import com.squareup.picasso.Picasso;

import lib.ui.compat.res.ResourceLookup;

public class NorratiaActivity extends FragmentActivity {
   /**
    * Mode values come from the "mode" intent extra or from saved state, and
    * TabPagerAdapter.getCount turns them into page counts.
    */
   public static final int DEFAULT_MODE = 0;
   public static final int WATCH_ONLY_MODE = 1;
   private TabPagerAdapter pagerAdapter;
   private TabFragmentManager tabFragmentManager;
   private NorratiaTabBar tabBar;
   /**
    * Starting tab passed to NorratiaTabBar. It is 0 on a fresh launch and restored from
    * "tab_index" after recreation.
    */
   private int tabIndex = 0;
   private CustomViewPager viewPager;
   private int mode;
   /**
    * Requested screen orientation. It is taken from Norratia.getActivityOrientation on a fresh
    * launch and carried through saved state, so a recreated activity asks for the same
    * orientation.
    */
   private int orientation;
   private int initProgress;

   public NorratiaTabBar getTabBar() {
      return this.tabBar;
   }

   public TabFragmentManager getTabFragmentManager() {
      return this.tabFragmentManager;
   }

   public CustomViewPager getViewPager() {
      return this.viewPager;
   }

   /**
    * Walks the tab bar in iteration order and returns the index of the first tab whose type
    * matches. It returns -1 when no tab matches, and also when the walk throws, for example while
    * tabBar is still null before onCreate has built it.
    */
   public int indexOfTabType(NorratiaTab.TabType type) {
      try {
         for(NorratiaTab tab : this.tabBar) {
            if(tab.getType() == type) {
               return tab.getIndex();
            }
         }
         return -1;
      } catch (Exception e) {
         return -1;
      }
   }

   @Override
   public void onBackPressed() {
      Norratia.Logger.log("onBackPressed");
      // The TabFragmentManager gets the first chance at a back press. The activity's default back
      // handling runs only when the manager reports that it did not consume the press.
      if(!this.tabFragmentManager.handleBackPressed()) {
         super.onBackPressed();
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      try {
         this.initProgress = 0;
         super.onCreate(savedInstanceState);
         int layoutId;
         // On recreation, settings and credentials are reinitialised from the keys that
         // onSaveInstanceState wrote. Missing ints fall back to 0, which is DEFAULT_MODE and the
         // first tab.
         if(savedInstanceState != null) {
            NorratiaSettings.init(this);
            String devKey = savedInstanceState.getString("dev_key");
            String devSecret = savedInstanceState.getString("dev_secret");
            String appName = savedInstanceState.getString("app_name");
            Norratia.initKeyAndSecret(devKey, devSecret, appName);
            this.mode = savedInstanceState.getInt("mode", 0);
            this.orientation = savedInstanceState.getInt("orientation", 0);
            this.tabIndex = savedInstanceState.getInt("tab_index", 0);
         } else {
            // On a fresh launch the intent must carry extras. Otherwise getExtras returns null,
            // getInt throws, and the catch below finishes the activity with progress = 0.
            this.mode = this.getIntent().getExtras().getInt("mode", 0);
            this.orientation = Norratia.getActivityOrientation();
         }

         // The progress counter tells in the error log how far initialization got.
         ++this.initProgress;
         // requestWindowFeature has to run before setContentView, because the framework refuses
         // window features once content is added; that is why it comes first.
         this.requestWindowFeature(Window.FEATURE_NO_TITLE);
         ++this.initProgress;
         this.setRequestedOrientation(this.orientation);
         ++this.initProgress;
         layoutId = ResourceLookup.getIdentifier("layout", "z_norratia_activity");
         ++this.initProgress;
         this.setContentView(layoutId);
         ++this.initProgress;
         this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
         ++this.initProgress;
         // The back control in the layout finishes the activity directly and does not go through
         // TabFragmentManager.handleBackPressed.
         this.findViewById(ResourceLookup.getIdentifier("id", "tabbar_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               NorratiaActivity.this.finish();
            }
         });
         ++this.initProgress;
         // The tab bar must exist before the adapter and the manager, since both are given this
         // instance.
         this.tabBar = new NorratiaTabBar(this, this.mode, this.tabIndex);
         ++this.initProgress;
         this.pagerAdapter = new TabPagerAdapter(this.getSupportFragmentManager(), this.tabBar, this.mode);
         ++this.initProgress;
         this.viewPager = (CustomViewPager)this.findViewById(ResourceLookup.getIdentifier("id", "pager"));
         ++this.initProgress;
         // Keeps up to two pages alive on each side of the current one. With three tabs, all
         // fragments stay created; for example, from page 0, page 2 is two away and is retained.
         this.viewPager.setOffscreenPageLimit(2);
         ++this.initProgress;
         this.viewPager.setAdapter(this.pagerAdapter);
         ++this.initProgress;
         Norratia.Logger.log("Initializing mTabFragmentManager...");
         ++this.initProgress;
         // Created after the pager has its adapter, so the manager receives a fully wired pager.
         this.tabFragmentManager = new TabFragmentManager(this.getSupportFragmentManager(), this.viewPager, this.tabBar);
         ++this.initProgress;
         FontOverride.setDefaultFont("SANS_SERIF", "proximanova_light.otf");
         if(savedInstanceState != null) {
            Norratia.notifyViewDidAppear();
         }

         ++this.initProgress;
         // Reached only when every step succeeded. After an exception the state is not set and the
         // activity finishes instead.
         UiState.setState(UiState.SHOWING);
      } catch (Exception e) {
         Norratia.Logger.error("NorratiaActivity", "There was an error in onCreate, progress = " + this.initProgress);
         e.printStackTrace();
         this.finish();
      }

   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Tab resources and the image loader are released before the references are dropped.
      // tabFragmentManager is null when onCreate failed and finished.
      if(this.tabFragmentManager != null) {
         this.tabFragmentManager.cleanUp();
         this.tabBar.cleanUp();
      }
      // The image loader is released even when onCreate failed and the tab objects were skipped.
      ImageLoaderCleanup.Releaser.release(Picasso.with(this.getApplicationContext()));
      Norratia.notifyViewDidDisappear();
      this.pagerAdapter = null;
      this.viewPager = null;
      this.tabFragmentManager = null;
      this.tabBar = null;
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      outState.putInt("mode", this.mode);
      outState.putInt("orientation", this.orientation);
      // Saves the pager's current page rather than the field, so a tab the user swiped to after
      // creation is the one restored.
      outState.putInt("tab_index", this.viewPager.getCurrentItem());
      outState.putString("dev_key", NorratiaSettings.getDevKey());
      outState.putString("dev_secret", NorratiaSettings.getDevSecret());
      outState.putString("app_name", NorratiaSettings.getAppName());
      super.onSaveInstanceState(outState);
   }

   /**
    * Maps pager positions to fragments by asking the tab bar for the tab at each position. Because
    * the count comes from the mode alone, the tab bar must hold at least that many tabs.
    */
   public static final class TabPagerAdapter extends FragmentPagerAdapter {
      private int mode = 0;
      private NorratiaTabBar tabBar;

      public TabPagerAdapter(FragmentManager fragmentManager, NorratiaTabBar tabBar, int mode) {
         super(fragmentManager);
         this.tabBar = tabBar;
         this.mode = mode;
      }

      @Override
      public final int getCount() {
         // Any mode other than the two constants gives zero pages.
         if(this.mode == DEFAULT_MODE) {
            return 3;
         } else if(this.mode == WATCH_ONLY_MODE) {
            return 2;
         }

         return 0;
      }

      @Override
      public final Fragment getItem(int position) {
         Fragment fragment = null;
         Bundle arguments = new Bundle();
         // The feed fragment shows the watch feed for type 0 and the profile for type 1.
         switch (this.tabBar.get(position).getType()) {
            case WATCH:
               arguments.putInt("type", 0);
               fragment = new VideoFeedFragment();
               fragment.setArguments(arguments);
               break;
            case SHARE:
               // ShareFragment is created without arguments.
               fragment = new ShareFragment();
               break;
            case PROFILE:
               arguments.putInt("type", 1);
               fragment = new VideoFeedFragment();
               fragment.setArguments(arguments);
               break;
            default:
               break;
         }

         return fragment;
      }
   }
}
