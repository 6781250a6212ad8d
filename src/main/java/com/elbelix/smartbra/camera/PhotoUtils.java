/*
 * Launches the gallery picker, the camera and the crop screen for an avatar image, and turns the
 * Uris they return into file paths or decoded bitmaps. The three intent builders are shared with
 * PhotoFUtils so activity and fragment callers send identical requests. getPath resolves file,
 * document and content Uris, querying the media store's data column through getDataColumn where
 * needed. getBitmapFromUri accepts either a plain path or a content or file Uri string. Both
 * return null when nothing can be resolved.
 */
package com.elbelix.smartbra.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.elbelix.smartbra.utils.DebugLog;

import java.io.File;
import java.io.InputStream;

/**
 * 头像：相册、拍照、裁剪、Uri转路径、读取图片（Activity 版，Fragment 版见 PhotoFUtils）
 */
public class PhotoUtils {

    /**
     * 打开相册
     */
    public static void openPic(Activity activity, int requestCode) {
        activity.startActivityForResult(pickIntent(), requestCode);
    }

    /**
     * 拍照，照片写入 imageUri
     */
    public static void takePicture(Activity activity, Uri imageUri, int requestCode) {
        activity.startActivityForResult(captureIntent(imageUri), requestCode);
    }

    /**
     * 裁剪 orgUri，结果写入 desUri
     */
    public static void cropImageUri(Activity activity, Uri orgUri, Uri desUri, int aspectX, int aspectY,
                                    int width, int height, int requestCode) {
        activity.startActivityForResult(cropIntent(orgUri, desUri, aspectX, aspectY, width, height), requestCode);
    }

    static Intent pickIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Pointing the pick at the external images collection with an image type limits the picker
        // to images.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    static Intent captureIntent(Uri imageUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // From API 24 the receiving app needs explicit grants to read and write the output Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        return intent;
    }

    static Intent cropIntent(Uri orgUri, Uri desUri, int aspectX, int aspectY, int width, int height) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(orgUri, "image/*");
        // These extras are string keys read by the crop activity: crop on, aspect ratio, output
        // size in pixels, and scaling.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        // With return-data false, the cropped image is not returned in the result intent and is
        // written to the EXTRA_OUTPUT Uri set next.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, desUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        return intent;
    }

    /**
     * 读取图片：文件路径，或 content:// / file:// 形式的 Uri 字符串；没有则返回 null
     */
    public static Bitmap getBitmapFromUri(String path, Context context) {
        if (path == null) {
            return null;
        }
        try {
            // Only these two schemes go through the content resolver; any other string is treated
            // as a file path.
            if (path.startsWith("content://") || path.startsWith("file://")) {
                InputStream in = context.getContentResolver().openInputStream(Uri.parse(path));
                // A null stream from the resolver is handled as no image.
                if (in == null) {
                    return null;
                }
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    // Closed in finally so the stream is released even when decoding throws.
                    in.close();
                }
            }
            // Checking that the file exists first skips decoding a missing path.
            if (!new File(path).exists()) {
                return null;
            }
            return BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            DebugLog.e("getBitmapFromUri failed: " + e);
            return null;
        }
    }

    /**
     * Uri 转成文件绝对路径（相册返回的 content Uri、文档 Uri 或 file Uri），得不到时返回 null
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document Uris exist only from API 19. This check comes before the generic content branch
        // because document Uris also use the content scheme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            // Document IDs have the form type:id, for example primary:DCIM/a.jpg or image:42.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the primary volume is mapped. primary:DCIM/a.jpg becomes the external
                // storage directory plus /DCIM/a.jpg.
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                if (split.length > 1) {
                    // The part after the colon is the media row ID, looked up by _ID in the
                    // external images table.
                    return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
                }
            }
            // Any other document provider, or a primary or media ID without a colon, yields null.
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A plain content Uri, such as a gallery pick result, is queried directly for its data
            // column.
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * Reads the DATA column of the first matching row. It returns null when the query gives no
     * cursor or no row, or throws, and it closes the cursor whenever one was obtained.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if the result lacks the column, and the catch turns
                // that into null.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            DebugLog.e("getDataColumn failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
