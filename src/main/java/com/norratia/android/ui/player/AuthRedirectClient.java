package com.norratia.android.ui.player;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norratia.android.Norratia;

/**
 * Catches navigation to the redirect prefix, hands the URL to AuthCenter with both callbacks, and
 * closes the activity.
 */
public class AuthRedirectClient extends WebViewClient {
   private com.norratia.oauth.client.model.AuthRequest callback;
   private com.norratia.oauth.client.service.AuthService authCallback;
   private String redirectPrefix;
   public Activity activity;

   public AuthRedirectClient(String redirectPrefix, com.norratia.oauth.client.model.AuthRequest callback, com.norratia.oauth.client.service.AuthService authCallback, Activity activity) {
      this.redirectPrefix = redirectPrefix;
      this.callback = callback;
      this.authCallback = authCallback;
      this.activity = activity;
   }

   @Override
   public boolean shouldOverrideUrlLoading(WebView view, String url) {
      boolean handled;
      // A null or non-matching URL returns false, so the WebView loads it as usual.
      if(url != null && url.startsWith(this.redirectPrefix)) {
         Norratia.getAuthCenter();
         com.norratia.android.AuthCenter.handleAuthRedirect(url, this.callback, this.authCallback);
         // The activity closes only after the redirect has been passed on.
         this.activity.finish();
         handled = true;
      } else {
         handled = false;
      }

      return handled;
   }
}
