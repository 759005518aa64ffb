/*
 * Reads the running app's version name from the package manager.
 */
package fr.daldanix.com.tool;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppTool {

    /**
     * 当前应用的版本名
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package is not found, an empty string is returned instead of
            // throwing.
            return "";
        }
    }
}
