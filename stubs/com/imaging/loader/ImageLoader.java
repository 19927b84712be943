/*
 * Stand-in for an image-loading library (not served) that the video-sharing SDK shows its
 * thumbnails with: with(context).load(url).cacheKey(key).into(imageView), handing on to Picasso
 * 2.5.2. One loader per application, until ImageLoaderCleanup releases it.
 */
package com.imaging.loader;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ImageLoader {
   private static ImageLoader shared;
   private final Context context;
   final Picasso picasso;

   private ImageLoader(Context context) {
      this.context = context;
      this.picasso = new Picasso.Builder(context).build();
   }

   public static synchronized ImageLoader with(Context context) {
      Context appContext = context.getApplicationContext();
      if(shared == null || shared.context != appContext) {
         shared = new ImageLoader(appContext);
      }
      return shared;
   }

   static synchronized void forget(ImageLoader loader) {
      if(shared == loader) {
         shared = null;
      }
   }

   public Request load(String url) {
      return new Request(this.picasso.load(url));
   }

   public static final class Request {
      private final RequestCreator creator;

      Request(RequestCreator creator) {
         this.creator = creator;
      }

      /** The key the loaded image is cached under, in place of its URL. */
      public Request cacheKey(String key) {
         this.creator.stableKey(key);
         return this;
      }

      public void into(ImageView view) {
         this.creator.into(view);
      }
   }
}
