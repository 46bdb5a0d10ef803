/*
 * Converts density-independent pixels to physical pixels using the system display density,
 * rounding to the nearest pixel.
 */
package com.tormelin.component.emoji;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public abstract class DensityUtils {

    public static int dpToPx(float dpValue) {
        Resources system = Resources.getSystem();
        DisplayMetrics dm = system.getDisplayMetrics();
        float scale = dm.density;
        // Adding 0.5 before truncation rounds: 23dp at density 1.5 gives 34.5 + 0.5 = 35.
        return (int) (dpValue * scale + 0.5f);
    }
}
