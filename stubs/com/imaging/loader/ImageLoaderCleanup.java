/*
 * Stand-in for the image-loading library's clean-up (not served): releasing a loader shuts its
 * Picasso instance down (threads, memory cache); the next ImageLoader.with makes a new one.
 */
package com.imaging.loader;

public class ImageLoaderCleanup {

   public static final class Releaser {

      public static void release(ImageLoader loader) {
         ImageLoader.forget(loader);
         loader.picasso.shutdown();
      }
   }
}
