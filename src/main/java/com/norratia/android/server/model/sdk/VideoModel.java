/*
 * Builds a VideoModel from one feed entry. A missing video_id gives an empty string, and
 * thumbnails is always set, with regular left null when the entry has no "thumbnails" object or no
 * "regular" key.
 */
package com.norratia.android.server.model.sdk;

import org.json.JSONObject;

/** A video as the server's feeds list it. */
public class VideoModel {
   public String video_id;
   public Thumbnails thumbnails;

   public static class Thumbnails {
      public String regular;
   }

   public static VideoModel fromJson(JSONObject json) {
      VideoModel video = new VideoModel();
      video.video_id = json.optString("video_id");
      video.thumbnails = new Thumbnails();
      JSONObject thumbnails = json.optJSONObject("thumbnails");
      video.thumbnails.regular = thumbnails == null ? null : thumbnails.optString("regular", null);
      return video;
   }
}
