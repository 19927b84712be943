package com.norratia.android.ui.player;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import lib.ui.compat.res.ResourceLookup;

/**
 * Tints a view while it is pressed. The tint is cleared on release, on cancel, or once the touch
 * leaves the view's bounds.
 */
public final class DimOnTouchListener implements android.view.View.OnTouchListener {
   @Override
   @SuppressLint({"ClickableViewAccessibility"})
   public final boolean onTouch(View view, MotionEvent event) {
      float x = event.getX();
      float y = event.getY();
      if(!(x < 0.0F) && !(x > (float)view.getWidth()) && !(y < 0.0F) && !(y > (float)view.getHeight())) {
         // Actions 0, 1 and 3 are MotionEvent down, up and cancel.
         switch(event.getAction()) {
         case 0:
            view.setBackgroundColor(ResourceLookup.getColor("norratiaDimButton"));
            break;
         case 1:
         case 3:
            // setBackground exists from API 16 on. Older releases need setBackgroundDrawable.
            if(Build.VERSION.SDK_INT >= 16) {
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
      if(Build.VERSION.SDK_INT >= 16) {
         view.setBackground(null);
      } else {
         view.setBackgroundDrawable(null);
      }
      return false;
   }
}
