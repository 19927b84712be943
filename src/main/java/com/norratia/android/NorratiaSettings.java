package com.norratia.android;

import android.content.Context;
import android.content.SharedPreferences;

import lib.ui.compat.res.ResourceLookup;

/**
 * The SDK's settings, kept in the app's shared preferences: the developer's key and secret, the
 * app's name and the base URL of the video-sharing server.
 */
public class NorratiaSettings {
   private static final String PREFERENCES = "norratia_settings";
   private static Context context;

   public static void init(Context anyContext) {
      context = anyContext.getApplicationContext();
      ResourceLookup.init(context);
   }

   public static Context getContext() {
      return context;
   }

   private static SharedPreferences preferences() {
      return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
   }

   private static void put(String key, String value) {
      preferences().edit().putString(key, value).apply();
   }

   public static String getDevKey() {
      return preferences().getString("dev_key", null);
   }

   public static void setDevKey(String devKey) {
      put("dev_key", devKey);
   }

   public static String getDevSecret() {
      return preferences().getString("dev_secret", null);
   }

   public static void setDevSecret(String devSecret) {
      put("dev_secret", devSecret);
   }

   public static String getAppName() {
      return preferences().getString("app_name", null);
   }

   public static void setAppName(String appName) {
      put("app_name", appName);
   }

   /** The video-sharing server's base URL, without a trailing slash. */
   public static String getServerUrl() {
      return preferences().getString("server_url", null);
   }

   public static void setServerUrl(String serverUrl) {
      put("server_url", serverUrl);
   }
}
