/*
 * Gives a view a dim press highlight. A touch down inside the view sets a dim colour; lifting or
 * cancelling clears the background, and any event outside the view's bounds clears it as well.
 */
package com.norratia.android.ui.player;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import lib.ui.compat.res.ResourceLookup;

public final class DimOnTouchListener implements View.OnTouchListener {
   @Override
   @SuppressLint({"ClickableViewAccessibility"})
   public final boolean onTouch(View view, MotionEvent event) {
      float x = event.getX();
      float y = event.getY();
      // Event coordinates are relative to the view, so "inside" means 0 to width and 0 to height.
      // For example, x = -3 or x = 101 on a 100-wide view counts as outside.
      if(!(x < 0.0F) && !(x > view.getWidth()) && !(y < 0.0F) && !(y > view.getHeight())) {
         switch(event.getAction()) {
         case MotionEvent.ACTION_DOWN:
            view.setBackgroundColor(ResourceLookup.getColor("norratiaDimButton"));
            break;
         case MotionEvent.ACTION_UP:
         case MotionEvent.ACTION_CANCEL:
            // setBackground exists from API 16 on, so older devices use setBackgroundDrawable.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
               view.setBackground(null);
            } else {
               view.setBackgroundDrawable(null);
            }
            break;
         default:
            break;
         }

         // Returning false leaves the event unconsumed, so the view's own click handling still
         // runs.
         return false;
      }

      // The touch left the view: drop the dim highlight.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
         view.setBackground(null);
      } else {
         view.setBackgroundDrawable(null);
      }
      return false;
   }
}
