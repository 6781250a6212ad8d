/*
 * Collects a new user's portrait, nickname, birthday and gender and submits them. A portrait
 * chosen through PortraitDialog comes back to refreshUserPortrait, which checks permissions
 * (asking for them if needed and resuming in onRequestPermissionsResult) and then opens the
 * gallery or camera. onActivityResult crops the image to a 480×480 square in cropFile, shows it,
 * stores its path and uploads it, keeping the returned fileId. The complete button validates the
 * fields and sends them with that fileId; on success gender 1 saves the user info and opens
 * ConnectAccountActivity, while gender 2 logs in again with stored credentials and opens
 * HomeActivity.
 */
package com.elbelix.smartbra.activity.register;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.activity.HomeActivity;
import com.elbelix.smartbra.activity.base.BasePhotoPickerActivity;
import com.elbelix.smartbra.camera.PhotoUtils;
import com.elbelix.smartbra.camera.PortraitDialog;
import com.elbelix.smartbra.camera.UserInfoCallBack;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.ImageUtils;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.SharePref;
import com.elbelix.smartbra.vo.result.LoginResult;
import com.elbelix.smartbra.vo.result.UploadResult;
import com.elbelix.smartbra.vo.result.UserInfoResult;
import com.android.custom.widget.wheel.dialog.BirthdayPicker;
import com.loopj.android.http.RequestHandle;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class CompleteRegisterInfoActivity extends BasePhotoPickerActivity implements UserInfoCallBack {
    private ImageView header;
    private EditText nickName;
    private TextView birthday;
    private ImageView man;
    private ImageView women;
    private BirthdayPicker picker;

    private Resources res;
    /**
     * 性别取值，1表示男性，2表示女性，-1表示未设置
     */
    private int genderValue = -1;
    /**
     * Server id of the uploaded portrait; it stays -1 until an upload succeeds and is sent as-is
     * when the form is submitted.
     */
    private int fileId = -1;
    private Context context;

    /**
     * Activity result codes; refreshUserPortrait also switches on the gallery and camera values as
     * its state argument.
     */
    private static final int REQUEST_CODE_GALLERY = 160;
    private static final int REQUEST_CODE_CAMERA = 161;
    private static final int REQUEST_CODE_CROP = 162;
    private Uri cropImageUri;
    /**
     * Kept in a field because the camera result branch crops from this same URI after the camera
     * returns.
     */
    private Uri imageUri;

    /**
     * Permissions the camera path needs; only the ones not yet granted are requested.
     */
    private String[] cameraPermissionsArray = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    private List<String> cameraPermissionsList = new ArrayList<>();
    private boolean isCheckPermission = false;

    /**
     * Permission request codes; onRequestPermissionsResult matches them as the literals 1024 and
     * 1025, so both places must change together.
     */
    private int OPEN_ALBUM = 1024;
    private int TAKE_PHOTO = 1025;

    /**
     * Both paths are fixed when the activity is built, so the camera output and crop output named
     * in later callbacks are the same files across the launch and the result.
     */
    private File photographedFile = new File(Environment.getExternalStorageDirectory().getPath() + "/IMG_" + System.currentTimeMillis() + ".jpg");
    private File cropFile = new File(Environment.getExternalStorageDirectory().getPath() + "/IMG_" + System.currentTimeMillis() + "_crop.jpg");//裁剪生成的头像，camera和图库都需要

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        res = getResources();
        setTitleText(res.getString(R.string.text_User_information));
        setRightText(res.getString((R.string.btn_complete)));
        setRightTextEnable(View.VISIBLE);
        setRightTextColor(R.color.full_red_color);
        setContentViewWithTop(R.layout.activity_complete_info);
        header = (ImageView) findViewById(R.id.header);
        nickName = (EditText) findViewById(R.id.nick_name);
        birthday = (TextView) findViewById(R.id.birthday);
        man = (ImageView) findViewById(R.id.man);
        women = (ImageView) findViewById(R.id.women);
        birthday.setOnClickListener(this);
        header.setOnClickListener(this);
        man.setOnClickListener(this);
        women.setOnClickListener(this);
        // The tags mirror which gender icon is selected; genderValue is what is actually
        // submitted.
        man.setTag(false);
        women.setTag(false);
        context = this;
        //初始化头像
        try {
            // Restores a portrait saved under head_path by an earlier crop; any failure is only
            // logged, so setup continues with the default image.
            if (!SharePref.get(this, "head_path", "").equals("")) {
                initUserIcon((String) SharePref.get(this, "head_path", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The right-hand title text acts as the complete button.
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestEditUserInfo();
            }
        });
    }

    private void initUserIcon(String uri) {
        // When no bitmap can be read from the stored path, the header keeps its layout image.
        Bitmap bitmap = PhotoUtils.getBitmapFromUri(uri, this);
        if (bitmap != null) {
            showImages(bitmap);
        }
    }

    @Override
    protected void onPickPhotoResult(String path) {
        // A path delivered by the base photo picker is uploaded straight away, without the crop
        // step used for gallery and camera.
        requestUploadFile(path);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header:
                // The activity passes itself as the UserInfoCallBack, so the dialog's choice
                // arrives in refreshUserPortrait.
                PortraitDialog portraitDialog = new PortraitDialog(context, R.style.Dialog, this);
                portraitDialog.show();
                break;
            case R.id.man:
                setSex(true);
                break;
            case R.id.women:
                setSex(false);
                break;
            case R.id.birthday:
                // The picker is built once and reused; its saved date string fills the birthday
                // field, which is the value later submitted.
                if (picker == null) {
                    picker = new BirthdayPicker(this);
                    picker.setOnSaveListener(new BirthdayPicker.OnSaveListener() {

                        @Override
                        public void onSave(String date, String displayDate, int year, int month, int day) {
                            birthday.setText(date);
                        }
                    });
                }
                picker.show();
                break;
        }
    }

    /**
     * Selecting one gender clears the other, setting genderValue to 1 for male and 2 for female.
     */
    private void setSex(boolean isMale) {
        if (isMale) {
            man.setTag(true);
            women.setTag(false);
            man.setImageResource(R.mipmap.icon_man_checked);
            women.setImageResource(R.mipmap.icon_woman_normal);
            genderValue = 1;
        } else {
            man.setTag(false);
            women.setTag(true);
            women.setImageResource(R.mipmap.icon_woman_checked);
            man.setImageResource(R.mipmap.icon_man_normal);
            genderValue = 2;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the picker dialog so it is not left attached to a destroyed activity.
        if (picker != null) {
            picker.dismiss();
        }
    }


    /**
     * 上传文件接口
     *
     * @param imgPath
     */
    private void requestUploadFile(final String imgPath) {
        // Each outcome (failure, success or a missing file) dismisses the loading indicator opened
        // here.
        showLoading();
        try {
            RequestHandle handle = ApiUtils.uploadFile(PreferUtils.getUid(this), imgPath, new
                    ResponseHandler<UploadResult>(this, UploadResult.class) {
                        @Override
                        public void onFailure(int errorCode) {
                            dismissLoading();
                        }

                        @Override
                        public void onSuccess(UploadResult result) {
                            dismissLoading();
                            // The header then shows the local file rather than a server copy.
                            fileId = result.bodys.fileId;
                            ImageUtils.displayLocalImg(header, R.drawable.trans_drawable, imgPath);
                        }
                    });
            // The request handle is registered with the app's network handle manager under this
            // activity class.
            getApp().getNetHandleManager().push(handle, getClass());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            toast(res.getString(R.string.text_file_does_not_exist));
            dismissLoading();
        }
    }


    /**
     * 提交用户信息
     */
    private void requestEditUserInfo() {
        final String nicknameText = nickName.getText().toString();
        final String birthdayText = birthday.getText().toString();
        // Checks run in the order gender, nickname, birthday; the first one missing shows its
        // toast and returns before any request. A nickname of only spaces counts as missing.
        if (genderValue == -1) {
            toast(res.getString(R.string.text_Please_set_gender));
            return;
        }
        if (TextUtils.isEmpty(nicknameText) || "".equals(nicknameText.trim())) {
            toast(res.getString(R.string.text_set_your_nickname));
            return;
        }
        if (TextUtils.isEmpty(birthdayText)) {
            toast(res.getString(R.string.text_set_the_birthday));
            return;
        }
        showLoading();
        RequestHandle handle = ApiUtils.editUserSimpleInfo(PreferUtils.getUid(this),
                genderValue,
                fileId,
                nicknameText,
                birthdayText,
                new ResponseHandler<UserInfoResult>(this, UserInfoResult.class) {
                    @Override
                    public void onFailure(int errorCode) {
                        dismissLoading();
                    }

                    @Override
                    public void onSuccess(UserInfoResult userInfoResult) {
                        dismissLoading();
                        // Only genderValue 1 saves the returned info and moves on to
                        // ConnectAccountActivity; 2 discards this response and takes the user info
                        // from a new login instead.
                        if (genderValue == 1) {
                            PreferUtils.saveUserInfo(mContext, userInfoResult.bodys);//存储信息
                            //跳转到连接帐号页面
                            startActivity(new Intent(mContext, ConnectAccountActivity.class));
                            finish();
                        } else {
                            //重新登录，获取信息
                            //跳转到主页，结束注册流程
                            showLoading(res.getString(R.string.login_loading_tip));
                            // Logs in again with the stored account and password; on failure the
                            // activity simply finishes without opening the home screen.
                            ApiUtils.login(PreferUtils.getAccount(mContext),
                                    PreferUtils.getPwd(mContext),
                                    new ResponseHandler<LoginResult>(mContext, LoginResult.class) {
                                        @Override
                                        public void onFailure(int errorCode) {
                                            dismissLoading();
                                            finish();
                                        }

                                        @Override
                                        public void onSuccess(LoginResult loginResult) {
                                            dismissLoading();
                                            PreferUtils.saveUserInfo(mContext, loginResult.bodys);//存储信息
                                            startActivity(new Intent(mContext, HomeActivity.class));
                                            // The app is asked to finish LoginActivity as well
                                            // before this activity closes.
                                            SmartBraApp.getApp().finishActivity(LoginActivity.class);
                                            finish();
                                        }
                                    });
                        }
                    }
                });
        getApp().getNetHandleManager().push(handle, getClass());
    }


    @Override
    public void refreshUserPortrait(int state) {
        switch (state) {
            // READ_EXTERNAL_STORAGE must be granted before the gallery opens; if it is not, the
            // request uses OPEN_ALBUM and the gallery is opened from onRequestPermissionsResult on
            // a grant.
            case REQUEST_CODE_GALLERY:
                //android 6.0权限申请
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, OPEN_ALBUM);
                } else {
                    PhotoUtils.openPic(this, REQUEST_CODE_GALLERY);
                }
                break;
            // The missing-permission list is emptied and refilled on each call, so with the camera
            // granted but storage denied only storage is requested, under TAKE_PHOTO.
            case REQUEST_CODE_CAMERA:
                //首先清除对象
                cameraPermissionsList.clear();
                for (int i = 0; i < cameraPermissionsArray.length; i++) {
                    if (ContextCompat.checkSelfPermission(this, cameraPermissionsArray[i]) != PackageManager.PERMISSION_GRANTED) {
                        cameraPermissionsList.add(cameraPermissionsArray[i]);
                    }
                }
                if (!cameraPermissionsList.isEmpty()) { //说明有未授权的，进行授权
                    //说明有未授权的,需要重新授权
                    ActivityCompat.requestPermissions(this, cameraPermissionsList.toArray(new String[cameraPermissionsList.size()])
                            , TAKE_PHOTO);
                } else {
                    //说明没有未授权的权限 ,即权限都授权了  直接跳转到相机的界面
                    if (hasSdcard()) {
                        imageUri = Uri.fromFile(photographedFile);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photographedFile);
                        }
                        PhotoUtils.takePicture(this, imageUri, REQUEST_CODE_CAMERA);
                    } else {
                        Toast.makeText(this, "设备没有SD卡", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled gallery, camera or crop leaves the portrait and
        // fileId unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GALLERY:
                    try {
                        if (hasSdcard()) {
                            cropImageUri = Uri.fromFile(cropFile);
                            Uri uri = null;
                            if (data != null) {
                                uri = data.getData();
                                // The picked URI is turned into a path by PhotoUtils.getPath and
                                // re-wrapped; with no data intent nothing is cropped, and any
                                // exception is only logged.
                                uri = Uri.parse(PhotoUtils.getPath(this, uri));

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    // This authority is hard-coded, so it equals the one the
                                    // camera branch builds from the package name only while the
                                    // package is com.elbelix.smartbra.
                                    uri = FileProvider.getUriForFile(SmartBraApp.getApp(), "com.elbelix.smartbra.fileprovider", new File(uri.getPath()));
                                }

                                // Crops at a 1:1 aspect to a 480×480 output written to cropFile,
                                // with the result arriving as REQUEST_CODE_CROP.
                                PhotoUtils.cropImageUri(this, uri, cropImageUri, 1, 1, 480, 480, REQUEST_CODE_CROP);
                            }
                        } else {
                            Toast.makeText(this, "设备没有SD卡", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case REQUEST_CODE_CAMERA:
                    cropImageUri = Uri.fromFile(cropFile);
                    // Crops from the imageUri set just before the camera was launched, into the
                    // same cropFile.
                    PhotoUtils.cropImageUri(this, imageUri, cropImageUri, 1, 1, 480, 480, REQUEST_CODE_CROP);
                    break;
                case REQUEST_CODE_CROP:
                    // Reads the crop back from cropFile's path and shows it if it decodes.
                    Bitmap bitmap = PhotoUtils.getBitmapFromUri(cropFile.getAbsolutePath(), this);
                    if (bitmap != null) {
                        showImages(bitmap);
                    }
                    try {
                        // The path is stored before the upload starts, so the portrait is restored
                        // on the next launch even if the upload fails.
                        SharePref.put(this, "head_path", cropFile.getAbsolutePath());
                        requestUploadFile(cropFile.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Asks the media scanner to index the cropped file so other apps can see it.
                    Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intentBc.setData(cropImageUri);
                    sendBroadcast(intentBc);
                    break;
            }
        }
    }

    private void showImages(Bitmap bitmap) {
        header.setImageBitmap(bitmap);
    }

    /**
     * True only when external storage is mounted read-write; MEDIA_MOUNTED_READ_ONLY counts as
     * absent.
     */
    public static boolean hasSdcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DebugLog.e("onRequestPermissionsResult");
        switch (requestCode) {
            case 1024:
                // An empty result array, as when the request is interrupted, is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoUtils.openPic(this, REQUEST_CODE_GALLERY);
                } else {
                    Toast.makeText(this, "拒绝权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1025:
                // Every requested permission must be granted: the loop stops at the first denial
                // with the flag false. With an empty array it does not run, and the flag keeps the
                // value left by an earlier result.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        //说明授权了
                        isCheckPermission = true;
                    } else {
                        //说明没有授权
                        isCheckPermission = false;
                        break;
                    }
                }
                if (isCheckPermission) { //说明有了权限

                    //说明没有未授权的权限 ,即权限都授权了  直接跳转到相机的界面
                    if (hasSdcard()) {

                        // Same camera launch as in refreshUserPortrait, now that every missing
                        // permission is granted.
                        imageUri = Uri.fromFile(photographedFile);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //适配Android 7.0版本.就是用FileProvider发送文件方式
                            imageUri = FileProvider.getUriForFile(this,
                                    SmartBraApp.getApp().getPackageName() + ".fileprovider",
                                    photographedFile);
                        }

                        PhotoUtils.takePicture(this, imageUri, REQUEST_CODE_CAMERA);
                    } else {
                        Toast.makeText(this, "无SD 卡", Toast.LENGTH_SHORT).show();
                    }

                } else { //说明未授权  提示用户请在设置中打开授权
                    Toast.makeText(this, "拒绝权限", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
