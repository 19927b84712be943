package com.norratia.android.ui.player;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norratia.android.Norratia;

/**
 * Like AuthRedirectClient, but the matched URL goes to handleRedirect with only the request
 * callback.
 */
public class SimpleRedirectClient extends WebViewClient {
   private com.norratia.oauth.client.model.AuthRequest callback;
   private String redirectPrefix;
   public Activity activity;

   public SimpleRedirectClient(String redirectPrefix, com.norratia.oauth.client.model.AuthRequest callback, Activity activity) {
      this.redirectPrefix = redirectPrefix;
      this.callback = callback;
      this.activity = activity;
   }

   @Override
   public boolean shouldOverrideUrlLoading(WebView view, String url) {
      boolean handled;
      // A null or non-matching URL returns false, so the WebView loads it itself.
      if(url != null && url.startsWith(this.redirectPrefix)) {
         Norratia.getAuthCenter();
         com.norratia.android.AuthCenter.handleRedirect(url, this.callback);
         this.activity.finish();
         handled = true;
      } else {
         handled = false;
      }

      return handled;
   }
}
