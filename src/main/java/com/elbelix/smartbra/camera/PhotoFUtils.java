/*
 * Fragment counterparts of the pick, capture and crop launches in PhotoUtils. Each builds the same
 * intent through PhotoUtils and starts it from the fragment, so the result comes back to that
 * fragment with the given request code.
 */
package com.elbelix.smartbra.camera;

import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * 头像：相册、拍照、裁剪（Fragment 版，结果回到 fragment.onActivityResult）
 */
public class PhotoFUtils {

    public static void openPic(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(PhotoUtils.pickIntent(), requestCode);
    }

    public static void takePicture(Fragment fragment, Uri imageUri, int requestCode) {
        fragment.startActivityForResult(PhotoUtils.captureIntent(imageUri), requestCode);
    }

    public static void cropImageUri(Fragment fragment, Uri orgUri, Uri desUri, int aspectX, int aspectY,
                                    int width, int height, int requestCode) {
        fragment.startActivityForResult(
                PhotoUtils.cropIntent(orgUri, desUri, aspectX, aspectY, width, height), requestCode);
    }
}
