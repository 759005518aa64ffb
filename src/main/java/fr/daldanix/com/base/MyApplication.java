/*
 * Application subclass that calls LogUtils.initParam(true) once in onCreate when the process
 * starts.
 */
package fr.daldanix.com.base;

import android.app.Application;

import com.eltavel.library.log.LogUtils;

public class MyApplication extends Application {

    public static String Tag = "user_reflect";

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.initParam(true);
    }
}
