/*
 * Checks whether an app is installed and opens its store page, showing a toast when nothing can
 * handle the store link.
 */
package fr.daldanix.com.tool;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.eltavel.library.tool.ToastTool;

public class MarketTool {

    /**
     * 是否已安装该包名的应用
     */
    public static boolean hasPackage(Context context, String packageName) {
        try {
            // Only whether this throws matters; flags 0 asks for no extra package details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开应用市场里该应用的详情页
     */
    public static void goToMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Needed when context is not an Activity, since starting an activity from another context
        // without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastTool.toastByTag(context, "没有找到应用市场");
        }
    }
}
