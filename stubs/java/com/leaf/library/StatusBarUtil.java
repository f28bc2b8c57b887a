/*
 * Stand-in for the StatusBarUtil library (com.leaf.library), which no registry serves: colours
 * the status bar through the framework window.
 */
package com.leaf.library;

import android.app.Activity;
import android.graphics.Color;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * Colours the status bar; alpha (0-255) darkens the colour towards black.
     */
    public static void setColor(Activity activity, int color, int alpha) {
        float brightness = 1 - alpha / 255f;
        int shaded = Color.argb(255, (int) (Color.red(color) * brightness + 0.5), (int) (Color.green(color) * brightness + 0.5),
                (int) (Color.blue(color) * brightness + 0.5));
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(shaded);
    }
}
