package com.norratia.android.server.ui.tabs;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norratia.android.ui.views.CustomViewPager;
import com.norratia.android.ui.views.NorratiaTab;
import com.norratia.android.ui.views.NorratiaTabBar;

/**
 * Joins the tab bar and the pager: a tab's click shows its page, a page shown selects its tab.
 * Back on another tab returns to the first. (The pages themselves are the pager adapter's, put in
 * through the fragment manager; nothing here needs it.)
 */
public class TabFragmentManager extends ViewPager.SimpleOnPageChangeListener {
   private final CustomViewPager pager;
   private final NorratiaTabBar tabBar;

   public TabFragmentManager(FragmentManager fragmentManager, final CustomViewPager pager, NorratiaTabBar tabBar) {
      this.pager = pager;
      this.tabBar = tabBar;
      for(final NorratiaTab tab : tabBar) {
         tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               pager.setCurrentItem(tab.getIndex());
            }
         });
      }
      pager.addOnPageChangeListener(this);
   }

   @Override
   public void onPageSelected(int position) {
      this.tabBar.select(position);
   }

   /** True when Back was used here (moved to the first tab); false lets the activity close. */
   public boolean handleBackPressed() {
      if(this.pager.getCurrentItem() == 0) {
         return false;
      }
      this.pager.setCurrentItem(0);
      return true;
   }

   public void cleanUp() {
      this.pager.removeOnPageChangeListener(this);
      for(NorratiaTab tab : this.tabBar) {
         tab.setOnClickListener(null);
      }
   }
}
