/*
 * Turns a file into a Uri another app can open, choosing the scheme by Android version.
 */
package fr.daldanix.com.tool;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 7.0及以上用清单里的FileProvider得到文件的content Uri
 */
public class FileProvider7Tool {

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
