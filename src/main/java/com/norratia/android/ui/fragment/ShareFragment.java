/*
 * Shows the share page by inflating the layout that ResourceLookup finds by name.
 */
package com.norratia.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lib.ui.compat.res.ResourceLookup;

/** The share page: its layout z_norratia_share. */
public class ShareFragment extends Fragment {

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // false leaves attaching to the fragment manager, which adds the returned view to the
      // container itself.
      return inflater.inflate(ResourceLookup.getIdentifier("layout", "z_norratia_share"), container, false);
   }
}
