/*
 * Stand-in for part of the UI compatibility library that the video-sharing SDK was built against
 * (not served): its fragment manager, handing on to the framework's.
 */
package lib.ui.compat.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class CompatFragmentManager {
   private final FragmentManager fragmentManager;

   CompatFragmentManager(FragmentManager fragmentManager) {
      this.fragmentManager = fragmentManager;
   }

   public FragmentTransaction beginTransaction() {
      return this.fragmentManager.beginTransaction();
   }

   public Fragment findFragmentByTag(String tag) {
      return this.fragmentManager.findFragmentByTag(tag);
   }
}
