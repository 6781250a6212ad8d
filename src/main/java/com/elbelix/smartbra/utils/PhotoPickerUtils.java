/*
 * Launches the gallery, camera and crop screens through PhotoUtils, each with its own request
 * code, and reads images back at a reduced size. The camera and crop launches first create a
 * timestamped file under DirUtils.PHOTO_DIR and return its absolute path, so the caller keeps that
 * path to read or delete the result later. toShareUri turns a local file into the Uri form those
 * launches receive.
 */
package com.elbelix.smartbra.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.elbelix.smartbra.camera.PhotoUtils;

import java.io.File;

/**
 * 图片选择：相册(111)、拍照(113)、裁剪(112)、删除、按尺寸采样读取
 */
public class PhotoPickerUtils {

    public static final int PICTURE_DATA = 111;
    public static final int PHOTO_CROP = 112;
    public static final int CAMERA_DATA = 113;

    public static void startGallery(Activity activity) {
        PhotoUtils.openPic(activity, PICTURE_DATA);
    }

    /**
     * 拍照到 PHOTO_DIR 下的新文件
     *
     * @return 照片路径
     */
    public static String startTakePhoto(Activity activity) {
        DirUtils.makePhotoDir();
        File file = new File(DirUtils.PHOTO_DIR + System.currentTimeMillis() + ".jpg");
        PhotoUtils.takePicture(activity, toShareUri(activity, file), CAMERA_DATA);
        return file.getAbsolutePath();
    }

    /**
     * 裁剪成 width x height，写入 PHOTO_DIR 下的新文件
     *
     * @return 裁剪结果的路径
     */
    public static String startPhotoCrop(Activity activity, Uri uri, int width, int height) {
        DirUtils.makePhotoDir();
        File out = new File(DirUtils.PHOTO_DIR + System.currentTimeMillis() + "_crop.jpg");
        // Only file-scheme Uris are rewrapped; content Uris, such as one picked from the gallery,
        // pass through unchanged.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            uri = toShareUri(activity, new File(uri.getPath()));
        }
        PhotoUtils.cropImageUri(activity, uri, Uri.fromFile(out), width, height, width, height, PHOTO_CROP);
        return out.getAbsolutePath();
    }

    private static Uri toShareUri(Context context, File file) {
        // Apps targeting Android N or later may not hand file Uris to other apps, so a
        // FileProvider content Uri is used here, and the authority must match a provider declared
        // for this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 按 width x height 采样读取，避免大图占用过多内存
     */
    public static Bitmap loadImageWithSize(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample size while halving once more still leaves both sides at least width
        // by height; width and height must be above zero for the loop to stop. Example: a
        // 4000x3000 image asked at 1000x1000 ends at 2, because at 4 its height would be 750.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
