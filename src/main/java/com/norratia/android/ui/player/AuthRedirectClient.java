/*
 * Acts as the WebView client for an authorization page. Every navigation is compared with a fixed
 * prefix, and a match ends the flow instead of loading the page. The request and service are held
 * only to be forwarded along with the matched URL.
 */
package com.norratia.android.ui.player;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norratia.android.AuthCenter;
import com.norratia.oauth.client.model.AuthRequest;
import com.norratia.oauth.client.service.AuthService;

/**
 * Catches navigation to the redirect prefix, hands the URL to AuthCenter with the request and the
 * service, and closes the activity.
 */
public class AuthRedirectClient extends WebViewClient {
   private AuthRequest request;
   private AuthService authService;
   private String redirectPrefix;
   public Activity activity;

   public AuthRedirectClient(String redirectPrefix, AuthRequest request, AuthService authService, Activity activity) {
      this.redirectPrefix = redirectPrefix;
      this.request = request;
      this.authService = authService;
      this.activity = activity;
   }

   @Override
   public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // A null URL never matches. Returning true stops the WebView from loading the redirect,
      // while false lets every other URL load normally. The hand-off to AuthCenter runs before the
      // activity finishes.
      if(url != null && url.startsWith(this.redirectPrefix)) {
         AuthCenter.handleAuthRedirect(url, this.request, this.authService);
         this.activity.finish();
         return true;
      }

      return false;
   }
}
