/*
 * Converts dp to pixels using the system density, rounding the result: 10 dp at density 2.75 is
 * 27.5, which gives 28. getScreenWidth reads the width from the given context's display metrics.
 */
package app.chat.ui;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to pixel conversion and screen size.
 */
public class DensityUtil {
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
