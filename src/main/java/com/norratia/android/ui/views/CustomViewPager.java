package com.norratia.android.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The pager that z_norratia_activity names (view pager). */
public class CustomViewPager extends ViewPager {

   public CustomViewPager(Context context, AttributeSet attrs) {
      super(context, attrs);
   }
}
