/*
 * Stand-in for part of the UI compatibility library that the video-sharing SDK was built against
 * (not served): a pager adapter that puts each position's fragment into the pager and keeps it
 * (a page that leaves the pager is detached, not removed, and is found again by its tag, also
 * after the activity is recreated).
 */
package lib.ui.compat.app;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class CompatFragmentPagerAdapter extends PagerAdapter {
   private final CompatFragmentManager fragmentManager;
   private FragmentTransaction transaction;

   public CompatFragmentPagerAdapter(CompatFragmentManager fragmentManager) {
      this.fragmentManager = fragmentManager;
   }

   public abstract CompatFragment getItem(int position);

   private FragmentTransaction transaction() {
      if(this.transaction == null) {
         this.transaction = this.fragmentManager.beginTransaction();
      }
      return this.transaction;
   }

   @Override
   public Object instantiateItem(ViewGroup container, int position) {
      String tag = "android:switcher:" + container.getId() + ":" + position;
      Fragment fragment = this.fragmentManager.findFragmentByTag(tag);
      if(fragment != null) {
         this.transaction().attach(fragment);
      } else {
         fragment = this.getItem(position);
         this.transaction().add(container.getId(), fragment, tag);
      }
      return fragment;
   }

   @Override
   public void destroyItem(ViewGroup container, int position, Object object) {
      this.transaction().detach((Fragment) object);
   }

   @Override
   public void finishUpdate(ViewGroup container) {
      if(this.transaction != null) {
         this.transaction.commitNowAllowingStateLoss();
         this.transaction = null;
      }
   }

   @Override
   public boolean isViewFromObject(View view, Object object) {
      return ((Fragment) object).getView() == view;
   }
}
