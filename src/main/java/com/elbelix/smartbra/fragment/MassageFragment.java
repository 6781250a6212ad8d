/*
 * Drives the home massage screen. onViewCreated binds the layout's views, wires the click, menu
 * and slider listeners, then calls initialWith to restore the gender-specific icons, slider
 * positions, direction highlight and power-switch image from PreferUtils. Most user actions first
 * pass a shared gate: with is_complete_info at 0 and gender 1, a confirm dialog leading to
 * ConnectAccountActivity2 is shown instead. Actions that pass are then checked against care
 * acceptance and the BLE connection before being forwarded to the OnDirectionListener set by the
 * host. Push callbacks from the base class drive the care dialogs, network calls are registered
 * with the app's net handle manager under the host activity class, and factory controls switch
 * report modes, upload the report file and append result lines to it.
 */
package com.elbelix.smartbra.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.hugo.android.scanner.CaptureActivity;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.activity.FactoryActivity;
import com.elbelix.smartbra.activity.FactoryToolActivity;
import com.elbelix.smartbra.activity.base.BaseTintActivity;
import com.elbelix.smartbra.activity.listener.OnDirectionListener;
import com.elbelix.smartbra.activity.setting.ConnectAccountActivity2;
import com.elbelix.smartbra.dialog.ConfirmDialog;
import com.elbelix.smartbra.dialog.InteractResultDialog;
import com.elbelix.smartbra.dialog.MiDialog;
import com.elbelix.smartbra.dialog.ScanMenuDialog;
import com.elbelix.smartbra.dialog.SingleConfirmDialog;
import com.elbelix.smartbra.fragment.base.BasePushMsgFragment;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.AppendFile;
import com.elbelix.smartbra.utils.BaseEncryptUtil;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.ImageUtils;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.SmartBraUtil;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.bean.ConnectAccountInfo;
import com.elbelix.smartbra.vo.bean.FirmwareInfo;
import com.elbelix.smartbra.vo.push.Interact;
import com.elbelix.smartbra.vo.result.ConnectAccountResult;
import com.elbelix.smartbra.vo.result.InteractResult;
import com.elbelix.smartbra.widget.HomeMenuView;
import com.elbelix.smartbra.widget.ProGressView;
import com.elbelix.smartbra.widget.care.CareImgView;
import com.elbelix.smartbra.widget.pnimate.AnimateCreator;
import com.elbelix.smartbra.widget.pnimate.PopAnimView;
import com.loopj.android.http.RequestHandle;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

/**
 * Implements OnClickListener for every bound control, and ScanMenuDialog.OnClickMenuListener so
 * the scan menu's items route back here. setOnDirectionListener should be called before
 * onViewCreated if the host wants the initial slider values, because onViewCreated reports them
 * only when a listener is already set.
 */
public class MassageFragment extends BasePushMsgFragment implements View.OnClickListener, ScanMenuDialog
        .OnClickMenuListener {

    /**
     * Updates the connection icon and always hides tv_disconnect. On a disconnect it also resets
     * massage state: the low-battery text is hidden, the off image is shown, the saved switch is
     * cleared, the battery percent is zeroed and enable is cleared, so the next control action
     * starts from off. The null check on connectState skips all view work before onViewCreated has
     * run, but the scan menu dialog is still updated if it exists.
     */
    public void setConnectState(boolean isConnected) {
        if (connectState != null) {
            connectState.setImageResource(isConnected ? R.mipmap.connected : R.mipmap.disconnected);
            tv_disconnect.setVisibility(View.GONE);
            if (!isConnected) {
                lowBatteryMsg.setVisibility(View.GONE);
                enableBtn.setImageResource(resIconPlay);
                PreferUtils.saveMassagePowerSwitch(getActivity(), false);
                setCurrentPowerPercent(0);
                enable = false;
            }
        }
        if (scanMenuDialog != null) {
            scanMenuDialog.setConnectState(isConnected);
        }
    }

    /**
     * Last charging state given to setPowerState. setPowerImgRes reads it to choose between the
     * charge animation and a static level image, and to keep the low-battery text hidden while
     * charging.
     */
    private boolean isCharging = false;

    public int getCurrentPowerPercent() {
        return currentPowerPercent;
    }

    public void setCurrentPowerPercent(int currentPowerPercent) {
        this.currentPowerPercent = currentPowerPercent;
    }

    /**
     * Last battery percent. setConnectState resets it to 0, and setPowerState reuses it to redraw
     * the static level image when charging stops.
     */
    private int currentPowerPercent  = 0;

    /**
     * Stores percent and redraws the battery indicator. The indicator is shown only when the saved
     * hardware version is not "2.5.2" and percent is at most 100. Otherwise the image and the
     * low-battery text are both hidden and any charge animation is stopped, so a value such as 255
     * hides the indicator.
     */
    public void setPowerImgRes(int percent) {
        this.currentPowerPercent = percent;
        if (!"2.5.2".equals(PreferUtils.getHardwareVersion(mContext))
                && percent<=100) {
            if (batteryView != null) {
                batteryView.setVisibility(View.VISIBLE);
                // The low-battery text appears only when not charging and percent is 10 or less.
                // For example, 10 shows it, 11 hides it, and any value while charging hides it.
                lowBatteryMsg.setVisibility(isCharging ? View.GONE : (percent > 10 ? View.GONE : View.VISIBLE));
                // When not charging, any running charge animation is stopped and released before
                // the level image for percent is set; when charging, the animated drawable
                // replaces the level image.
                if (!isCharging) {
                    stopChargeAnimation();
                    batteryView.setImageResource(SmartBraUtil.getBatteryResIdByPercent(percent));
                } else {
                    startChargeAnim();
                }
            }
        } else if (batteryView != null) {
            batteryView.setVisibility(View.GONE);
            lowBatteryMsg.setVisibility(View.GONE);
            stopChargeAnimation();
        }
    }

    /**
     * Applies the same visibility rule as setPowerImgRes, but keyed on the stored
     * currentPowerPercent. In the visible branch it leaves the low-battery text unchanged, so that
     * text only changes on the next percent update or when the indicator is hidden.
     */
    public void setPowerState(boolean isCharging) {
        this.isCharging = isCharging;
        if (!"2.5.2".equals(PreferUtils.getHardwareVersion(mContext))
                && currentPowerPercent<=100) {
            if (batteryView != null) {
                batteryView.setVisibility(View.VISIBLE);
                if (!isCharging) {
                    stopChargeAnimation();
                    batteryView.setImageResource(SmartBraUtil.getBatteryResIdByPercent(currentPowerPercent));
                } else {
                    startChargeAnim();
                }
            }
        } else if (batteryView != null) {
            batteryView.setVisibility(View.GONE);
            lowBatteryMsg.setVisibility(View.GONE);
            stopChargeAnimation();
        }
    }

    /**
     * Animation currently on batteryView, or null. Only startChargeAnim sets it and only
     * stopChargeAnimation clears it.
     */
    private AnimationDrawable chargeAnim;

    /**
     * Stops any previous animation first so only one is tracked, then sets the charge_animation
     * drawable and starts it. The cast relies on that resource inflating to an AnimationDrawable.
     * Callers null-check batteryView before calling.
     */
    private void startChargeAnim() {
        stopChargeAnimation();
        batteryView.setImageResource(R.drawable.charge_animation);
        chargeAnim = (AnimationDrawable) batteryView.getDrawable();
        chargeAnim.start();
    }

    /**
     * Does nothing when no animation is tracked. stop is called only on a running animation, and
     * the reference is dropped either way.
     */
    private void stopChargeAnimation() {
        if (chargeAnim != null) {
            if (chargeAnim.isRunning()) {
                chargeAnim.stop();
            }
            chargeAnim = null;
        }
    }

    /**
     * Sets any image on the battery view without touching chargeAnim, so the tracked animation
     * reference is left as it was.
     */
    public void setBatteryViewRes(int resId) {
        if (batteryView != null) {
            batteryView.setImageResource(resId);
        }
    }

    /**
     * Host callback for direction, time, power, enable, connect, scan-menu and care events. Every
     * use is null-checked, so events are dropped while it is unset.
     */
    private OnDirectionListener onDirectionListener;

    public void setOnDirectionListener(OnDirectionListener onDirectionListener) {
        this.onDirectionListener = onDirectionListener;
    }


    /**
     * Receives style bytes from the menu once the checks in the menu listener pass. While it is
     * null, a style tap that passes those checks changes no state.
     */
    private HomeMenuView.OnMenuListener menuListener;

    public void setMenuListener(HomeMenuView.OnMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Plays PopAnimView animations inside the massage_root layout. It is started from a click on
     * the connected account icon.
     */
    private AnimateCreator popPlayer;

    /**
     * Time slider with a max of 5 and the sign "min". Its value is saved and forwarded through
     * timeListener.
     */
    private ProGressView timeProgress;

    /**
     * Power slider with a max of 100. It is saved through saveMassagePower and reported through
     * onPower.
     */
    private ProGressView powerProgress;

    /**
     * Second power slider with a max of 100. It is saved through saveRightMassagePower and
     * reported through onRightPower.
     */
    private ProGressView rightPowerProgress;

    /**
     * Toggled as a pair: accepting an interaction hides massageLayout and shows careLayout, and
     * cancel_btn reverses it.
     */
    private View massageLayout, careLayout;

    private ImageView batteryView;

    /**
     * Only one of these is visible, chosen by gender in initialWith. Only wifeTopMenu has a click
     * listener, which opens the scan menu.
     */
    private View husbandTopMenu, wifeTopMenu;

    /**
     * Shows msg as the title and toggles the spinner. It does nothing until both views are bound
     * in onViewCreated.
     */
    public void changeState(String msg, boolean isLoading) {
        if (title != null && progressBar != null) {
            title.setText(msg);
            progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so the root's layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_massage_bg, null);
    }

    private View connectHusband;
    /**
     * Device info dialog, created on first use by showDeviceInfoDialog and reused afterwards.
     */
    private SingleConfirmDialog mSingleConfirmDialog;
    /**
     * Cached in onViewCreated. showDeviceInfoDialog, updateTestCount and the network check in
     * onClick read it, so they need the view to have been created first.
     */
    private Resources res;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Binds every view before wiring listeners and calls initialWith last, because initialWith
        // uses the gender read below and the views bound here.
        super.onViewCreated(view, savedInstanceState);
        res = getResources();
        lowBatteryMsg = (TextView) view.findViewById(R.id.low_battery_msg);
        progressBar = (ProgressBar) view.findViewById(R.id.status_progress);
        title = (TextView) view.findViewById(R.id.title);
        boomBtn = (TextView) view.findViewById(R.id.boom_btn);
        connectAccountIcon = (CareImgView) view.findViewById(R.id.connect_account_icon);
        connectAccountState = (TextView) view.findViewById(R.id.connect_account_state);
        popPlayer = new AnimateCreator((RelativeLayout) view.findViewById(R.id.massage_root), PopAnimView.class);
        massageLayout = view.findViewById(R.id.massage_layout);
        careLayout = view.findViewById(R.id.care_layout);
        connectHusband = view.findViewById(R.id.connect_husband);
        husbandTopMenu = view.findViewById(R.id.husband_top_menu);
        wifeTopMenu = view.findViewById(R.id.wife_top_menu);
        menu = (HomeMenuView) view.findViewById(R.id.menu);
        enableBtn = (ImageView) view.findViewById(R.id.enable_switch);
        timeProgress = (ProGressView) view.findViewById(R.id.time_progress);
        powerProgress = (ProGressView) view.findViewById(R.id.power_progress);
        rightPowerProgress = (ProGressView) view.findViewById(R.id.right_power_progress);
        batteryView = (ImageView) view.findViewById(R.id.battery_view);
        connectState = (ImageView) view.findViewById(R.id.connect_state);
        tv_connect_state = (TextView) view.findViewById(R.id.tv_connect_state);
        left = (TextView) view.findViewById(R.id.left);
        doubleAction = (TextView) view.findViewById(R.id.double_action);
        right = (TextView) view.findViewById(R.id.right);
        tv_report_count = (TextView) view.findViewById(R.id.tv_report_count);
        tv_disconnect = (TextView) view.findViewById(R.id.tv_disconnect);
        tv_more_feature = (TextView) view.findViewById(R.id.tv_more_feature);
        tv_switch_mode = (TextView) view.findViewById(R.id.tv_switch_mode);
        tv_report_file = (TextView) view.findViewById(R.id.tv_report_file);
        tv_company_name = (TextView) view.findViewById(R.id.tv_company_name);
        tv_device_info = (TextView) view.findViewById(R.id.tv_device_info);
        tv_write_code_mode = (TextView) view.findViewById(R.id.tv_write_code_mode);
        // The factory controls are visible only when the host activity is a FactoryActivity; their
        // listeners are wired regardless.
        view.findViewById(R.id.layout_factory).setVisibility(getActivity() instanceof FactoryActivity ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        doubleAction.setOnClickListener(this);
        enableBtn.setOnClickListener(this);
        connectState.setOnClickListener(this);
        tv_connect_state.setOnClickListener(this);
        boomBtn.setOnClickListener(this);
        connectHusband.setOnClickListener(this);
        connectAccountIcon.setOnClickListener(this);
        tv_disconnect.setOnClickListener(this);
        tv_more_feature.setOnClickListener(this);
        tv_switch_mode.setOnClickListener(this);
        tv_report_file.setOnClickListener(this);
        tv_write_code_mode.setOnClickListener(this);
        tv_device_info.setOnClickListener(this);
        wifeTopMenu.setOnClickListener(this);
        // Gender must be read before initialWith and before any listener fires, because every gate
        // below compares it.
        gender = PreferUtils.getGender(mContext);
        // Gates style selections. Gender 1 without complete info gets the confirm dialog. Gender 1
        // without acceptCare gets a message and the switch is forced off. Gender 2 without a BLE
        // connection is ignored. Otherwise the first style tap while off turns enable and the
        // saved switch on, and the bytes go to menuListener.
        menu.setOnMenuListener(new HomeMenuView.OnMenuListener() {
            @Override
            public void onMassageStyle(byte... data) {
                if (PreferUtils.getInteger(mContext, "is_complete_info") == 0 && gender == 1) {
                    // The confirm dialog is built once and shared with the three slider listeners
                    // and onClick, so whichever triggers first creates the instance they all show.
                    if (confirmDialog == null) {
                        confirmDialog = new ConfirmDialog(mContext);
                        confirmDialog.setMessage(getResources().getString(R.string.text_control_device_for_female));
                        confirmDialog.setListner(new ConfirmDialog.OnConfirmListner() {
                            @Override
                            public void confirm() {
                                Intent intent = new Intent(mContext, ConnectAccountActivity2.class);
                                startActivity(intent);
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                    }
                    confirmDialog.show();
                } else {
                    // 男性需对方接受关爱后才能点选
                    if (!acceptCare && gender == 1) {
                        toast(getResources().getString(R.string.text_can_not_massage_operation));
                        enableBtn.setImageResource(resIconPlay);
                        PreferUtils.saveMassagePowerSwitch(getActivity(), false);
                        return;
                    } else if (!SmartBraApp.getApp().bleConnectState && gender == 2) {
                        // 未连接设备不能发送按摩命令（女性）
                        return;
                    } else {
                        if (menuListener != null) {
                            if (!enable) {
                                enableBtn.setImageResource(resIconPause);
                                PreferUtils.saveMassagePowerSwitch(getActivity(), true);
                                enable = true;
                            }
                            menuListener.onMassageStyle(data);
                        }
                    }
                }
            }
        });
        // Max values are set before any progress is read, since initialWith turns saved values
        // into fractions by dividing by getMaxValue. The 0.5 starting fractions are replaced by
        // the saved values in initialWith.
        timeProgress.setMaxValue(5);
        powerProgress.setMaxValue(100);
        rightPowerProgress.setMaxValue(100);
        timeProgress.setProgress(0.5f);
        powerProgress.setProgress(0.5f);
        rightPowerProgress.setProgress(0.5f);
        timeProgress.setOnProgressListener(timeListener);
        timeProgress.setSign("min");
        powerProgress.setOnProgressListener(powerListener);
        rightPowerProgress.setOnProgressListener(rightPowerListener);
        // These reports run only if a listener was set before the view was created. They read the
        // sliders at their 0.5 starting fractions, because initialWith runs afterwards.
        if (onDirectionListener != null) onDirectionListener.onTime(timeProgress.getCurrentValue());
        if (onDirectionListener != null) onDirectionListener.onPower(powerProgress.getCurrentValue());
        if (onDirectionListener != null) onDirectionListener.onRightPower(rightPowerProgress.getCurrentValue());
        initialWith();
    }

    /**
     * Style menu. isDirectAndStyleChecked asks it whether a style is checked, and
     * autoSendFactoryMassage triggers its automatic send.
     */
    private HomeMenuView menu;

    private TextView boomBtn, tv_connect_state, tv_disconnect, tv_more_feature, tv_switch_mode, tv_report_file, tv_company_name;
    private TextView tv_write_code_mode, tv_device_info;

    private CareImgView connectAccountIcon;

    private TextView connectAccountState;

    /**
     * Result dialog, created lazily in onAccepted and dismissed in onDestroy.
     */
    private InteractResultDialog interactResultDialog;

    /**
     * Last entry of the relates list from getConnectAccount for gender 1. interaction and
     * onAccepted do nothing while it is null.
     */
    private ConnectAccountInfo connectAccountInfo;

    private ImageView connectState;

    /**
     * Incoming interaction dialog. cancelBoMi reads the interact it holds, and returns at once
     * while no dialog has been created.
     */
    private MiDialog miDialog;

    private ConfirmDialog confirmDialog;

    /**
     * Set when an interaction is accepted. While it is true, onBoMiMsgCome shows no new dialog;
     * cancel_btn clears it.
     */
    private boolean wasCared = false;

    private ImageView enableBtn;

    /**
     * checkedDirectView holds the last direction chosen, set by clicks and by initialWith from the
     * saved direct value.
     */
    private TextView left, doubleAction, right, tv_report_count, checkedDirectView;

    /**
     * In-memory on/off state. It starts false and is not restored from the saved switch in
     * initialWith, which restores only the button image.
     */
    private boolean enable = false;

    private TextView lowBatteryMsg;

    private ProgressBar progressBar;

    private TextView title;

    // 男性为蓝色，女性为红色
    private int resIconPlay, resIconPause, checkedColor;

    /**
     * Picks resIconPlay, the image shown while off, and resIconPause, the image shown while on,
     * plus checkedColor by gender. It then restores the saved state. Each slider fraction is the
     * saved value divided by the max: a saved time of 3 gives 3/5 = 0.6, and a saved power of 40
     * gives 0.4. The float casts keep 3/5 from truncating to 0.
     */
    private void initialWith() {

        resIconPlay = gender == 2 ?
                R.mipmap.icon_pause :
                R.mipmap.icon_husband_pause;
        resIconPause = gender == 2 ?
                R.mipmap.icon_play :
                R.mipmap.icon_husband_play;
        checkedColor = gender == 2 ?
                R.color.red_color :
                R.color.blue_color;
        if (gender == 2) {
            husbandTopMenu.setVisibility(View.GONE);
            wifeTopMenu.setVisibility(View.VISIBLE);

        } else {
            wifeTopMenu.setVisibility(View.GONE);
            husbandTopMenu.setVisibility(View.VISIBLE);
        }
        if (PreferUtils.getMassagePowerSwitch(getActivity())) {
            enableBtn.setImageResource(resIconPause);
        } else {
            enableBtn.setImageResource(resIconPlay);
        }
        timeProgress.setProgress((float) PreferUtils.getMassageTime(getContext()) / (float) timeProgress.getMaxValue());
        powerProgress.setProgress((float) PreferUtils.getMassagePower(getContext()) / (float) powerProgress.getMaxValue());
        rightPowerProgress.setProgress((float) PreferUtils.getRightMassagePower(getContext()) / (float) rightPowerProgress.getMaxValue());
        // Only 0x80 (left), 0x40 (right) and 0xC0 (double) highlight a view. Any other saved value
        // leaves checkedDirectView null and no view highlighted.
        int direct = PreferUtils.getMassageDirect(getContext());
        if (direct == 0x80) {
            left.setTextColor(getResources().getColor(checkedColor));
            checkedDirectView = left;
        } else if (direct == 0x40) {
            right.setTextColor(getResources().getColor(checkedColor));
            checkedDirectView = right;
        } else if (direct == 0xC0) {
            doubleAction.setTextColor(getResources().getColor(checkedColor));
            checkedDirectView = doubleAction;
        }
    }

    /**
     * Saves the new value first, so it is persisted even when the gate then blocks the change.
     * When the gate passes and a listener exists, the first change while off sets enable and the
     * saved switch. It changes the image only if BLE is connected with a style chosen, or gender 1
     * has accepted care. The value then goes to onTime.
     */
    private ProGressView.OnProgressListener timeListener = new ProGressView.OnProgressListener() {
        @Override
        public void onNewProgress(float percent, int value) {
            PreferUtils.saveMassageTime(mContext, value);
            if (PreferUtils.getInteger(mContext, "is_complete_info") == 0 && gender == 1) {
                if (confirmDialog == null) {
                    confirmDialog = new ConfirmDialog(mContext);
                    confirmDialog.setMessage(getResources().getString(R.string.text_control_device_for_female));
                    confirmDialog.setListner(new ConfirmDialog.OnConfirmListner() {
                        @Override
                        public void confirm() {
                            Intent intent = new Intent(mContext, ConnectAccountActivity2.class);
                            startActivity(intent);
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                }

                confirmDialog.show();
            } else {
                if (onDirectionListener != null) {
                    if (!enable) {
                        if ((SmartBraApp.getApp().bleConnectState && isDirectAndStyleChecked()) ||
                                (gender == 1 && isAcceptCare())) {
                            enableBtn.setImageResource(resIconPause);
                        }
                        PreferUtils.saveMassagePowerSwitch(getActivity(), true);
                        enable = true;
                    }
                    onDirectionListener.onTime(value);
                }
            }
        }
    };

    /**
     * Same flow as timeListener, saving through saveRightMassagePower and reporting through
     * onRightPower.
     */
    private ProGressView.OnProgressListener rightPowerListener = new ProGressView.OnProgressListener() {
        @Override
        public void onNewProgress(float percent, int value) {
            PreferUtils.saveRightMassagePower(mContext, value);
            if (PreferUtils.getInteger(mContext, "is_complete_info") == 0 && gender == 1) {
                if (confirmDialog == null) {
                    confirmDialog = new ConfirmDialog(mContext);
                    confirmDialog.setMessage(getResources().getString(R.string.text_control_device_for_female));
                    confirmDialog.setListner(new ConfirmDialog.OnConfirmListner() {
                        @Override
                        public void confirm() {
                            Intent intent = new Intent(mContext, ConnectAccountActivity2.class);
                            startActivity(intent);
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                }

                confirmDialog.show();
            } else {
                if (onDirectionListener != null) {
                    if (!enable) {
                        if ((SmartBraApp.getApp().bleConnectState && isDirectAndStyleChecked()) ||
                                (gender == 1 && isAcceptCare())) {
                            enableBtn.setImageResource(resIconPause);
                        }
                        PreferUtils.saveMassagePowerSwitch(getActivity(), true);
                        enable = true;
                    }
                    onDirectionListener.onRightPower(value);
                }
            }
        }
    };

    /**
     * Same flow as timeListener, saving through saveMassagePower and reporting through onPower.
     */
    private ProGressView.OnProgressListener powerListener = new ProGressView.OnProgressListener() {
        @Override
        public void onNewProgress(float percent, int value) {
            PreferUtils.saveMassagePower(mContext, value);
            if (PreferUtils.getInteger(mContext, "is_complete_info") == 0 && gender == 1) {
                if (confirmDialog == null) {
                    confirmDialog = new ConfirmDialog(mContext);
                    confirmDialog.setMessage(getResources().getString(R.string.text_control_device_for_female));
                    confirmDialog.setListner(new ConfirmDialog.OnConfirmListner() {
                        @Override
                        public void confirm() {
                            Intent intent = new Intent(mContext, ConnectAccountActivity2.class);
                            startActivity(intent);
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                }

                confirmDialog.show();
            } else {
                if (onDirectionListener != null) {
                    if (!enable) {
                        if ((SmartBraApp.getApp().bleConnectState && isDirectAndStyleChecked()) ||
                                (gender == 1 && isAcceptCare())) {
                            enableBtn.setImageResource(resIconPause);
                        }
                        PreferUtils.saveMassagePowerSwitch(getActivity(), true);
                        enable = true;
                    }
                    onDirectionListener.onPower(value);
                }
            }
        }
    };

    /**
     * Needs onViewCreated to have run, since timeProgress is unset before that; getPower has the
     * same requirement.
     */
    public int getTime() {
        return timeProgress.getCurrentValue();
    }

    public int getPower() {
        return powerProgress.getCurrentValue();
    }


    @Override
    public void onClick(View v) {
        // Every click first passes the complete-info gate. When the gate blocks, nothing else
        // runs, including the factory buttons.
        if (PreferUtils.getInteger(mContext, "is_complete_info") == 0 && gender == 1) {
            if (confirmDialog == null) {
                confirmDialog = new ConfirmDialog(mContext);
                confirmDialog.setMessage(getResources().getString(R.string.text_control_device_for_female));
                confirmDialog.setListner(new ConfirmDialog.OnConfirmListner() {
                    @Override
                    public void confirm() {
                        Intent intent = new Intent(mContext, ConnectAccountActivity2.class);
                        startActivity(intent);
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }

            confirmDialog.show();
            return;
        }
        switch (v.getId()) {
            case R.id.connect_account_icon:
                popPlayer.startAnim(v);
                break;
            case R.id.left:
                // The direction is saved and the other two views are dimmed before the checks, so
                // a blocked click still changes the saved direction.
                checkedDirectView = left;
                right.setTextColor(getResources().getColor(R.color.week_white2));
                doubleAction.setTextColor(getResources().getColor(R.color.week_white2));
                PreferUtils.saveMassageDirect(getContext(), 0x80);
                // The direction is sent only when a style is checked, gender 1 has accepted care
                // and gender 2 is connected. The first send while off also turns enable and the
                // saved switch on. The right and double cases follow the same order.
                if (!isDirectAndStyleChecked()) return;
                if (!acceptCare && gender == 1) return;
                if (!SmartBraApp.getApp().bleConnectState && gender == 2) return;
                if (onDirectionListener != null) {
                    if (!enable) {
                        enableBtn.setImageResource(resIconPause);
                        enable = true;
                        PreferUtils.saveMassagePowerSwitch(getActivity(), true);
                    }
                    onDirectionListener.onNewDirect((byte) 0x80);
                }
                break;
            case R.id.right:
                checkedDirectView = right;
                left.setTextColor(getResources().getColor(R.color.week_white2));
                doubleAction.setTextColor(getResources().getColor(R.color.week_white2));
                PreferUtils.saveMassageDirect(getContext(), 0x40);
                if (!isDirectAndStyleChecked()) return;
                if (!acceptCare && gender == 1) return;
                if (!SmartBraApp.getApp().bleConnectState && gender == 2) return;
                if (onDirectionListener != null) {
                    if (!enable) {
                        enableBtn.setImageResource(resIconPause);
                        PreferUtils.saveMassagePowerSwitch(getActivity(), true);
                        enable = true;
                    }
                    onDirectionListener.onNewDirect((byte) 0x40);
                }
                break;
            case R.id.double_action:
                checkedDirectView = doubleAction;
                right.setTextColor(getResources().getColor(R.color.week_white2));
                left.setTextColor(getResources().getColor(R.color.week_white2));
                PreferUtils.saveMassageDirect(getContext(), 0xC0);
                if (!isDirectAndStyleChecked()) return;
                if (!acceptCare && gender == 1) return;
                if (!SmartBraApp.getApp().bleConnectState && gender == 2) return;
                if (onDirectionListener != null) {
                    if (!enable) {
                        enableBtn.setImageResource(resIconPause);
                        PreferUtils.saveMassagePowerSwitch(getActivity(), true);
                        enable = true;
                    }
                    onDirectionListener.onNewDirect((byte) 0xC0);
                }
                break;
            case R.id.enable_switch:
                // With no style checked, only a prompt is shown.
                if (isDirectAndStyleChecked()) {
                    // Gender 2 without BLE is sent to the connect flow instead of toggling. Gender
                    // 1 without accepted care is forced off with a message.
                    if (!SmartBraApp.getApp().bleConnectState && gender == 2) {
                        if (onDirectionListener != null) {
                            onDirectionListener.onClickConnectBtn();
                        }
                        return;
                    }
                    if (!acceptCare && gender == 1) {
                        toast(getResources().getString(R.string.text_can_not_massage_operation));
                        enableBtn.setImageResource(resIconPlay);
                        PreferUtils.saveMassagePowerSwitch(getActivity(), false);
                        return;
                    }
                    if (onDirectionListener != null) {
                        // onEnable receives the new state before enable flips. The image is chosen
                        // from the old value, so going from off shows resIconPause and the saved
                        // switch is written as true.
                        onDirectionListener.onEnable(!enable);
                    }
                    enableBtn.setImageResource(enable ? resIconPlay : resIconPause);
                    enable = !enable;
                    if (enable) {
                        PreferUtils.saveMassagePowerSwitch(getActivity(), true);
                    } else {
                        PreferUtils.saveMassagePowerSwitch(getActivity(), false);
                    }
                } else {
                    toast("请同时选择按摩方向和振动方式");
                }
                break;
            case R.id.connect_state:
            // Both the icon and its label open the host's connect flow.
            case R.id.tv_connect_state:
                if (onDirectionListener != null) {
                    onDirectionListener.onClickConnectBtn();
                }
                break;
            case R.id.cancel_btn:
                // Returns to the massage layout, clears wasCared so new interaction pushes show
                // again, and sends the cancel request through cancelBoMi.
                wasCared = false;
                massageLayout.setVisibility(View.VISIBLE);
                careLayout.setVisibility(View.GONE);
                cancelBoMi();
                break;
            case R.id.boom_btn:
                interaction();
                break;
            case R.id.wife_top_menu:
                // The scan menu is created once with this fragment as its item listener, then
                // shown with the clicked view.
                if (scanMenuDialog == null) {
                    scanMenuDialog = new ScanMenuDialog(mContext);
                    scanMenuDialog.setOnClickMenuListener(this);
                }
                scanMenuDialog.show(v);
                break;
            case R.id.connect_husband:
                Intent intent = new Intent(mContext, ConnectAccountActivity2.class);
                startActivity(intent);
                break;
            case R.id.tv_disconnect:
                DebugLog.e("正在手动断开设备...");
                // Disconnect is requested by broadcasting the unbind action rather than by a
                // direct call.
                mContext.sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_UNBIND_USING_DEVICE"));
                break;
            case R.id.tv_more_feature:
                startActivity(new Intent(mContext, FactoryToolActivity.class));
                break;

            case R.id.tv_switch_mode:
                // The current mode is read before it is flipped, so the text and visibility
                // describe the new mode. Leaving factory report mode hides the report file, count
                // and write-code controls. The unbind broadcast is sent after every switch.
                boolean isFactoryMode = PreferUtils.isFactoryReportMode(mContext);
                tv_switch_mode.setText(isFactoryMode ? "切换测试模式" : "切换正常模式");
                tv_report_file.setVisibility(isFactoryMode ? View.GONE : View.VISIBLE);
                tv_report_count.setVisibility(isFactoryMode ? View.GONE : View.VISIBLE);
                tv_write_code_mode.setVisibility(isFactoryMode ? View.GONE : View.VISIBLE);
                PreferUtils.setFactoryReportMode(mContext, !isFactoryMode);
                mContext.sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_UNBIND_USING_DEVICE"));
                break;
            case R.id.tv_report_file:
                // The network is checked before uploadReportFile touches the report file.
                if (!Utils.isNetworkAvailable(mContext)) {
                    toast(res.getString(R.string.please_check_network));
                    return;
                }
                uploadReportFile();
                break;
            case R.id.tv_write_code_mode:
                // Reads the flag, labels the new state and stores its inverse, then broadcasts the
                // unbind action as the mode switch does.
                boolean isWriteMode = PreferUtils.isFactoryWriteCodeMode(mContext);
                tv_write_code_mode.setText(isWriteMode ? "写码模式(已关闭)" : "写码模式(已开启)");
                PreferUtils.setFactoryWriteCodeMode(mContext, !isWriteMode);
                mContext.sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_UNBIND_USING_DEVICE"));
                break;
            case R.id.tv_device_info:
                // Device info needs normal mode and then a BLE connection, checked in that order.
                if(PreferUtils.isFactoryReportMode(mContext)){
                    toast("切换为正常模式，连接设备后重试！");
                    return;
                }
                if (!SmartBraApp.getApp().bleConnectState) {
                    toast(getResources().getString(R.string.text_device_not_connected));
                    return;
                }
                showDeviceInfoDialog();
                break;
        }
    }

    private void showDeviceInfoDialog() {
        // Returns while the dialog is already showing, so repeated taps don't rebuild it.
        if (mSingleConfirmDialog != null && mSingleConfirmDialog.isShowing()) {
            return;
        }
        if (mSingleConfirmDialog == null) {
            mSingleConfirmDialog = new SingleConfirmDialog(mContext);
        }
        FirmwareInfo firmwareInfo = SmartBraApp.getApp().getFirmwareInfo();
        String msg;
        // With firmware info, the detailed format takes the saved name, the hardware and device
        // versions and the MAC. Without it, the simple format takes the saved name and saved
        // device address. Locale.CHINA fixes the formatting locale.
        if (firmwareInfo != null) {
            msg = String.format(Locale.CHINA, res.getString(R.string.device_detail_info),
                    PreferUtils.getConnectedDeviceName(mContext), firmwareInfo.hardwareV, firmwareInfo.deviceV,
                    firmwareInfo.deviceMac);
        } else {
            msg = String.format(Locale.CHINA, res.getString(R.string.device_simple_info),
                    PreferUtils.getConnectedDeviceName(mContext), PreferUtils.getConnectedDevice(mContext));
        }
        mSingleConfirmDialog.setMessage(msg);
        mSingleConfirmDialog.show();
    }

    /**
     * Checks only that the menu has a checked style; the selected direction is not consulted.
     */
    private boolean isDirectAndStyleChecked() {
        return menu.isHaveCheckedStyle();
    }

    @Override
    public void onAcceptLove() {
        // Push callback that refreshes the connected account.
        getConnectAccount();
    }

    /**
     * Queries related accounts for the saved uid; a failure is ignored. For gender 1 the last
     * relates entry is used, for example index 2 with three entries. A loginStatus of 1 picks the
     * online text and the first button label, and any other value picks the offline text and the
     * second label. An empty or null list resets the icon but keeps the previous
     * connectAccountInfo. For gender 2, connectHusband is shown only when relates is null or
     * empty.
     */
    public void getConnectAccount() {
        RequestHandle requestHandle = ApiUtils.queryConnect(PreferUtils.getUid(mContext),
                new ResponseHandler<ConnectAccountResult>(mContext, ConnectAccountResult.class) {
                    @Override
                    public void onSuccess(ConnectAccountResult result) {
                        if (result.bodys != null && gender == 1) {
                            if (result.bodys.relates != null && result.bodys.relates.size() >=
                                    1
                                    ) {
                                connectAccountInfo = result.bodys.relates.get(result.bodys
                                        .relates.size() - 1);
                                connectAccountState.setText(connectAccountInfo
                                        .loginStatus == 1 ?
                                        getResources().getString(R.string.text_on_line) :
                                        getResources().getString(R.string.text_off_line));
                                boomBtn.setText(connectAccountInfo
                                        .loginStatus == 1 ?
                                        getResources().getString(R.string.text_bo_once) :
                                        getResources().getString(R.string.text_mi_once));
                                connectAccountIcon.setInfo(connectAccountInfo);
                                connectAccountIcon.showRedMarker(connectAccountInfo.loveCount);
                                ImageUtils.displayImage(connectAccountIcon, R.mipmap.husband_head_01, connectAccountInfo.headerurl);
                                SmartBraApp.getApp().setConnectAccountInfo(connectAccountInfo);
                                connectHusband.setVisibility(View.GONE);
                            } else {
                                connectAccountIcon.setInfo(null);
                                connectAccountIcon.showRedMarker(0);
                                connectAccountIcon.setImageResource(R.mipmap.husband_head_01);
                            }
                        }
                        if (gender == 2) {
                            if (result.bodys != null && result.bodys.relates != null && result.bodys.relates.size() > 0) {
                                connectHusband.setVisibility(View.GONE);
                            } else {
                                connectHusband.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code) {

                    }
                });
        // The handle is registered under the host activity class. The cast requires mContext to be
        // a BaseTintActivity and throws ClassCastException otherwise.
        SmartBraApp.getApp().getNetHandleManager().push(requestHandle, ((BaseTintActivity) mContext).getClass());
    }

    private void interaction() {
        // Runs only for gender 1 with a known account. The type argument is 3 when the account's
        // loginStatus is 1 and 2 otherwise, and both result callbacks are empty.
        if ((gender == 1) && connectAccountInfo != null) {
            RequestHandle handle = ApiUtils.interaction(PreferUtils.getUid(mContext), connectAccountInfo.uId,
                    null, connectAccountInfo.loginStatus == 1 ? 3 : 2, new ResponseHandler<com.elbelix.smartbra.vo
                            .Callback>(mContext, com.elbelix.smartbra.vo.Callback.class) {
                        @Override
                        public void onSuccess(com.elbelix.smartbra.vo.Callback result) {
                        }

                        @Override
                        public void onFailure(int code) {
                        }
                    });
            SmartBraApp.getApp().getNetHandleManager().push(handle, ((BaseTintActivity) mContext).getClass());
        }

    }

    @Override
    public void onDestroy() {
        // Dismisses each lazily created dialog that exists, so none outlives the fragment.
        super.onDestroy();
        if (miDialog != null) miDialog.dismiss();
        if (interactResultDialog != null) interactResultDialog.dismiss();
        if (scanMenuDialog != null) scanMenuDialog.dismiss();
        if (mSingleConfirmDialog != null) mSingleConfirmDialog.dismiss();
    }

    private ScanMenuDialog scanMenuDialog;

    @Override
    public void onBoMiMsgCome(Interact interact, String msg) {
        // Gender is read from PreferUtils here rather than from the cached field, and any value
        // other than 1 qualifies. The dialog is reused and rebound to each new interact and
        // message, unless an interaction was already accepted.
        if (!wasCared && PreferUtils.getGender(mContext) != 1) {
            if (miDialog == null) {
                miDialog = new MiDialog(mContext);
            }
            miDialog.setInteract(interact, msg);
            miDialog.setListner(onInteractListner);
            miDialog.show();
        }
    }

    /**
     * Accept switches to the care layout, sets wasCared so further interaction pushes are ignored,
     * and passes the interact to the host. Refuse does nothing.
     */
    private MiDialog.OnInteractListner onInteractListner = new MiDialog.OnInteractListner() {
        @Override
        public void accept(Interact interact) {
            massageLayout.setVisibility(View.GONE);
            careLayout.setVisibility(View.VISIBLE);
            wasCared = true;
            if (onDirectionListener != null) {
                onDirectionListener.onAcceptCare(interact);
            }
        }

        @Override
        public void refuse() {

        }
    };

    @Override
    public void onAccepted(boolean accept) {
        // Without a known account the result is dropped, and isCaring is left unchanged. Otherwise
        // isCaring records the answer, and the reused dialog shows the account with the matching
        // message and no cancel button.
        if (connectAccountInfo == null) return;
        if (interactResultDialog == null) {
            interactResultDialog = new InteractResultDialog(mContext);
        }
        SmartBraApp.getApp().isCaring = accept;
        interactResultDialog.setConnectAccount(connectAccountInfo);
        interactResultDialog.setMessage(accept ? "接受了您的关爱，可以进行按摩啦!" : "拒绝了你的关爱！");
        interactResultDialog.setCancelVisible(false);
        interactResultDialog.show();
    }

    @Override
    public void onMassageCmd(String json) {
        // Passes the pushed JSON straight to the host.
        if (onDirectionListener != null) {
            onDirectionListener.onMassageCmdPush(json);
        }
    }

    /**
     * Dismisses only when the menu exists and is showing.
     */
    public void dismissScanMenuDialog() {
        if (scanMenuDialog != null && scanMenuDialog.isShowing()) {
            scanMenuDialog.dismiss();
        }
    }

    private void cancelBoMi() {
        // Uses the interact held by miDialog, so that dialog must have been given one through
        // onBoMiMsgCome; the request code argument is 2.
        if (miDialog == null) {
            return;
        }
        RequestHandle requestHandle = ApiUtils.acceptBoMi(
                miDialog.getInteract().data.id,
                2,
                new ResponseHandler<InteractResult>(mContext, InteractResult.class) {
                    @Override
                    public void onSuccess(InteractResult result) {
                        // On success, and only when a host listener exists, care is cleared, the
                        // button and saved switch are reset to off, and oCancelCare is called. The
                        // enable field itself is not changed here.
                        if (onDirectionListener != null) {
                            SmartBraApp.getApp().isCaring = false;
                            enableBtn.setImageResource(resIconPlay);
                            PreferUtils.saveMassagePowerSwitch(getActivity(), false);
                            onDirectionListener.oCancelCare();
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                    }
                }
        );
        SmartBraApp.getApp().getNetHandleManager().push(requestHandle, ((BaseTintActivity) mContext).getClass());
    }

    /**
     * Request code matched in onRequestPermissionsResult. The scanner itself is started with code
     * 123 on the host activity, so its result reaches the activity rather than this fragment.
     */
    public static final int REQUEST_CAMERA = 10;

    @Override
    public void onClickScanCode() {

        // On API 23 and up, a missing camera permission leads to a runtime request whose answer
        // arrives in onRequestPermissionsResult. Otherwise, and on older versions, the scanner
        // starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            } else {
                mContext.startActivityForResult(
                        new Intent(mContext, CaptureActivity.class),
                        123
                );
            }
        } else {
            mContext.startActivityForResult(
                    new Intent(mContext, CaptureActivity.class),
                    123
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a first grant result equal to PERMISSION_GRANTED starts the scanner. An empty
        // result array counts as denied and shows the camera message.
        if (requestCode == REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DebugLog.e("got camera permission");
                mContext.startActivityForResult(
                        new Intent(mContext, CaptureActivity.class),
                        123
                );
            } else {
                DebugLog.e("forbidden to use camera ");
                toast("禁用相机，将无法使用扫描功能！");
            }
        }
    }


    @Override
    public void onClickScanDevice() {
        // Scan menu device item: opens the host's connect flow, as the connect icon does.
        if (onDirectionListener != null) {
            onDirectionListener.onClickConnectBtn();
        }
    }

    @Override
    public void onShutDown() {
        // Scan menu shutdown item, forwarded to the host.
        if (onDirectionListener != null) {
            onDirectionListener.onShutDown();
        }
    }

    @Override
    public void onInput() {
        // Scan menu input item, forwarded to the host's device-code input.
        if (onDirectionListener != null) {
            onDirectionListener.onInputDeviceCode();
        }
    }

    public void autoSendFactoryMassage() {
        // Does nothing before the menu is bound.
        if (menu != null) {
            menu.autoSendMassage();
        }
    }

    private void uploadReportFile() {
        try {
            // A missing or empty file ends with a prompt before hashing. The file's MD5 is sent
            // with the upload. On success the loading view closes and the cached report is
            // deleted; on failure the file is kept for a later try.
            String reportFile = Utils.getReportFileName();
            File file = new File(reportFile);
            if (!file.exists() || file.length() <= 0) {
                toast("暂无测试文件");
                return;
            }
            String md5 = BaseEncryptUtil.getMd5ByFile(file);
            showLoading("正在上报测试文件...");
            RequestHandle handle = ApiUtils.uploadFactoryReportFile(reportFile, md5,
                    new ResponseHandler<com.elbelix.smartbra.vo.Callback>(mContext,
                            com.elbelix.smartbra.vo.Callback.class) {

                @Override
                public void onSuccess(com.elbelix.smartbra.vo.Callback result) {
                    dismissLoading();
                    toast("上传成功");
                    Utils.deleteCacheReportFile();
                }

                @Override
                public void onFailure(int code) {
                    dismissLoading();
                    toast("上传失败");
                }

            });
            SmartBraApp.getApp().getNetHandleManager().push(handle, ((BaseTintActivity) mContext).getClass());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void updateTestCount(boolean hasCache, boolean isReallyOpen, int neededUploadCount, int badCount) {
        // The persisted totals grow only when hasCache is false: each such call adds one test,
        // plus one bad test when isReallyOpen is false. For example, totals 10 and 2 with hasCache
        // false and isReallyOpen false become 11 and 3. neededUploadCount and badCount are
        // displayed as given but not stored.
        int totalCount = PreferUtils.getTestTotalCount(mContext);
        int totalBadCount = PreferUtils.getTestTotalBadCount(mContext);
        if (!hasCache) {
            totalCount++;
            if (!isReallyOpen) {
                totalBadCount++;
            }
        }
        PreferUtils.setTestTotalCount(mContext, totalCount);
        PreferUtils.setTestTotalBadCount(mContext, totalBadCount);
        tv_report_count.setText(String.format(res.getString(R.string.factory_report_count), totalCount, totalBadCount, neededUploadCount, badCount));
    }

    /**
     * Read in onViewCreated. A value of 2 selects the wife menu, the red colour and the wife
     * icons; any other value selects the husband set.
     */
    private int gender;

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the connected account on every resume, so changes made in
        // ConnectAccountActivity2 show on return.
        getConnectAccount();
    }

    // 将连接设备地址、时间戳与测试结果追加到测试报告文件
    public void cacheDataToFile(boolean isTest) {
        // Each line holds "00", the MAC with colons removed, the current time in milliseconds and
        // the boolean, separated by commas. For example, AA:BB:CC:DD:EE:FF with isTest true gives
        // 00,AABBCCDDEEFF,<millis>,true. The line goes to the same file that uploadReportFile
        // sends.
        StringBuilder sb = new StringBuilder();
        sb.append("00").append(",");
        String mac = PreferUtils.getConnectedDevice(mContext);
        if(mac.contains(":")){
            mac = mac.replace(":","");
        }
        sb.append(mac).append(",");
        sb.append(System.currentTimeMillis()).append(",");
        sb.append(isTest);
        String dataToCache = sb.toString();
        String fileName = Utils.getReportFileName();
        DebugLog.e("缓存文件名:" + fileName + ",上报数据:" + dataToCache);
        AppendFile.appendLine(fileName, dataToCache);
    }
}
