/*
 * Stand-in for part of the UI compatibility library that the video-sharing SDK was built against
 * (not served): an Activity whose fragment manager works over the framework's fragments.
 */
package lib.ui.compat.app;

import android.app.Activity;

public class CompatFragmentActivity extends Activity {
   private CompatFragmentManager fragmentManager;

   public CompatFragmentManager getSupportFragmentManager() {
      if(this.fragmentManager == null) {
         this.fragmentManager = new CompatFragmentManager(this.getFragmentManager());
      }
      return this.fragmentManager;
   }
}
