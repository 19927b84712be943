/*
 * Checks each WebView navigation against a redirect prefix. On a match it passes the URL and
 * request to AuthCenter, finishes the activity, and cancels the load.
 */
package com.norratia.android.ui.player;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norratia.android.AuthCenter;
import com.norratia.oauth.client.model.AuthRequest;

/**
 * Like AuthRedirectClient, but the matched URL goes to handleRedirect with only the request.
 */
public class SimpleRedirectClient extends WebViewClient {
   private AuthRequest request;
   private String redirectPrefix;
   public Activity activity;

   public SimpleRedirectClient(String redirectPrefix, AuthRequest request, Activity activity) {
      this.redirectPrefix = redirectPrefix;
      this.request = request;
      this.activity = activity;
   }

   @Override
   public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // A null URL never matches. Every non-matching URL returns false and loads normally.
      if(url != null && url.startsWith(this.redirectPrefix)) {
         AuthCenter.handleRedirect(url, this.request);
         this.activity.finish();
         return true;
      }

      return false;
   }
}
