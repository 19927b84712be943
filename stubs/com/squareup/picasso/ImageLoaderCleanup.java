/*
 * Stand-in for the video-sharing SDK's clean-up helper for Picasso (not served): releasing a
 * Picasso instance empties its memory cache of thumbnails. It sits in Picasso's package to reach
 * that cache.
 */
package com.squareup.picasso;

public class ImageLoaderCleanup {

   public static final class Releaser {

      public static void release(Picasso picasso) {
         picasso.cache.clear();
      }
   }
}
