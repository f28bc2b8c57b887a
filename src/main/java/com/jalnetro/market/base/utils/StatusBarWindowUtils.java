/*
 * Makes an activity's status bar transparent and lays the content out beneath it.
 */
package com.jalnetro.market.base.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarWindowUtils {

    //透明状态栏，内容延伸到状态栏下方(已设置的浅色状态栏标志保留)
    public static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // setStatusBarColor takes effect only while the window draws its system bar backgrounds,
        // and the translucent flag cleared above would otherwise keep the system's
        // semi-transparent scrim.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
