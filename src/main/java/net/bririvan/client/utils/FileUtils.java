/*
 * Creates empty JPEG files for pictures, writes downscaled JPEG copies of images into the cache
 * directory, and deletes files and directory trees. compressImage reads an image's bounds before
 * decoding, so only a subsampled bitmap is held in memory. delete recurses depth first and is what
 * DataCleanManager uses to empty the cache directories, including the copies written here.
 */
package net.bririvan.client.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Description :  图片文件的创建、压缩和删除
 */
public class FileUtils {

    private static final int MAX_SIDE = 800;

    /*
         新建一个空的jpg文件：优先放在应用的外部存储目录，没有时放在内部files目录；type目前只有0
   */
    public static File createPictureFile(Context context, int type) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Falls back to the internal files directory when external storage gives no directory or
        // the directory can't be created.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            dir = context.getFilesDir();
        }
        // createTempFile puts random characters between prefix and suffix and creates the empty
        // file on disk, throwing IOException if it can't.
        return File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", dir);
    }

    /*
         把图片缩小到最长边不超过MAX_SIDE，另存为新的jpg临时文件，返回它的路径；原图不动
   */
    public static String compressImage(Context context, String path) {
        File out = new File(context.getCacheDir(), "compress_" + System.nanoTime() + ".jpg");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled; no pixels are
        // decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample, using integer division, until the longest side fits. For 3000x2000
        // the longest side goes 3000, 1500, then 750, so sample is 4 and the bitmap is about
        // 750x500.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return out.getPath();
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Recycling in finally frees the pixels whether or not the write succeeded.
            bitmap.recycle();
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return out.getPath();
    }

    /*
         删除文件，目录连同其中内容一起删除
   */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Children are deleted first because File.delete fails on a non-empty directory. Their
        // results are ignored; only the top file's result is returned.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
