/*
 * Builds paths under external storage and wraps common file jobs: creating the app's folders,
 * writing a Bitmap as JPEG, building a path for a file name, and deleting, moving or renaming
 * files. Every method is static and stands alone. Most failures show up as a false result or a log
 * line rather than an exception.
 */
package fr.daldanix.com.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    private static final String TAG = FileUtil.class.getName();

    /**
     * Computed once when the class is first loaded; every folder constant below is built from it.
     */
    public static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String APP_DIR = ROOT + "/tianfr";
    public static final String MUSIC = APP_DIR + "/music";
    public static final String IMAGE = APP_DIR + "/image";
    public static final String ICON = APP_DIR + "/icon";
    public static final String HEAD_IMAGE = APP_DIR + "/headImage";


    /**
     * Creates each folder, with any parents, only if it is absent; the mkdirs results are ignored.
     */
    public static void initFile() {
        File musicDir = new File(MUSIC);
        if (!musicDir.exists()) {
            musicDir.mkdirs();
        }
        File imageDir = new File(IMAGE);
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        File iconDir = new File(ICON);
        if (!iconDir.exists()) {
            iconDir.mkdirs();
        }
        File headImageDir = new File(HEAD_IMAGE);
        if (!headImageDir.exists()) {
            headImageDir.mkdirs();
        }
    }


    public static boolean storeImage(Bitmap bitmap, String filePath) {
        boolean ok = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            // Writes JPEG at quality 85; ok becomes true once compress returns without throwing.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            ok = true;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            // fos stays null when the stream could not be opened, so only an opened stream is
            // flushed and closed.
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }

        return ok;
    }



    public static String makeFilePath(Context context, String url, String fileName) {
        File file = null;
        // With mounted storage the folder is url relative to the storage root; otherwise it is the
        // app cache folder and url plays no part.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            file = new File(Environment.getExternalStorageDirectory(), url);
        } else {
            file = context.getApplicationContext().getCacheDir();
        }
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        StringBuilder sb = new StringBuilder(file.getAbsolutePath());
        // Adds one separator unless one is already there, e.g. the cache path plus "a.jpg" gives
        // ".../cache/a.jpg"; a null fileName returns the folder path with a trailing separator.
        if (!sb.toString().endsWith("/")) {
            sb.append(File.separator);
        }
        if (fileName != null) {
            sb.append(fileName);
        }
        return sb.toString();
    }

    /**
     * 删除文件
     */
    public static void deleteFile(String delFile) {
        File file = new File(delFile);
        if (file.exists()) {
            // A missing file is skipped, and the delete result is not reported.
            file.delete();
        }

    }

    /**
     * 移动文件
     */
    public static boolean moveFile(String srcFileName, String destDirName) {

        File srcFile = new File(srcFileName);
        if (!srcFile.exists() || !srcFile.isFile())
            return false;

        File destDir = new File(destDirName);
        if (!destDir.exists())
            destDir.mkdirs();

        // Keeps the file name, e.g. moving "/x/a.mp3" to "/y" gives "/y/a.mp3"; renameTo can
        // return false, for example across file systems.
        return srcFile.renameTo(new File(destDirName + File.separator + srcFile.getName()));

    }

    /**
     * 文件重命名
     */
    public static boolean renameFile(String srcFileOldName, String srcFileNewName) {

        File srcFile = new File(srcFileOldName);
        if (!srcFile.exists() || !srcFile.isFile())
            return false;

        // Returns false when the source is absent or is a directory; otherwise returns the result
        // of renameTo.
        return srcFile.renameTo(new File(srcFileNewName));

    }

}
