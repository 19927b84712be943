/*
 * Returns an empty list view at once and fills it later. A named thread fetches the feed chosen by
 * the "type" argument, then posts to the main looper to set a VideoFeedAdapter with the videos. A
 * failed fetch is only logged and leaves the list without an adapter.
 */
package com.norratia.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norratia.android.Norratia;
import com.norratia.android.server.FeedRequest;
import com.norratia.android.server.model.sdk.VideoModel;
import com.norratia.android.ui.player.VideoFeedAdapter;

import java.util.List;

import lib.ui.compat.res.ResourceLookup;

/**
 * A feed of video thumbnails: argument "type" 0 the watch feed, 1 the profile's videos. The feed
 * is fetched off the UI thread and then shown through VideoFeedAdapter.
 */
public class VideoFeedFragment extends Fragment {

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      final ListView list = (ListView) inflater.inflate(ResourceLookup.getIdentifier("layout", "z_norratia_feed"), container, false);
      // Taken here, on the UI thread, for use when the fetched list is shown later.
      final Context context = this.getActivity();
      // The fragment needs an arguments bundle; a missing "type" key means the watch feed.
      final int type = this.getArguments().getInt("type", FeedRequest.WATCH);
      final Handler main = new Handler(Looper.getMainLooper());
      new Thread(new Runnable() {
         @Override
         public void run() {
            try {
               final List<VideoModel> videos = FeedRequest.fetch(type);
               // Views may only be changed on the main thread, so the adapter is set there.
               main.post(new Runnable() {
                  @Override
                  public void run() {
                     list.setAdapter(new VideoFeedAdapter(context, 0, videos));
                  }
               });
            } catch (Exception e) {
               Norratia.Logger.error("VideoFeedFragment", "Feed " + type + " not loaded: " + e);
            }
         }
      }, "norratia-feed-" + type).start();
      return list;
   }
}
