/*
 * Profile screen fragment that shows the signed-in user's details, the connected-account phone,
 * the device firmware version and the app version, and lets the user edit them, change the avatar,
 * start a firmware update or log out. Server work goes through ApiUtils, and each request handle
 * is pushed to the app's net handle manager under the host activity's class. Device information
 * comes in through public setters such as setFirmwareInfo, and requests to the Bluetooth side go
 * out as broadcasts. Firmware state is shared across firmwareInfo, bodys, hasNewVersion and
 * isCheckTaskRunning. View fields and the handler exist only after onViewCreated, so the setters
 * test dfu before touching them. An avatar change runs a permission request, then camera or
 * gallery, then a crop, then a two-step upload.
 */
package com.elbelix.smartbra.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.activity.base.BaseTintActivity;
import com.elbelix.smartbra.activity.register.LoginActivity;
import com.elbelix.smartbra.activity.setting.AboutUsActivity;
import com.elbelix.smartbra.activity.setting.ConnectAccountActivity2;
import com.elbelix.smartbra.activity.setting.MyDeviceActivty;
import com.elbelix.smartbra.activity.setting.SetNickNameActivity;
import com.elbelix.smartbra.activity.setting.WebActivity;
import com.elbelix.smartbra.camera.PhotoFUtils;
import com.elbelix.smartbra.camera.PhotoUtils;
import com.elbelix.smartbra.camera.PortraitDialog;
import com.elbelix.smartbra.camera.UserInfoCallBack;
import com.elbelix.smartbra.database.OrmSqliteHelper;
import com.elbelix.smartbra.dialog.ConfirmDialog;
import com.elbelix.smartbra.dialog.NewDeviceInfoDialog;
import com.elbelix.smartbra.fragment.base.BaseDialogFragment;
import com.elbelix.smartbra.net.Download;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.DirUtils;
import com.elbelix.smartbra.utils.ErrorCode;
import com.elbelix.smartbra.utils.ImageUtils;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.SharePref;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.Callback;
import com.elbelix.smartbra.vo.bean.AppConfig;
import com.elbelix.smartbra.vo.bean.ConnectAccountInfo;
import com.elbelix.smartbra.vo.bean.DeviceBodyInfo;
import com.elbelix.smartbra.vo.bean.FirmwareInfo;
import com.elbelix.smartbra.vo.bodys.DeviceBodys;
import com.elbelix.smartbra.vo.result.ConnectAccountResult;
import com.elbelix.smartbra.vo.result.UploadResult;
import com.elbelix.smartbra.vo.result.UserInfoResult;
import com.elbelix.smartbra.vo.update.ServerVersionInfo;
import com.android.custom.widget.wheel.dialog.BirthdayPicker;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 个人资料
 */
public class MineFragment extends BaseDialogFragment implements View.OnClickListener, UserInfoCallBack {

    private static final int QUERY_SPORT_DATA_OK = 0;
    private static final int QUERY_USER_INFO = 1;
    private ImageView header;
    private TextView nickname;
    private TextView birthday, genderView;
    private TextView sign;
    private TextView connectAccount;
    /**
     * Latest firmware check response body. It is assigned only when checkFirmwareUpdate succeeds,
     * and is read by the firmware click, the update dialog, the cancel listener and
     * setUploadVersionInfo.
     */
    private DeviceBodyInfo bodys;
    private TextView dfu;
    private TextView apkVersionInfo;
    /**
     * App update checker, created once per fragment instance in onViewCreated with auto check on;
     * manual checks from the version row switch auto check off first.
     */
    private Download download;
    private View updateMarker;
    private View apkVersionMark;
    /**
     * True after a successful firmware check, false after NO_NEW_VERSION or setUploadVersionInfo;
     * it decides whether a firmware click opens the update dialog from bodys or runs a new check.
     */
    private boolean hasNewVersion = false;
    /**
     * Device firmware details supplied by the host through setFirmwareInfo; while null,
     * checkFirmwareUpdate asks the device for them instead of asking the server.
     */
    private FirmwareInfo firmwareInfo;
    /**
     * Created in onViewCreated and used only for the loading timeout; onDestroy clears every
     * message it holds.
     */
    private Handler handler;
    private OnMineClickListener onHeaderClickListener;
    /**
     * Newest app version reported by the Download listener; while null, the version row runs a
     * manual check instead of showing the found version.
     */
    private ServerVersionInfo info;
    /**
     * True while a server firmware check is in flight; firmware clicks return early during that
     * time so checks never overlap.
     */
    private boolean isCheckTaskRunning = false;
    /**
     * Logout confirmation, built on the first logout click and reused afterwards.
     */
    private ConfirmDialog existDialog;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Mirrors the server's updateSex flag (1 means true); when false the gender row hides its
     * arrow and ignores clicks.
     */
    private boolean canUpdateSex = true;
    private NewDeviceInfoDialog updateSexDialog;
    /**
     * Cached in onViewCreated; the sex dialog reads its strings from here.
     */
    private Resources res;

    //步骤一：创建权限数组
    private String[] cameraPermissionsArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    //步骤二：创建需请求的权限集合
    private List<String> cameraPermissionsList = new ArrayList<>();
    //步骤三：创建boolean
    //用户判断是否允许全部权限
    private boolean isCheckPermission = false;

    //步骤四：定义常量 请求码
    private int OPEN_ALBUM = 1 << 10;
    /**
     * OPEN_ALBUM is 1 << 10 = 1024 and TAKE_PHOTO is 1024 | 1 = 1025; onRequestPermissionsResult
     * matches them with the same literal expressions, and they stay clear of the codes 1 and 2
     * used for storage requests.
     */
    private int TAKE_PHOTO = 1 << 10 | 1;
    /**
     * Activity request codes for the picker, camera and crop; the gallery and camera codes also
     * serve as the type argument of refreshUserPortrait.
     */
    private static final int REQUEST_CODE_GALLERY = 160;
    private static final int REQUEST_CODE_CAMERA = 161;
    private static final int REQUEST_CODE_CROP = 162;
    //照片
    private File photographedFile = new File(Environment.getExternalStorageDirectory().getPath() + "/IMG_" + System.currentTimeMillis() + ".jpg");
    /**
     * Both file names are built once when the fragment is constructed, so every photo and every
     * crop made by this instance overwrite the same two files at the root of external storage.
     */
    private File cropFile = new File(Environment.getExternalStorageDirectory().getPath() + "/IMG_" + System.currentTimeMillis() + "_crop.jpg");
    /**
     * Set just before the camera is launched and read again when the camera returns, as the source
     * of the crop.
     */
    private Uri imageUri;
    private Uri cropImageUri;
    /**
     * Read from preferences in onViewCreated and sent with every user request made afterwards.
     */
    private int uId;
    /**
     * Id returned by the file upload, handed straight to updateHead to attach the picture to the
     * user.
     */
    private int fileId;

    /**
     * Clears the new-version marker and, when a firmware check response exists, shows its dVersion
     * and copies it into firmwareInfo.deviceV so the next check sends that version. bodys is only
     * assigned inside a firmware check, which runs only with firmwareInfo set.
     */
    public void setUploadVersionInfo() {
        hasNewVersion = false;
        if (updateMarker != null) {
            updateMarker.setVisibility(View.GONE);
        }

        if (bodys != null) {
            if (!TextUtils.isEmpty(bodys.dVersion)) {
                dfu.setText(bodys.dVersion);
            }
            firmwareInfo.deviceV = bodys.dVersion;
        }
    }

    /**
     * 更新显示的固件版本
     *
     * @param version
     */
    public void updateFirmwareVersion(String version) {
        // Calls made before the view exists (dfu null) or with an empty version are ignored, so
        // the shown version is never blanked.
        if (dfu != null && !TextUtils.isEmpty(version)) {
            dfu.setText(version);
        }
    }

    /**
     * 设置固件信息
     *
     * @param firmwareInfo
     */
    public void setFirmwareInfo(final FirmwareInfo firmwareInfo) {
        // The info is stored even before the view exists; onViewCreated then shows it and runs a
        // silent check.
        this.firmwareInfo = firmwareInfo;
        DebugLog.e("dfu:" + dfu + ",firmwareInfo:" + firmwareInfo);
        if (dfu != null) {
            // Cancels the 5-second loading timeout armed when checkFirmwareUpdate asked the device
            // for its info, because the answer has now arrived.
            handler.removeCallbacks(dismissLoadingRunnable);
            if (!TextUtils.isEmpty(firmwareInfo.deviceV)) {
                dfu.setText(firmwareInfo.deviceV);
            }
            // isClicked true opens the update dialog if the server reports a new version;
            // isShowDialog false keeps the "checking" loading text and the up-to-date toast
            // hidden.
            checkFirmwareUpdate(true, false);// 检测固件升级
        }
    }

    public void setOnHeaderClickListener(OnMineClickListener onHeaderClickListener) {
        this.onHeaderClickListener = onHeaderClickListener;
    }

    public void setHeaderImg(String path) {
        // The picked image is shown at once; requestUploadFile shows it again only after the
        // server accepts it.
        ImageUtils.displayLocalImg(header, R.drawable.trans_drawable, path);

        requestUploadFile(path);
    }

    public boolean isRefreshing() {
        return refreshLayout != null && refreshLayout.isRefreshing();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        res = getResources();
        header = (ImageView) view.findViewById(R.id.header);
        nickname = (TextView) view.findViewById(R.id.nick_name);
        birthday = (TextView) view.findViewById(R.id.birthday);
        genderView = (TextView) view.findViewById(R.id.gender);
        sign = (TextView) view.findViewById(R.id.sign);
        connectAccount = (TextView) view.findViewById(R.id.connect_account);
        dfu = (TextView) view.findViewById(R.id.dfu);
        updateMarker = view.findViewById(R.id.new_firmware_marker);
        apkVersionInfo = (TextView) view.findViewById(R.id.apk_version);
        apkVersionMark = view.findViewById(R.id.new_apk_marker);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);

        view.findViewById(R.id.about_us).setOnClickListener(this);
        view.findViewById(R.id.suggestion).setOnClickListener(this);
        view.findViewById(R.id.user_agreement).setOnClickListener(this);
        view.findViewById(R.id.login_out).setOnClickListener(this);
        view.findViewById(R.id.version_update).setOnClickListener(this);
        view.findViewById(R.id.firmware_update).setOnClickListener(this);
        view.findViewById(R.id.my_device_btn).setOnClickListener(this);

        header.setOnClickListener(this);
        birthday.setOnClickListener(this);
        connectAccount.setOnClickListener(this);
        nickname.setOnClickListener(this);
        genderView.setOnClickListener(this);
        sign.setOnClickListener(this);
        handler = new Handler();
        // Read once here, so a uid saved later in preferences reaches this fragment only through a
        // new view.
        uId = PreferUtils.getUid(mContext);

        //按性别和绑定配置决定是否显示我的设备模块
        AppConfig appConfig = SmartBraApp.getApp().getAppConfig(mContext);
        // The my-devices row is hidden when the stored gender is 1 or the app config's isBind
        // equals "0", and shown otherwise; the choice is made once per view creation.
        if (PreferUtils.getGender(mContext) == 1 || "0".equals(appConfig.getIsBind())) {
            view.findViewById(R.id.ll_my_devices).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.ll_my_devices).setVisibility(View.VISIBLE);
        }

        // Firmware info set before the view existed is applied here with a silent check (no
        // dialog, no loading text).
        if (firmwareInfo != null) {
            dfu.setText(firmwareInfo.deviceV);
            checkFirmwareUpdate(false, false);// 检测固件升级
        }

        // User info and the connected account are first fetched 2000 ms after the view is created;
        // later loads come from swipe refresh or activity results.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                queryUserInfo();
                getConnectAccount();
            }
        }, 2000);
        if (download == null) {
            download = new Download(mContext);
            download.setAutoCheck(true);
        }

        // The listener is attached on the next main-thread message. Both callbacks check isAdded
        // and getActivity because they can arrive after the fragment detaches, and the tag on
        // apkVersionInfo records true or false for whether a new version was found.
        view.post(new Runnable() {
            @Override
            public void run() {
                download.setOnUpdateListener(new Download.OnUpdateListener() {
                    @Override
                    public void onNewVersion(ServerVersionInfo updateInfo) {
                        info = updateInfo;

                        if (isAdded() && getActivity() != null) {
                            apkVersionInfo.setText(getResources().getString(R.string.text_find_new_version));
                            apkVersionMark.setVisibility(View.VISIBLE);
                            apkVersionInfo.setTag(true);
                        }
                    }

                    @Override
                    public void onNoNewVersion() {
                        if (isAdded() && getActivity() != null) {
                            apkVersionInfo.setText(getResources().getString(R.string.text_no_new_version));
                            apkVersionMark.setVisibility(View.GONE);
                            apkVersionInfo.setTag(false);
                        }
                    }
                });
            }
        });

        // The automatic app check runs only while preferences report that the version has not yet
        // been checked.
        if (!PreferUtils.hasCheckAppVersion(mContext)) {
            download.checkUpdate();
        }

        // Gender 1 hides the firmware row, the same condition that hides the my-devices row above.
        if (PreferUtils.getGender(mContext) == 1) {
            view.findViewById(R.id.dfu_layout).setVisibility(View.GONE);
        }

        // The spinner is pulled down to 100 dp, converted to pixels for the screen density.
        refreshLayout.setProgressViewEndTarget(false, Utils.dip2px(mContext, 100));
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a network the spinner stops at once; otherwise queryUserInfo's callbacks
                // stop it on success or failure, and getConnectAccount leaves it alone.
                if (!Utils.isNetworkAvailable(mContext)) {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    return;
                }
                if (firmwareInfo != null) {
                    dfu.setText(firmwareInfo.deviceV);
                    checkFirmwareUpdate(false, false);// 检测固件升级
                }
                getConnectAccount();
                queryUserInfo();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is acted on, so a cancelled pick, photo, crop or edit leaves the screen
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                //调用相册后返回
                case REQUEST_CODE_GALLERY:
                    try {
                        if (hasSdcard()) {
                            cropImageUri = Uri.fromFile(cropFile);
                            // The picked Uri is resolved to a file path, then on Android 7.0 and
                            // later wrapped by FileProvider, because file Uris cannot be handed to
                            // another app there. The crop asks for a 1:1 aspect and 480 x 480
                            // output written to cropFile, and returns with REQUEST_CODE_CROP. Any
                            // exception is printed and the crop is skipped.
                            Uri newUri = Uri.parse(PhotoUtils.getPath(getActivity(), data.getData()));
                            Uri pickedUri = newUri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)//7.0及以上通过FileProvider进行Uri的转换
                            {
                                pickedUri = FileProvider.getUriForFile(SmartBraApp.getApp(), "com.elbelix.smartbra.fileprovider", new File(newUri.getPath()));
                            }
                            PhotoFUtils.cropImageUri(this, pickedUri, cropImageUri, 1, 1, 480, 480, REQUEST_CODE_CROP);
                        } else {
                            Toast.makeText(getActivity(), "设备没有SD卡", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                //2.调用相机后返回
                case REQUEST_CODE_CAMERA:
                    cropImageUri = Uri.fromFile(cropFile);
                    // Crops the photo the camera wrote to imageUri, with the same 1:1, 480 x 480
                    // settings as the gallery path.
                    PhotoFUtils.cropImageUri(this, imageUri, cropImageUri, 1, 1, 480, 480, REQUEST_CODE_CROP);
                    break;
                //将裁剪好的图片显示到对应的控件上
                case REQUEST_CODE_CROP:
                    // The cropped bitmap is shown first, its path is saved under "head_path" so
                    // queryUserInfo can reload it later, and setHeaderImg then uploads it.
                    Bitmap bitmap = PhotoUtils.getBitmapFromUri(cropFile.getAbsolutePath(), getActivity());
                    if (bitmap != null) {
                        showImages(bitmap);
                    }
                    try {
                        String path;
                        path = cropFile.getAbsolutePath();
                        SharePref.put(getActivity(), "head_path", path);
                        setHeaderImg(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //通知图库更新
                    Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scannerIntent.setData(cropImageUri);
                    getActivity().sendBroadcast(scannerIntent);
                    break;
                // 1002 comes back from ConnectAccountActivity2 and 1000 from SetNickNameActivity
                // (nickname or signature); each reloads only the data its screen changed.
                case 1002:
                    getConnectAccount();
                    break;
                case 1000:
                    queryUserInfo();
                    break;
            }
        }
    }


    @Override
    public void onDestroy() {
        // Clearing the handler first stops the loading timeout from firing into a destroyed
        // fragment.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (download != null) {
            download.dismiss();
        }
        if (newDeviceInfoDialog != null) {
            newDeviceInfoDialog.dismiss();
        }

        if (existDialog != null) {
            existDialog.dismiss();
        }
    }

    /**
     * Loading timeout armed for 5 seconds while waiting for the device's info; setFirmwareInfo, a
     * repeated request and onDestroy remove it.
     */
    private Runnable dismissLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            dismissLoading();
        }
    };
    private NewDeviceInfoDialog newDeviceInfoDialog;

    /**
     * True only during the synchronous part of the firmware click handler, so checkFirmwareUpdate
     * can tell a click apart from other callers and show the "getting version" loading text only
     * then.
     */
    private boolean isHandClickFirmwareUpdate = false;

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.version_update) {
            // Type 2 means an app update; storage permission is checked or requested first.
            mayRequestReadWrite(2);

        } else if (id == R.id.suggestion) {
            Intent intent = new Intent(getContext(), WebActivity.class);
            intent.putExtra("title", getResources().getString(R.string.help_and_feedback));
            String helpUrl = PreferUtils.getSDKUrlForHelpAndFeedback(mContext);
            // Falls back to a built-in help page address when no help URL is stored in
            // preferences.
            intent.putExtra("url", TextUtils.isEmpty(helpUrl) ? "https://app.example:8080/app/html/helpLang.do?" : helpUrl);
            startActivity(intent);

        } else if (id == R.id.header) {
            // The dialog gets this fragment as its UserInfoCallBack, and the chosen source comes
            // back through refreshUserPortrait.
            PortraitDialog dialog = new PortraitDialog(getActivity(), R.style.Dialog, this);
            dialog.show();

        } else if (id == R.id.about_us) {
            Intent intent = new Intent(getContext(), AboutUsActivity.class);
            // The device id is passed only when firmware info is known.
            if (firmwareInfo != null) {
                intent.putExtra("did", firmwareInfo.deviceId);
            }
            startActivity(intent);

        } else if (id == R.id.login_out) {

            if (existDialog == null) {
                existDialog = new ConfirmDialog(getContext());
                existDialog.setCanceledOnTouchOutside(false);
                existDialog.setMessage(getResources().getString(R.string.logout_title));
                existDialog.setListner(new ConfirmDialog.OnConfirmListner() {
                    @Override
                    public void confirm() {
                        // With no network the dialog stays open after a toast and no logout
                        // request is made.
                        if (!Utils.isNetworkAvailable(mContext)) {
                            toast(getResources().getString(R.string.please_check_network));
                            return;
                        }
                        ApiUtils.loginOut(uId, new ResponseHandler<Callback>(mContext, Callback.class) {

                            @Override
                            public void onSuccess(Callback result) {
                                // Gender 2 sends the unbind-device broadcast; otherwise a care
                                // session, if active, is cancelled by broadcast. The app session
                                // is then cleared and the login screen opened.
                                if (PreferUtils.getGender(mContext) == 2) {
                                    mContext.sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_UNBIND_USING_DEVICE"));
                                } else if (SmartBraApp.getApp().isCaring) {
                                    mContext.sendBroadcast(new Intent("com.smrtbr.broadcast.ACTION_CANCEL_CARE"));
                                }
                                SmartBraApp.getApp().logout();
                                mContext.startActivity(new Intent(mContext, LoginActivity.class));
                            }

                            @Override
                            public void onFailure(int errorCode) {
                                // 错误的时候也不退出了
                            }
                        });
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }
            existDialog.show();

        } else if (id == R.id.user_agreement) {
            Intent intent = new Intent(getContext(), WebActivity.class);
            intent.putExtra("title", getResources().getString(R.string.mine_user_protocol));
            String agreementUrl = PreferUtils.getSDKUrlForUserAgreement(mContext);
            intent.putExtra("url", TextUtils.isEmpty(agreementUrl) ? "https://app.example:8080/app/html/agreementLang.do" : agreementUrl);
            startActivity(intent);

        } else if (id == R.id.gender) {
            // canUpdateSex comes from the last user info or sex update response.
            if (!canUpdateSex) {
                return;
            }
            showUpdateSexDialog();

        } else if (id == R.id.birthday) {
            BirthdayPicker picker = new BirthdayPicker(mContext);
            picker.setBgColor(android.R.color.white);
            picker.setItemColor(0x65000000);
            picker.setValueColor(0x9c000000);

            picker.setOnSaveListener(new BirthdayPicker.OnSaveListener() {
                @Override
                public void onSave(final String date, String lunarDate, int year, int month, int day) {
                    // The date string is sent as the picker returns it, and the row shows it only
                    // after the server confirms.
                    showLoading();
                    RequestHandle handle = ApiUtils.updateBirthday(uId, date, new ResponseHandler<Callback>(mContext, Callback.class) {
                        @Override
                        public void onSuccess(Callback result) {
                            birthday.setText(date);
                            dismissLoading();
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            dismissLoading();
                        }
                    });
                    // The cast requires the host context to be a BaseTintActivity; the handle is
                    // registered under that activity's class.
                    SmartBraApp.getApp().getNetHandleManager().push(handle, ((BaseTintActivity) mContext).getClass());
                }
            });
            picker.show();

        } else if (id == R.id.dfu || id == R.id.firmware_update) {
            DebugLog.e("isHandClickFirmwareUpdate:" + isHandClickFirmwareUpdate + ",isCheckTaskRunning:" + isCheckTaskRunning + ",hasNewVersion:" + hasNewVersion
                    + ",SmartBraApp.getApp().bleConnectState:" + SmartBraApp.getApp().bleConnectState);

            // The flag is set and cleared around synchronous code only, so it is never true while
            // a network callback runs.
            isHandClickFirmwareUpdate = true;
            // When the device is not connected and a host listener exists, the host handles the
            // click; with no listener the check goes ahead even while disconnected.
            if (onHeaderClickListener != null && !SmartBraApp.getApp().bleConnectState) {// 未连接到设备上
                onHeaderClickListener.onDfnClick();
            } else {
                // Repeat clicks are dropped while a server check is pending.
                if (isCheckTaskRunning) {
                    return;
                }
                if (!hasNewVersion) {
                    // No known new version, so a check runs with the dialog and loading text; if
                    // firmwareInfo is null this first asks the device.
                    checkFirmwareUpdate(true, true);
                } else {
                    // 提示更新日志
                    if (newDeviceInfoDialog == null) {
                        // A new version is already known, so the dialog is reused and filled from
                        // the cached bodys without another request.
                        newDeviceInfoDialog = new NewDeviceInfoDialog(mContext);
                    }
                    newDeviceInfoDialog.setDialogTitle("固件更新(" + bodys.dVersion + ")");
                    newDeviceInfoDialog.setFirmwareVersionInfo(bodys);
                    newDeviceInfoDialog.setOnNewDeviceInfoListener(onNewDeviceInfoListener);
                    newDeviceInfoDialog.show();
                }
            }
            isHandClickFirmwareUpdate = false;
        } else if (id == R.id.connect_account) {
            Intent intent = new Intent(mContext, ConnectAccountActivity2.class);
            startActivityForResult(intent, 1002);

        } else if (id == R.id.nick_name) {
            Intent intent = new Intent(getContext(), SetNickNameActivity.class);
            // extra_type 2 edits the nickname and 1 the signature; both return with 1000, which
            // reloads user info.
            intent.putExtra("extra_type", 2);
            startActivityForResult(intent, 1000);

        } else if (id == R.id.sign) {
            Intent intent = new Intent(getContext(), SetNickNameActivity.class);
            intent.putExtra("extra_type", 1);
            startActivityForResult(intent, 1000);

        } else if (id == R.id.my_device_btn) {
            startActivity(new Intent(mContext, MyDeviceActivty.class));
        }
    }

    private void showUpdateSexDialog() {
        // A second tap while the dialog is showing does nothing.
        if (updateSexDialog != null && updateSexDialog.isShowing()) {
            return;
        }

        // Title and cancel text are set once; the confirm text and message are rebuilt on every
        // show from the current gender, so stored gender 1 shows the female strings and any other
        // value the male strings.
        if (updateSexDialog == null) {
            updateSexDialog = new NewDeviceInfoDialog(mContext);
            updateSexDialog.setDialogTitle(res.getString(R.string.update_sex_title));
            updateSexDialog.setCancel(res.getString(R.string.update_sex_cancel));
        }
        String confirm = PreferUtils.getGender(mContext) == 1 ? res.getString(R.string.update_sex_female_ok) : res.getString(R.string.update_sex_male_ok);
        String gender = PreferUtils.getGender(mContext) == 1 ? res.getString(R.string.sex_female) : res.getString(R.string.sex_male);

        updateSexDialog.setConfirm(confirm);
        updateSexDialog.setMessage(String.format(res.getString(R.string.update_sex_content), gender));
        // The listener is set again on each show. Confirm dismisses first, needs a network, then
        // calls updateSex; cancel only dismisses.
        updateSexDialog.setOnNewDeviceInfoListener(new NewDeviceInfoDialog.OnNewDeviceInfoListener() {
            @Override
            public void onGotoUpload(String url) {
                updateSexDialog.dismiss();

                if (!Utils.isNetworkAvailable(mContext)) {
                    toast(res.getString(R.string.please_check_network));
                    return;
                }
                updateSex();
            }

            @Override
            public void onCancelUpload() {
                updateSexDialog.dismiss();
            }

            @Override
            public void onOther() {
            }
        });
        updateSexDialog.show();
    }

    /**
     * Two chained requests: the upload returns a fileId, which updateHead attaches to the user,
     * and on success the returned header URL is saved under "headurl". Loading stays up across
     * both and either failure dismisses it; a FileNotFoundException from uploadFile ends with a
     * toast.
     */
    private void requestUploadFile(final String path) {
        showLoading();
        try {
            RequestHandle handle = ApiUtils.uploadFile(uId, path, new ResponseHandler<UploadResult>(mContext, UploadResult.class) {
                @Override
                public void onFailure(int errorCode) {
                    dismissLoading();
                }

                @Override
                public void onSuccess(UploadResult result) {
                    fileId = result.bodys.fileId;
                    RequestHandle headHandle = ApiUtils.updateHead(uId, fileId, new ResponseHandler<UserInfoResult>(mContext, UserInfoResult.class) {
                        @Override
                        public void onSuccess(UserInfoResult result) {
                            dismissLoading();
                            PreferUtils.saveString(mContext, "headurl", result.bodys.headerUrl);
                            ImageUtils.displayLocalImg(header, R.drawable.trans_drawable, path);
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            dismissLoading();
                        }
                    });
                    // The second handle is registered from inside the first request's success
                    // callback.
                    SmartBraApp.getApp().getNetHandleManager().push(headHandle, ((BaseTintActivity) mContext).getClass());
                }
            });
            SmartBraApp.getApp().getNetHandleManager().push(handle, ((BaseTintActivity) mContext).getClass());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            toast("文件不存在!");
            dismissLoading();
        }
    }

    /**
     * isClicked decides whether a new version opens the update dialog; isShowDialog decides
     * whether the "checking" loading text and the up-to-date toast appear.
     */
    private void checkFirmwareUpdate(final boolean isClicked, final boolean isShowDialog) {
        // Without device info the device is asked by broadcast and a 5-second loading timeout is
        // armed; the answer arrives through setFirmwareInfo, which cancels the timeout and runs
        // this method again with isClicked true.
        if (firmwareInfo == null) {// 主动向设备获取固件信息
            if (isHandClickFirmwareUpdate) {// 手动点击获取固件版本，调用方式
                showLoading("正在获取固件版本...");
            }
            handler.removeCallbacks(dismissLoadingRunnable);
            handler.postDelayed(dismissLoadingRunnable, 5000);
            mContext.sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_REQUEST_DEVICEINFO"));

        } else {
            if (isShowDialog) {
                showLoading("检查固件版本...");
            }
            isCheckTaskRunning = true;
            // Sends the hardware and device versions. Any success response is handled as a new
            // version being available, while the failure code NO_NEW_VERSION means the device is
            // current.
            RequestHandle handle = ApiUtils.checkFirmwareUpdate(firmwareInfo.hardwareV, firmwareInfo.deviceV, new ResponseHandler<DeviceBodys>(mContext, DeviceBodys.class, false) {
                @Override
                public void onSuccess(DeviceBodys result) {
                    dismissLoading();
                    isCheckTaskRunning = false;
                    bodys = result.bodys;

                    DebugLog.e("检查固件版本onSuccess#result:" + bodys);
                    // hasNewVersion and the marker are set even when isClicked is false, so a
                    // later click opens the dialog from bodys.
                    hasNewVersion = true;
                    updateMarker.setVisibility(View.VISIBLE);
                    if (isClicked) {
                        // 提示更新日志
                        if (newDeviceInfoDialog == null) {
                            newDeviceInfoDialog = new NewDeviceInfoDialog(mContext);
                        }
                        newDeviceInfoDialog.setDialogTitle("固件更新(" + bodys.dVersion + ")");
                        newDeviceInfoDialog.setFirmwareVersionInfo(result.bodys);
                        newDeviceInfoDialog.setOnNewDeviceInfoListener(onNewDeviceInfoListener);
                        newDeviceInfoDialog.show();
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    DebugLog.e("onFailure: errorCode->" + errorCode + " ,firmwareInfo.hardwareV:" + firmwareInfo.hardwareV);
                    dismissLoading();
                    isCheckTaskRunning = false;
                    // Only NO_NEW_VERSION changes state; other error codes just clear the loading
                    // text and the running flag, leaving hasNewVersion as it was.
                    if (errorCode == ErrorCode.NO_NEW_VERSION) {
                        hasNewVersion = false;
                        updateMarker.setVisibility(View.GONE);
                        if (isShowDialog) {
                            // The toast is posted 500 ms after the loading text is dismissed.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    toast("已是最新的固件升级包!");
                                }
                            }, 500);
                        }
                        // A device found to be up to date may then be bound as an old device.
                        bindOldDevice();
                    }
                }
            });
            SmartBraApp.getApp().getNetHandleManager().push(handle, ((BaseTintActivity) mContext).getClass());
        }

    }

    /**
     * Binds the current device to the user when binding is enabled, its hardware version is null
     * or sorts before "2.0" as a string, and its MAC is not already in the local device table.
     * String order means "1.9" binds and "2.0" does not. Success asks the device list to refresh;
     * failure sends the unbind-device broadcast.
     */
    private void bindOldDevice() {
        AppConfig appConfig = SmartBraApp.getApp().getAppConfig(mContext);
        if ("0".equals(appConfig.getIsBind())) {
            return;
        }

        // 绑定老设备
        if (firmwareInfo != null && (firmwareInfo.hardwareV == null || firmwareInfo.hardwareV.compareTo("2.0") < 0)
                && !OrmSqliteHelper.isMyDevice(firmwareInfo.deviceMac)) {
            showLoading("正在绑定设备...");
            RequestHandle handle = ApiUtils.bindDevice(uId, firmwareInfo.deviceId, firmwareInfo.deviceMac, false, new ResponseHandler<Callback>(mContext, Callback.class) {
                @Override
                public void onSuccess(Callback result) {
                    dismissLoading();
                    toast("绑定成功");
                    mContext.sendBroadcast(new Intent("com.smrtbr.broadcast.ACTION_REFRESH_MYDEVICE"));
                }

                @Override
                public void onFailure(int errorCode) {
                    dismissLoading();
                    mContext.sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_UNBIND_USING_DEVICE"));
                }
            });
            // This handle goes through the app's pushNetHandle with the context, not the net
            // handle manager directly.
            SmartBraApp.getApp().pushNetHandle(handle, mContext);
        }
    }

    /**
     * Type 1 downloads the firmware package and type 2 runs the app update. On Android 6.0 and
     * later both read and write storage must already be granted; otherwise both are requested with
     * the request code equal to type, and onRequestPermissionsResult cases 1 and 2 resume the
     * work. Below 6.0 the work runs directly.
     */
    private void mayRequestReadWrite(int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查读写手机存储权限
            int hasReadExPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasWriteExPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasReadExPermission == PackageManager.PERMISSION_GRANTED && hasWriteExPermission == PackageManager.PERMISSION_GRANTED) {
                DebugLog.e("already have WRITE_EXTERNAL_STORAGE  READ_EXTERNAL_STORAGE permission");
                if (type == 1) {

                    downloadDFUFile();

                } else if (type == 2) {
                    // No cached version: auto check is switched off and a manual check runs; with
                    // a cached version the found-version flow is shown straight away.
                    if (info == null) {
                        download.setAutoCheck(false);
                        download.checkUpdate();
                    } else {
                        download.onFoundedNewVersion(info);
                    }
                }

            } else {// 没有存储权限，去申请权限
                shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);

                String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                this.requestPermissions(permissions, type);// 数字是自己对权限申请问题分类的编号
                DebugLog.e("need to request WRITE_EXTERNAL_STORAGE  READ_EXTERNAL_STORAGE permission");
            }
        } else {// 手机版本6.0以下的，直接执行
            if (type == 1) {// 下载固件文件

                downloadDFUFile();

            } else if (type == 2) {
                if (info == null) {
                    download.setAutoCheck(false);
                    download.checkUpdate();
                } else {
                    download.onFoundedNewVersion(info);
                }
            }
        }
    }

    /**
     * Expects downloadUrl to have been set by onGotoUpload. Old packages are deleted, then the new
     * one is written to a file in the firmware directory named by the current time.
     */
    private void downloadDFUFile() {
        showLoading("开始下载固件升级包");
        DebugLog.e("开始下载固件升级包downloadUrl:" + downloadUrl);
        DirUtils.delOldDfuZip();// 删除老的固件升级包
        File file = new File(DirUtils.getDFUDir() + System.currentTimeMillis() + "_dfu.zip");
        RequestHandle handle = ApiUtils.downloadFile(downloadUrl, new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // The percentage is bytesWritten * 100 / totalSize truncated to int: 512 of 2048
                // bytes gives 25.0, shown as 25%.
                showLoading("正在下载固件升级包" + (int) (bytesWritten * 100.00 / totalSize) + "%");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                dismissLoading();
                toast("下载失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                dismissLoading();

                DebugLog.e("固件升级包下载成功，存放路径：" + file.getAbsolutePath());
                // The host receives the local path of the downloaded package and carries out the
                // update.
                if (onHeaderClickListener != null) {
                    onHeaderClickListener.onDfnDownloaded(file.getAbsolutePath());
                }
            }
        });
        SmartBraApp.getApp().getNetHandleManager().push(handle, ((BaseTintActivity) mContext).getClass());
    }

    /**
     * 权限申请结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DebugLog.e("onRequestPermissionsResult");
        // For cases 1, 2 and 1 << 10 only the first result is checked; in cases 1 and 2 that is
        // read storage, because results follow the order of the requested permissions. The
        // directories are created before the resumed work.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DirUtils.makeDirs();

                    downloadDFUFile();

                } else {
                    toast("您已拒绝访问存储，无法进行固件升级！");
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DirUtils.makeDirs();
                    if (info == null) {
                        download.setAutoCheck(false);
                        download.checkUpdate();
                    } else {
                        download.onFoundedNewVersion(info);
                    }

                } else {
                    toast("您已拒绝访问存储，无法进行固件升级！");
                }
                break;
            }

            // Result of the single read-storage request made for the gallery in
            // refreshUserPortrait.
            case 1 << 10: // 打开相册
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoFUtils.openPic(this, REQUEST_CODE_GALLERY);
                } else {
                    Toast.makeText(getActivity(), "拒绝权限", Toast.LENGTH_SHORT).show();
                }
                break;

            case 1 << 10 | 1:
                //首先循环一下请求权限的结果 isCheckPermission 判断是否全部通过
                isCheckPermission = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; ++i) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isCheckPermission = false;
                    }
                }

                if (isCheckPermission) {
                    if (hasSdcard()) {
                        imageUri = Uri.fromFile(photographedFile);
                        // Same camera launch as in refreshUserPortrait, run here once the
                        // permissions arrive.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)//7.0及以上通过FileProvider进行Uri的转换
                        {
                            imageUri = FileProvider.getUriForFile(getActivity(),
                                    SmartBraApp.getApp().getPackageName() + ".fileprovider", photographedFile);
                        }
                        PhotoFUtils.takePicture(this, imageUri, REQUEST_CODE_CAMERA);
                    } else {
                        Toast.makeText(getActivity(), "无SD 卡", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "拒绝权限", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private String downloadUrl;

    /**
     * Shared by both paths that open the firmware update dialog.
     */
    private NewDeviceInfoDialog.OnNewDeviceInfoListener onNewDeviceInfoListener = new NewDeviceInfoDialog.OnNewDeviceInfoListener() {
        @Override
        public void onGotoUpload(String url) {
            DebugLog.e("url:" + url);
            // The URL is kept for downloadDFUFile, then the storage check for type 1 starts the
            // download.
            downloadUrl = url;
            mayRequestReadWrite(1);
        }

        @Override
        public void onCancelUpload() {
            // When bodys.mandatoryUpgrade equals "0", cancelling moves on to old-device binding;
            // any other value, or no response at all, sends the unbind-device broadcast.
            if (bodys != null && "0".equals(bodys.mandatoryUpgrade)) {
                bindOldDevice();
            } else {
                mContext.sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_UNBIND_USING_DEVICE"));
            }
        }

        @Override
        public void onOther() {

        }
    };

    /**
     * Server fields are saved to preferences and then shown; sex 1 displays the male string and
     * any other value the female string. The spinner stops on success or failure.
     */
    private void queryUserInfo() {
        RequestHandle handle = ApiUtils.queryUserInfo(uId, new ResponseHandler<UserInfoResult>(mContext, UserInfoResult.class) {
            @Override
            public void onFailure(int errorCode) {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(UserInfoResult result) {
                PreferUtils.saveUserInfo(mContext, result.bodys);
                nickname.setText(result.bodys.nickName);
                // The gender text needs the activity, which can be gone when the callback arrives.
                if (getActivity() != null) {
                    genderView.setText(result.bodys.sex == 1 ? getActivity().getResources().getString(R.string.sex_male) : getActivity().getResources().getString(R.string.sex_female));
                }
                canUpdateSex = result.bodys.updateSex == 1;
                setRowArrowVisible(genderView, canUpdateSex);
                birthday.setText(result.bodys.birthday);
                sign.setText(result.bodys.signature);

                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        // The locally saved avatar is loaded synchronously right after the request is sent, before
        // the server answers.
        SmartBraApp.getApp().getNetHandleManager().push(handle, ((BaseTintActivity) mContext).getClass());
//		加载本地头像
        try {

            // An empty stored path means no avatar has been saved.
            if (!SharePref.get(getActivity(), "head_path", "").equals("")) {

                initUserIcon((String) SharePref.get(getActivity(), "head_path", ""));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUserIcon(String headPath) {

        Bitmap bitmap = PhotoUtils.getBitmapFromUri(headPath, getActivity());
        if (bitmap != null) {
            showImages(bitmap);
        }

    }

    /**
     * Shows the phone of the last related account: with 3 entries index 2 is shown. A null or
     * empty list clears the text, and a null body leaves it unchanged.
     */
    private void getConnectAccount() {
        RequestHandle handle = ApiUtils.queryConnect(uId, new ResponseHandler<ConnectAccountResult>(mContext, ConnectAccountResult.class) {
            @Override
            public void onSuccess(ConnectAccountResult result) {
                if (result.bodys != null) {
                    if (result.bodys.relates == null || result.bodys.relates.size() < 1) {
                        connectAccount.setText("");
                    } else {
                        int index = result.bodys.relates.size() - 1;

                        ConnectAccountInfo info = result.bodys.relates.get(index);
                        connectAccount.setText(info.phone);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                dismissLoading();
            }
        });
        SmartBraApp.getApp().getNetHandleManager().push(handle, ((BaseTintActivity) mContext).getClass());
    }

    private void updateSex() {
        showLoading("正在修改性别中...");
        // Toggles the stored gender: 1 becomes 2, anything else becomes 1.
        int newSex = PreferUtils.getGender(mContext) == 1 ? 2 : 1;
        RequestHandle handle = ApiUtils.updateSex(uId, newSex, new ResponseHandler<UserInfoResult>(mContext, UserInfoResult.class) {
            @Override
            public void onSuccess(UserInfoResult result) {
                dismissLoading();
                toast("性别修改成功");

                PreferUtils.saveUserInfo(mContext, result.bodys);
                nickname.setText(result.bodys.nickName);
                genderView.setText(result.bodys.sex == 1 ? getResources().getString(R.string.sex_male) : getResources().getString(R.string.sex_female));
                canUpdateSex = result.bodys.updateSex == 1;
                setRowArrowVisible(genderView, canUpdateSex);
                birthday.setText(result.bodys.birthday);
                sign.setText(result.bodys.signature);

                // Rows are refreshed as in queryUserInfo. A connected device with new sex 1 sends
                // the unbind-device broadcast; an active care session with new sex 2 sends the
                // force-cancel-care broadcast.
                boolean changedToMale = SmartBraApp.getApp().bleConnectState && result.bodys.sex == 1;
                boolean changedToFemale = SmartBraApp.getApp().isCaring && result.bodys.sex == 2;
                if (changedToMale) {
                    mContext.sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_UNBIND_USING_DEVICE"));
                }
                if (changedToFemale) {
                    mContext.sendBroadcast(new Intent("com.smrtbr.broadcast.ACTION_FORCE_CANCEL_CARE"));
                }

                // The tab refresh broadcast waits 600 ms when either broadcast above was sent, and
                // goes out at once otherwise.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mContext.sendBroadcast(new Intent("com.smrtbr.broadcast.ACTION_REFRESH_TABS"));

                    }
                }, changedToMale || changedToFemale ? 600 : 0);
            }

            @Override
            public void onFailure(int errorCode) {
                dismissLoading();
            }
        });
        SmartBraApp.getApp().getNetHandleManager().push(handle, ((BaseTintActivity) mContext).getClass());
    }

    /**
     * The arrow is shown only when requested and the fragment is added, because getResources needs
     * an attached fragment. setCompoundDrawables draws nothing without bounds, so they are set to
     * the drawable's minimum size.
     */
    private void setRowArrowVisible(TextView rowLeft, boolean show) {
        if (rowLeft != null) {
            if (show && super.isAdded()) {
                Drawable rightIcon = getResources().getDrawable(R.mipmap.icon_right);

                rightIcon.setBounds(0, 0, rightIcon.getMinimumWidth(), rightIcon.getMinimumHeight());
                rowLeft.setCompoundDrawables(null, null, rightIcon, null);
            } else {
                rowLeft.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    /**
     * Null phones and calls made before the view exists are ignored.
     */
    public void setConnectAccount(String connectPhone) {
        if (connectAccount != null && connectPhone != null) {
            connectAccount.setText(connectPhone);
        }
    }

    public FirmwareInfo getFirmwareInfo() {
        return firmwareInfo;
    }

    /**
     * Host callbacks: onDfnClick fires when the firmware row is tapped while disconnected, and
     * onDfnDownloaded receives the local path of a downloaded package.
     */
    public interface OnMineClickListener {
        void onDfnDownloaded(String url);

        void onDfnClick();

        void onMyHeaderClick();
    }

    /**
     * Called with the source picked in PortraitDialog. The gallery path requests read storage with
     * OPEN_ALBUM, or opens the picker if it is already granted. The camera path requests only the
     * ones of write storage and camera not yet granted, using TAKE_PHOTO, or launches the camera
     * at once when both are granted.
     */
    @Override
    public void refreshUserPortrait(int type) {
        switch (type) {
            case REQUEST_CODE_GALLERY:
                //6.0读取内存权限
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    //申请READ_EXTERNAL_STORAGE权限
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            OPEN_ALBUM);

                } else {
                    PhotoFUtils.openPic(this, REQUEST_CODE_GALLERY);
                }
                break;
            case REQUEST_CODE_CAMERA:
                // Cleared first so permissions collected on an earlier call are not requested
                // again.
                cameraPermissionsList.clear();//清空没有通过的权限
                //逐个判断权限是否已通过
                for (int i = 0; i < cameraPermissionsArray.length; i++) {
                    if (ContextCompat.checkSelfPermission(getActivity(), cameraPermissionsArray[i]) != PackageManager.PERMISSION_GRANTED) {
                        cameraPermissionsList.add(cameraPermissionsArray[i]);//添加所有未通过的权限
                    }
                }
                //申请权限
                if (!cameraPermissionsList.isEmpty()) {//有权限没有通过，需要申请
                    String[] permissions = cameraPermissionsList.toArray(new String[cameraPermissionsList.size()]);
                    requestPermissions(permissions, TAKE_PHOTO);
                } else {
                    if (hasSdcard()) {
                        imageUri = Uri.fromFile(photographedFile);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)//7.0及以上通过FileProvider进行Uri的转换
                        {
                            imageUri = FileProvider.getUriForFile(getActivity(),
                                    getActivity().getPackageName() + ".fileprovider", photographedFile);
                        }
                        PhotoFUtils.takePicture(this, imageUri, REQUEST_CODE_CAMERA);
                    } else {
                        Toast.makeText(getActivity(), "设备没有SD卡", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    private void showImages(Bitmap bitmap) {
        header.setImageBitmap(bitmap);
    }

    /**
     * True only for MEDIA_MOUNTED; storage mounted read-only or absent returns false.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }

    }
}
