/*
 * Swaps a static default Typeface field, such as SANS_SERIF, for a font loaded from the app's
 * assets, by reflection. NorratiaSettings.init must run first, because the assets come from its
 * context.
 */
package com.norratia.android.fonts;

import android.graphics.Typeface;

import com.norratia.android.Norratia;
import com.norratia.android.NorratiaSettings;

import java.lang.reflect.Field;

/** Replaces one of Typeface's static default fonts with a font from the app's assets. */
public final class FontOverride {

   public static void setDefaultFont(String staticTypefaceFieldName, String fontAssetName) {
      Typeface font = Typeface.createFromAsset(NorratiaSettings.getContext().getAssets(), fontAssetName);
      try {
         Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
         field.setAccessible(true);
         field.set(null, font);
      } catch (NoSuchFieldException | IllegalAccessException e) {
         // A missing or inaccessible field is only logged, and the default font stays in place.
         Norratia.Logger.error("FontOverride", "Can't set Typeface." + staticTypefaceFieldName + ": " + e);
      }
   }
}
