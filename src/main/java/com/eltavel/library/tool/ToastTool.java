package com.eltavel.library.tool;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 吐司工具：同一时间只显示一条
 */
public class ToastTool {
    private static Toast sToast;

    public static void toastByTag(Context context, String message) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        sToast.show();
    }

    /**
     * 为空时提示message并返回true
     */
    public static boolean checkStrEmpty(Context context, String str, String message) {
        if (TextUtils.isEmpty(str)) {
            toastByTag(context, message);
            return true;
        }
        return false;
    }
}
