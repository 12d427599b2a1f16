package com.selteria.bicoloredprogress;

import android.content.Context;

public class AppUtils {

    public static float convertDpToPixel(float dp, Context context) {
        if (context == null)
            return 0.0f;

        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }
}
