/*
 * Returns the height in pixels of the default display, read through the window service.
 */
package com.evrovex.fading.actionbar;

import android.content.Context;
import android.view.WindowManager;

public class Utils {

    public static int getDisplayHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Display.getHeight is deprecated, and this suppression covers it.
        @SuppressWarnings("deprecation")
        int displayHeight = wm.getDefaultDisplay().getHeight();
        return displayHeight;
    }

}
