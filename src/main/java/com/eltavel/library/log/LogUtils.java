package com.eltavel.library.log;

/**
 * 日志开关
 */
public class LogUtils {
    private static boolean isDebug = false;

    public static void initParam(boolean debug) {
        isDebug = debug;
    }
}
