/*
 * Supplies a list of video thumbnails. The list passed in goes to ArrayAdapter and is also kept,
 * and the count, items, ids and views are all read from the kept list. Each row view is inflated
 * once from a named layout and then reused. Every call sizes it to fixed thumbnail dimensions and
 * has Picasso load the video's regular thumbnail keyed by its video id.
 */
package com.norratia.android.ui.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.norratia.android.server.model.sdk.VideoModel;
import com.squareup.picasso.Picasso;

import java.util.List;

import lib.ui.compat.res.ResourceLookup;

public final class VideoFeedAdapter extends ArrayAdapter {
   private List<VideoModel> videos;
   private Context context;

   public VideoFeedAdapter(Context context, int resource, List videos) {
      super(context, 0, videos);
      this.videos = videos;
      this.context = context;
   }

   @Override
   public final int getCount() {
      return this.videos.size();
   }

   @Override
   public final Object getItem(int position) {
      // Positions outside the list give null instead of throwing.
      if(position >= 0 && position < this.videos.size()) {
         return this.videos.get(position);
      }

      return null;
   }

   @Override
   public final long getItemId(int position) {
      // Ids come from video_id's hashCode, so videos with equal ids, or ids whose hashes collide,
      // share an item id.
      return this.videos.get(position).video_id.hashCode();
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      View itemView;
      if(convertView == null) {
         itemView = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceLookup.getIdentifier("layout", "z_norratia_feed_featured_item"), null);
      } else {
         itemView = convertView;
      }

      VideoModel video = this.videos.get(position);
      // The size is reapplied on every call, so a recycled view also ends up at the thumbnail
      // dimensions.
      int width = ResourceLookup.getDimension("norratiaWatchFeaturedThumbnailWidth");
      int height = ResourceLookup.getDimension("norratiaWatchFeaturedThumbnailHeight");
      itemView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
      // The inflated root must be an ImageView because of the cast. stableKey makes Picasso cache
      // by video id rather than by URL, so a changed thumbnail URL for the same id reuses the
      // cached image.
      Picasso.with(this.context).load(video.thumbnails.regular).stableKey(video.video_id).into((ImageView)itemView);
      return itemView;
   }
}
