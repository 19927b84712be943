/*
 * Holds whether the SDK's UI is showing, in a volatile int so that any thread reads the latest
 * value set.
 */
package com.norratia.android;

/** Whether the SDK's UI shows. */
public class UiState {
   public static final int HIDDEN = 0;
   public static final int SHOWING = 1;
   private static volatile int state = HIDDEN;

   public static void setState(int newState) {
      state = newState;
   }

   public static int getState() {
      return state;
   }
}
