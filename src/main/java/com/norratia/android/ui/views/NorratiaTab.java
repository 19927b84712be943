/*
 * A text-view tab whose label, text colours and background come from resources looked up by name.
 * Its type fixes the label, and its index is its position in the bar.
 */
package com.norratia.android.ui.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Locale;

import lib.ui.compat.res.ResourceLookup;

/** A tab in the tab bar: its word (string norratia_tab_<type>); the selected tab shows lit. */
public class NorratiaTab extends TextView {
   public enum TabType { WATCH, SHARE, PROFILE }

   private final TabType type;
   private final int index;

   public NorratiaTab(Context context, TabType type, int index) {
      super(context);
      this.type = type;
      this.index = index;
      this.setText(ResourceLookup.getIdentifier("string", "norratia_tab_" + type.name().toLowerCase(Locale.ROOT)));
      this.setGravity(Gravity.CENTER);
      this.setTextColor(context.getResources().getColorStateList(ResourceLookup.getIdentifier("color", "z_norratia_tab_text")));
      this.setBackgroundResource(ResourceLookup.getIdentifier("drawable", "z_norratia_tab"));
   }

   public TabType getType() {
      return this.type;
   }

   public int getIndex() {
      return this.index;
   }
}
