/*
 * Stand-in for a helper that the video-sharing SDK was built against (not served): resources
 * looked up by name in the app's own resources.
 */
package lib.ui.compat.res;

import android.content.Context;

public class ResourceLookup {
   private static Context context;

   public static void init(Context appContext) {
      context = appContext;
   }

   public static int getIdentifier(String type, String name) {
      return context.getResources().getIdentifier(name, type, context.getPackageName());
   }

   public static int getColor(String name) {
      return context.getResources().getColor(getIdentifier("color", name), null);
   }

   public static int getDimension(String name) {
      return context.getResources().getDimensionPixelSize(getIdentifier("dimen", name));
   }
}
