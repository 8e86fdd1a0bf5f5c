/*
 * Measures and empties the app's cache. The internal cache directory is always included, and the
 * external one only while external storage reports mounted. getTotalCacheSize sums file lengths
 * recursively and formats the total in steps of 1024. clearAllCache deletes each entry inside
 * those directories through FileUtils.delete and leaves the directories themselves.
 */
package net.bririvan.client.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * Description :  应用缓存（内部缓存目录和外部缓存目录）的大小和清除
 */
public class DataCleanManager {

    /*
         缓存大小，如 0.0Byte、12.34KB、1.25MB
   */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getFolderSize returns 0 for a null directory, so a null getExternalCacheDir adds
            // nothing here.
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    /*
         清空缓存目录中的内容，目录本身保留
   */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static void deleteContents(File dir) {
        // A null directory, or one that can't be listed, gives null here, and then nothing is
        // deleted.
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                FileUtils.delete(child);
            }
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // listFiles gives null for a plain file, so the file's length counts; a directory adds
        // only what it contains.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    /**
     * Each step divides by 1024, and the first unit below 1 wins: 1536 gives 1.5 KB and returns
     * "1.50KB". 500 returns "500.0Byte" because the double is printed unrounded.
     */
    private static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "Byte";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return round(kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return round(megaByte) + "MB";
        }
        return round(gigaByte) + "GB";
    }

    private static String round(double value) {
        // Going through Double.toString gives BigDecimal the short decimal form, which is then
        // rounded half up to two places: 1.005 becomes 1.01, and 2 becomes 2.00.
        return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
