package com.eltavel.library.util;

import android.os.Environment;

public class PhotoUtil {

    /**
     * 是否有SD卡
     */
    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
