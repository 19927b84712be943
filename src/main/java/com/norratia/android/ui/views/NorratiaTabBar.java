/*
 * Builds one NorratiaTab per type of the mode into the tabbar view and gives each its list
 * position as its index, so get(i), select(i) and pager page i all name the same tab. cleanUp
 * empties both the view and the list, after which iteration yields nothing.
 */
package com.norratia.android.ui.views;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norratia.android.ui.views.NorratiaTab.TabType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lib.ui.compat.res.ResourceLookup;

/**
 * The mode's tabs (mode 0: Watch, Share, Profile; mode 1: Watch, Profile; other modes none) in
 * the activity's tab bar (view tabbar), one of them selected.
 */
public class NorratiaTabBar implements Iterable<NorratiaTab> {
   private static final TabType[][] TABS_PER_MODE = {
         {TabType.WATCH, TabType.SHARE, TabType.PROFILE},
         {TabType.WATCH, TabType.PROFILE}};
   private final List<NorratiaTab> tabs = new ArrayList<>();
   private final ViewGroup bar;

   public NorratiaTabBar(Activity activity, int mode, int tabIndex) {
      this.bar = activity.findViewById(ResourceLookup.getIdentifier("id", "tabbar"));
      // An unknown mode, such as 2 or -1, yields no tabs rather than an exception.
      TabType[] types = mode >= 0 && mode < TABS_PER_MODE.length ? TABS_PER_MODE[mode] : new TabType[0];
      for(int i = 0; i < types.length; i++) {
         NorratiaTab tab = new NorratiaTab(activity, types[i], i);
         this.tabs.add(tab);
         // A width of 0 with weight 1 shares the bar equally, so each of mode 0's three tabs takes
         // a third.
         this.bar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
      }
      this.select(tabIndex);
   }

   public NorratiaTab get(int position) {
      return this.tabs.get(position);
   }

   /** Selects the tab at tabIndex and unselects the others. */
   public void select(int tabIndex) {
      for(NorratiaTab tab : this.tabs) {
         // A tabIndex that matches no tab, such as 5, leaves every tab unselected.
         tab.setSelected(tab.getIndex() == tabIndex);
      }
   }

   @Override
   public Iterator<NorratiaTab> iterator() {
      return this.tabs.iterator();
   }

   public void cleanUp() {
      this.bar.removeAllViews();
      this.tabs.clear();
   }
}
