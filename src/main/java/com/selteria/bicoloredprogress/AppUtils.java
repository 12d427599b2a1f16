/*
 * Converts a dp length to pixels by scaling it by densityDpi over the 160 dpi default, so 10 dp at
 * 320 dpi gives 20 px; a null context yields 0.
 */
package com.selteria.bicoloredprogress;

import android.content.Context;
import android.util.DisplayMetrics;

public class AppUtils {

    public static float convertDpToPixel(float dp, Context context) {
        if (context == null)
            return 0.0f;

        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
