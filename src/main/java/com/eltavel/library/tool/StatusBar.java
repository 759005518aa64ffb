/*
 * Makes an activity's status bar translucent and paints a tint color behind it, but only on KitKat
 * (API 19) and later; on older versions both entry points do nothing. The one-argument status call
 * passes the INVALID_VAL sentinel, which selects COLOR_DEFAULT.
 */
package com.eltavel.library.tool;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 沉浸式状态栏
 */
public class StatusBar {
    /**
     * Sentinel meaning "no color given". Because Color.WHITE is also -1, passing opaque white gets
     * COLOR_DEFAULT instead.
     */
    private static final int INVALID_VAL = -1;
    private static final int COLOR_DEFAULT = Color.parseColor("#DE2025");

    public static void status(Activity activity) {
        status(activity, INVALID_VAL);
    }

    public static void status(Activity activity, int statusColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The translucent flag is set before SystemBarTintManager is constructed, because the
            // manager reads the window's translucent-status flag when it is created.
            setTranslucentStatus(activity, true);
            SystemBarTintManager mTintManager = new SystemBarTintManager(activity);
            mTintManager.setStatusBarTintEnabled(true);
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //设置状态栏颜色

            if (statusColor != INVALID_VAL) {
                mTintManager.setTintColor(statusColor);
            } else {
                mTintManager.setTintColor(COLOR_DEFAULT);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

}
