/*
 * Reports whether the current resource configuration is landscape.
 */
package com.zalbezo.gp.utils;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtil {
   public static boolean isLandscape(Context context) {
      Configuration configuration = context.getResources().getConfiguration();
      // The orientation is first mapped to an index: portrait gives 0, landscape gives 1, and any
      // other value keeps -1 and falls to the default. Only ORIENTATION_LANDSCAPE therefore yields
      // true.
      byte orientationIndex = -1;
      switch(configuration.orientation) {
      case Configuration.ORIENTATION_PORTRAIT:
         orientationIndex = 0;
         break;
      case Configuration.ORIENTATION_LANDSCAPE:
         orientationIndex = 1;
      }

      boolean landscape;
      switch(orientationIndex) {
      case 0:
         landscape = false;
         break;
      case 1:
         landscape = true;
         break;
      default:
         landscape = false;
      }

      return landscape;
   }
}
