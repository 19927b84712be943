/*
 * Static entry points of the video-sharing SDK. Logger passes messages to android.util.Log, using
 * a fixed tag for log and the caller's tag otherwise. initKeyAndSecret stores the credentials and
 * app name in NorratiaSettings. The remaining methods read the context held there or set UiState.
 */
package com.norratia.android;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;

/**
 * The video-sharing SDK's entry point: credentials, the UI's orientation and state, logging.
 */
public class Norratia {
   public static final class Logger {
      private static final String TAG = "Norratia";

      public static void log(String message) {
         Log.i(TAG, message);
      }

      public static void debug(String tag, String message) {
         Log.d(tag, message);
      }

      public static void warn(String tag, String message) {
         Log.w(tag, message);
      }

      public static void error(String tag, String message) {
         Log.e(tag, message);
      }
   }

   public static void initKeyAndSecret(String devKey, String devSecret, String appName) {
      NorratiaSettings.setDevKey(devKey);
      NorratiaSettings.setDevSecret(devSecret);
      NorratiaSettings.setAppName(appName);
   }

   /** The orientation that matches the game's screen now: landscape or portrait. */
   public static int getActivityOrientation() {
      // Reads the configuration of the context held by NorratiaSettings, so that context must
      // already be set.
      int orientation = NorratiaSettings.getContext().getResources().getConfiguration().orientation;
      // Any value other than portrait maps to landscape, including square and undefined.
      return orientation == Configuration.ORIENTATION_PORTRAIT
            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
   }

   public static void notifyViewDidAppear() {
      UiState.setState(UiState.SHOWING);
   }

   public static void notifyViewDidDisappear() {
      UiState.setState(UiState.HIDDEN);
   }
}
