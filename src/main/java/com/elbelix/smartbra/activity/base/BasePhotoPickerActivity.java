/*
 * Gives activities a photo-picking flow around a DialogPhotoPicker that is built in onCreate and
 * opened through the showPickerDialog methods. On Android 6.0 and later these first ask for
 * storage and camera permissions, and the dialog then opens from the grant callback. Images come
 * back through onActivityResult from the gallery, the camera or a crop step. With isCrop set,
 * gallery and camera images are sent to a 500x500 crop whose output path waits in cropedPath until
 * the crop result arrives. Each finished path goes to the subclass's onPickPhotoResult and then
 * lowers the dialog's picture count, while path and cropedPath carry state between these result
 * calls.
 */
package com.elbelix.smartbra.activity.base;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.elbelix.smartbra.dialog.DialogPhotoPicker;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.DirUtils;
import com.elbelix.smartbra.utils.PhotoPickerUtils;

import java.io.File;

public abstract class BasePhotoPickerActivity extends BaseTitleActivity{

    /**
     * Created in onCreate, so none of the show methods may be called before that has run.
     */
    private DialogPhotoPicker photoPicker;
    /**
     * Output file of a pending crop, returned by startPhotoCrop and reported when the PHOTO_CROP
     * result arrives.
     */
    private String cropedPath = null;
    /**
     * Source file of the last picked image; after a camera shot it is the original that the crop
     * step deletes.
     */
    private String path = null;
    /**
     * Read only when a result comes back, so a new value applies to the next returned image;
     * defaults to cropping.
     */
    private boolean isCrop = true;

    /**
     * Request code matched in onRequestPermissionsResult to pick out this permission request.
     */
    private static final int  REQUEST_EXTERNAL_STORAGE = 1;

    //申请读写存储和相机权限
    private void mayRequestReadWite() {
        // Below 6.0 the method does nothing, since permissions are granted at install and the
        // callers open the dialog themselves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DebugLog.e("mayRequestLocation");
            int readPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int cameraPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
            // If any one of the three is missing, all three are requested, and the dialog opens
            // later from onRequestPermissionsResult instead of here.
            if (cameraPermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED || writePermission != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
                //请求相关权限
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA},REQUEST_EXTERNAL_STORAGE);
                DebugLog.e("need to request WRITE_EXTERNAL_STORAGE  READ_EXTERNAL_STORAGE permission");
                return;
            }
            // All three are granted: open the dialog now unless it is already up.
            if(!photoPicker.isShowing()){
                photoPicker.show();
            }
            DebugLog.e("already have WRITE_EXTERNAL_STORAGE  READ_EXTERNAL_STORAGE permission");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DebugLog.e("onRequestPermissionsResult");
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // Only the first result is checked, which is READ_EXTERNAL_STORAGE given the order of
            // the request array; an empty result, as when the request is interrupted, counts as
            // refused.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // Permission Granted
                //同意权限则继续之前
                DirUtils.makeDirs();
                if(!photoPicker.isShowing()){
                    photoPicker.show();
                }
            } else {
                toast("您已拒绝访问存储");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoPicker = new DialogPhotoPicker(this);
    }

    public void showPickerDialog(){
        // Below 6.0 with the dialog hidden it opens directly; otherwise mayRequestReadWite handles
        // it, showing the dialog or asking for permissions on 6.0 and later, and doing nothing
        // below 6.0 when the dialog is already showing.
        if(!photoPicker.isShowing() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            photoPicker.show();
        }else{
            mayRequestReadWite();
        }
    }

    public void showPickerDialog(boolean isCrop){
        // Stored before the dialog opens so the image that comes back follows this choice.
        this.isCrop = isCrop;
        if(!photoPicker.isShowing() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            photoPicker.show();
        }else{
            mayRequestReadWite();
        }
    }

    public void showPickerDialogWtihHeader(){
        mayRequestReadWite();
        photoPicker.setHeaderEnable(true);
        if(!photoPicker.isShowing() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            photoPicker.show();
        }else{
            mayRequestReadWite();
        }
    }

    public void showPickerDialogWtihHeader(int photoCount, boolean isCrop){
        mayRequestReadWite();
        this.isCrop = isCrop;
        photoPicker.setHeaderEnable(true);
        photoPicker.setPhotoCount(photoCount);
        if(!photoPicker.isShowing() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            photoPicker.show();
        }else{
            mayRequestReadWite();
        }
    }

    public void showPickerDialogWtihHeader(boolean isCrop){
        // A count of zero means no more pictures may be added, so a toast is shown and the dialog
        // is not opened.
        if(photoPicker.getImgCount() == 0){
            toast("最多只可以上传5张图片");
            return;
        }
        photoPicker.setHeaderEnable(true);
        if(!photoPicker.isShowing() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            photoPicker.show();
        }else{
            mayRequestReadWite();
        }
        // Set after showing yet still in time, because the flag is read only once onActivityResult
        // runs.
        this.isCrop = isCrop;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving path and cropedPath as they were.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case PhotoPickerUtils.PICTURE_DATA://相册获取
                    if(data != null){
                        Uri uri = data.getData();
                        if(isCrop){
                           // When cropping, the crop output path is stored now and reported later
                           // under the crop-done request code. The picked image is the user's own,
                           // so no earlier path is left for the crop step to delete.
                           path = null;
                           cropedPath = PhotoPickerUtils.startPhotoCrop(this,uri,500,500);
                        }else{
                            ContentResolver cr = this.getContentResolver();
                            // Asks the media provider for the file-path column of the picked
                            // content URI; a null cursor means nothing is reported.
                            Cursor cursor = cr.query(uri,new String[]{MediaStore.Images.Media.DATA},null,null,null);
                            if(cursor != null){
                                // The only column asked for is the file path; an empty result
                                // gives no path and reports nothing.
                                path = cursor.moveToFirst() ? cursor.getString(0) : null;
                                cursor.close();
                                if(path != null){
                                    onPickPhotoResult(path);
                                    photoPicker.reducePicCount();
                                    DebugLog.e("path: " + path);
                                }
                            }
                        }
                    }
                    break;
                case PhotoPickerUtils.CAMERA_DATA://相机获取

                    // The camera wrote to a file whose path the dialog holds; if it has none,
                    // nothing is reported or cropped.
                    path = photoPicker!=null?photoPicker.getPhotoPath():null;
                    DebugLog.e("photoPicker:"+photoPicker + ",path:" + path + ",isCrop:"+isCrop);
                    if(path != null){
                        if(isCrop){
                            // The camera file itself is cropped, and path stays set so that the
                            // crop result can delete this original.
                            Uri uri = Uri.fromFile(new File(path));
                            cropedPath = PhotoPickerUtils.startPhotoCrop(this,uri,500,500);
                        }else{
                            onPickPhotoResult(path);
                            photoPicker.reducePicCount();
                        }
                    }
                    break;
                case PhotoPickerUtils.PHOTO_CROP://裁剪完成
                    // Removes the uncropped source before reporting the crop output. Example:
                    // camera shot, then crop, then this case deletes the shot and passes
                    // cropedPath on; after a gallery crop path was cleared, so no file is named.
                    PhotoPickerUtils.deleteFile(path);
                    onPickPhotoResult(cropedPath);
                    photoPicker.reducePicCount();
                    DebugLog.e("PHOTO_CROP");
                    break;
            }
        }
    }

    /**
     * Returns null for a null path, otherwise the image loaded at width by width, which matches
     * the square crop output.
     */
    public Bitmap getCropImage(String path,int width){
        if(path == null){
            return null;
        }else{
            return  PhotoPickerUtils.loadImageWithSize(path,width,width);
        }
    }

    /**
     * Called once per finished image with a file path: the cropped file when cropping, otherwise
     * the gallery or camera file.
     */
    protected abstract void onPickPhotoResult(String path);
}
