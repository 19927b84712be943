/*
 * Fetches one feed with a blocking GET, reads the whole body into memory, decodes it as UTF-8 JSON
 * and turns each entry of its "videos" array into a VideoModel. Any status but 200, and any bad
 * JSON, ends in an exception rather than a partial list.
 */
package com.norratia.android.server;

import com.norratia.android.NorratiaSettings;
import com.norratia.android.server.model.sdk.VideoModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches a feed from the server set in NorratiaSettings: GET {server}/feeds/watch (type 0) or
 * /feeds/profile (type 1), answering {"videos": [VideoModel, ...]}. Blocks: call it off the UI
 * thread.
 */
public final class FeedRequest {
   public static final int WATCH = 0;
   public static final int PROFILE = 1;

   public static List<VideoModel> fetch(int type) throws IOException, JSONException {
      // Only PROFILE picks the profile path; any other int, such as 5, fetches the watch feed.
      URL url = new URL(NorratiaSettings.getServerUrl() + "/feeds/" + (type == PROFILE ? "profile" : "watch"));
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      try {
         // Checked before reading so that an error status gives an exception that names its code
         // and the URL.
         if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
         }
         ByteArrayOutputStream body = new ByteArrayOutputStream();
         try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for(int n; (n = in.read(buffer)) > 0; ) {
               body.write(buffer, 0, n);
            }
         }
         JSONArray items = new JSONObject(body.toString("UTF-8")).getJSONArray("videos");
         List<VideoModel> videos = new ArrayList<>();
         for(int i = 0; i < items.length(); i++) {
            videos.add(VideoModel.fromJson(items.getJSONObject(i)));
         }
         return videos;
      } finally {
         // Runs on success and after every exception, so the connection is always released.
         connection.disconnect();
      }
   }
}
