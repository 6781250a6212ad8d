/*
 * Serves as the smart-features hub: buttons open the massage, water-content and heating screens, a
 * battery icon reflects device power, and a prompt to link an account is toggled from a server
 * query. setPowerImgRes and setPowerState share currentPowerPercent and isCharging, so either call
 * redraws the battery from the latest known pair. Care invitations pushed through the base class
 * open a single reused MiDialog; accepting starts the massage screen when the device is connected,
 * or otherwise asks the host to connect. Connect-button taps and massage commands are forwarded to
 * the host's OnDirectionListener.
 */
package com.elbelix.smartbra.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.activity.BraWaterActivity;
import com.elbelix.smartbra.activity.HeatingActivity;
import com.elbelix.smartbra.activity.WifeMassageActivity;
import com.elbelix.smartbra.activity.base.BaseTintActivity;
import com.elbelix.smartbra.activity.listener.OnDirectionListener;
import com.elbelix.smartbra.activity.setting.ConnectAccountActivity2;
import com.elbelix.smartbra.dialog.MiDialog;
import com.elbelix.smartbra.fragment.base.BasePushMsgFragment;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.GsonUtil;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.SmartBraUtil;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.push.Interact;
import com.elbelix.smartbra.vo.result.ConnectAccountResult;
import com.loopj.android.http.RequestHandle;

/**
 * @Description: 智能(开启按摩，水含量检测等)
 */

public class IntelligentFragment extends BasePushMsgFragment implements View.OnClickListener {

    private TextView lowBatteryMsg;//电量过低提醒
    private ProgressBar progressBar;
    private TextView tv_title;
    /**
     * Set by the host; every use is null-checked, so the fragment works without it.
     */
    private OnDirectionListener onDirectionListener;
    private ImageView batteryView;

    /**
     * 连接指定账号
     */
    private TextView connectAccount;
    private MiDialog miDialog;

    /**
     * Holds the running charge animation so it can be stopped before the image is replaced.
     */
    private AnimationDrawable chargeAnim;//电池充电动画
    private boolean isCharging=false;//是否正在充电
    /**
     * Last reported charge level; setPowerState redraws from it, and disconnecting resets it to 0.
     */
    private int currentPowerPercent=0;//当前电量

    //电量状态更新
    public void setPowerImgRes(int currentPrecent) {
        // Stored before any view check, so a reading that arrives before the views exist is still
        // used by later setPowerState calls.
        this.currentPowerPercent=currentPrecent;
        //如果当前是2.5.2的版本，不显示电池状态
        String hardwareVersion = PreferUtils.getHardwareVersion(mContext);
        // Hardware version 2.5.2 or a reading above 100 hides the battery icon and warning
        // altogether.
        if("2.5.2".equals(hardwareVersion)||currentPrecent>100){
            if (null == batteryView) return ;
            batteryView.setVisibility(View.GONE);
            lowBatteryMsg.setVisibility(View.GONE);
            stopChargeAnimation();
            return ;
        }
        if (null != batteryView) {
            batteryView.setVisibility(View.VISIBLE);
            // The low-battery warning shows only at 10 percent or less while not charging, e.g. 8
            // gives VISIBLE, 11 gives GONE.
            lowBatteryMsg.setVisibility(isCharging?View.GONE:(currentPrecent<=10?View.VISIBLE:View.GONE));
            if(!isCharging){
                stopChargeAnimation();
                batteryView.setImageResource(SmartBraUtil.getBatteryResIdByPercent(currentPrecent));
            }else {
                startChargeAnim();
            }
        }
    }
    //设置充电状态
    public void setPowerState(boolean isCharging){
        this.isCharging=isCharging;
        String hardwareVersion = PreferUtils.getHardwareVersion(mContext);
        // Same hiding rule as setPowerImgRes, checked against the stored level.
        if("2.5.2".equals(hardwareVersion)||currentPowerPercent>100){
            if (null == batteryView) return ;
            batteryView.setVisibility(View.GONE);
            lowBatteryMsg.setVisibility(View.GONE);
            stopChargeAnimation();
            return ;
        }
        if(null!=batteryView){
            batteryView.setVisibility(View.VISIBLE);
            if(!isCharging){
                stopChargeAnimation();
                // Leaving the charging state restores the static icon for the last stored level.
                batteryView.setImageResource(SmartBraUtil.getBatteryResIdByPercent(currentPowerPercent));
            }else {
                startChargeAnim();
            }
        }
    }
    private void startChargeAnim() {
        // Stopping first keeps a single tracked animation, so repeated charging updates do not
        // leave an earlier one running.
        stopChargeAnimation();
        batteryView.setImageResource(R.drawable.charge_animation);
        // The drawable is read back after setImageResource so start() acts on the instance the
        // view displays.
        chargeAnim = (AnimationDrawable) batteryView.getDrawable();
        chargeAnim.start();
    }

    private void stopChargeAnimation() {
        if (chargeAnim != null) {
            if (chargeAnim.isRunning()) {
                chargeAnim.stop();
            }
            chargeAnim = null;
        }
    }
    public void setBatteryViewRes(int resId) {
        if (null != batteryView)
            batteryView.setImageResource(resId);
    }

    public void setConnectState(boolean isConnected) {
        if (!isConnected) {
            lowBatteryMsg.setVisibility(View.GONE);
            // After a disconnect, a setPowerState call before a new reading draws the icon for 0
            // percent.
            currentPowerPercent=0;
        }
    }

    public void changeState(String s, boolean show) {
        // Silently ignored until onViewCreated has bound the views.
        if (null == tv_title || null == progressBar)
            return;
        tv_title.setText(s);

        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setOnDirectionListener(OnDirectionListener onDirectionListener) {
        this.onDirectionListener = onDirectionListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intelligent, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tv_title = (TextView) view.findViewById(R.id.tv_title);
        progressBar = (ProgressBar) view.findViewById(R.id.status_progress);
        batteryView = (ImageView) view.findViewById(R.id.battery_view);
        lowBatteryMsg = (TextView)view.findViewById(R.id.low_battery_msg);
        connectAccount = (TextView) view.findViewById(R.id.tv_connect_account);

        view.findViewById(R.id.btn_massage).setOnClickListener(this);
        view.findViewById(R.id.btn_water_content).setOnClickListener(this);
        view.findViewById(R.id.tv_connect_state).setOnClickListener(this);
        view.findViewById(R.id.btn_heart_rate).setOnClickListener(this);
        connectAccount.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the link prompt on every return to the screen.
        getConnectAccount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_connect_state:
                if (null != onDirectionListener)
                    onDirectionListener.onClickConnectBtn();
                break;
            case R.id.tv_connect_account:
                startActivity(new Intent(mContext, ConnectAccountActivity2.class));
                break;
            case R.id.btn_massage:
                // Massage opens whenever the device is disconnected; while connected it needs
                // Utils.isSupportMassage().
                if (!SmartBraApp.getApp().bleConnectState || Utils.isSupportMassage()) {
                    startActivity(new Intent(mContext, WifeMassageActivity.class).putExtra
                            ("headerUrl",headerUrl));
                } else {
                    toast(getResources().getString(R.string.un_support_support_massage));
                }
                break;
            case R.id.btn_water_content:
                // Blocked only while connected and water content is unsupported; when disconnected
                // the screen always opens.
                if (SmartBraApp.getApp().bleConnectState && !Utils.isSupportWaterContent()) {
                    toast(getResources().getString(R.string.un_support_water));
                    break;
                }
                startActivity(new Intent(mContext, BraWaterActivity.class));
                break;
            case R.id.btn_heart_rate:
                // Uses the same connected-and-unsupported rule and the same isSupportWaterContent
                // check as the water button.
                if (SmartBraApp.getApp().bleConnectState&&!Utils.isSupportWaterContent()) {
                    toast(getResources().getString(R.string.un_support_olefin_heat));
                    break;
                }
                startActivity(new Intent(mContext, HeatingActivity.class));
                break;
        }
    }

    @Override
    public void onAcceptLove() {
        //接收爱心
        DebugLog.e("收到爱心.");
        // A received love triggers the same linked-account refresh as resuming the screen.
        getConnectAccount();
    }

    @Override
    public void onAccepted(boolean isAccept) {
    }

    /**
     * 获取关联账号
     */
    public void getConnectAccount()
    {
        // Queries the current user's linked accounts; a failure leaves the prompt unchanged.
        RequestHandle requestHandle = ApiUtils.queryConnect(PreferUtils.getUid(mContext), new
                ResponseHandler<ConnectAccountResult>(mContext, ConnectAccountResult.class) {
                    @Override
                    public void onSuccess(ConnectAccountResult result) {
                        // Only when gender is 2 does the prompt change: hidden if at least one
                        // relation exists, shown otherwise; for other values it keeps its current
                        // visibility.
                        if(PreferUtils.getGender(mContext)==2) {
                            if (result.bodys != null && result.bodys.relates != null && result
                                    .bodys.relates.size() > 0) {
                                connectAccount.setVisibility(View.GONE);
                            } else {
                                connectAccount.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int returnCode) {

                    }
                });
        // Registers the request under the host activity's class, so the host must be a
        // BaseTintActivity or the cast fails.
        SmartBraApp.getApp().getNetHandleManager().push(requestHandle, ((BaseTintActivity)mContext).getClass());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(miDialog!=null) {
            miDialog.dismiss();
        }
    }

    @Override
    public void onBoMiMsgCome(final Interact interact,String label) {
        // A new invitation is shown only while no care session is active and no invitation dialog
        // is already up; later ones are dropped.
        if(!SmartBraApp.getApp().isCaring&&(miDialog==null||!miDialog.isShowing())) {
            if(miDialog==null) {
                miDialog = new MiDialog(mContext);
            }
            headerUrl=interact.data.headerUrl;
            // The one MiDialog is reused, with its content and listener refreshed for each
            // invitation.
            miDialog.setInteract(interact,label);
            miDialog.setListner(onInteractListener);
            miDialog.show();
        }
    }
    private MiDialog.OnInteractListner onInteractListener = new MiDialog.OnInteractListner() {
        @Override
        public void accept(Interact interact) {
            DebugLog.e("接受关爱推送");
            DebugLog.e("interact:" + GsonUtil.obj2JsonStr(interact));
            // Marks a care session as active before the connection check, which blocks further
            // invitation dialogs in either branch.
            SmartBraApp.getApp().isCaring=true;
            if(SmartBraApp.getApp().bleConnectState){
                // The interaction id is stored app-wide only when the device is connected and the
                // massage screen starts.
                SmartBraApp.getApp().interactId=interact.data.id;
                headerUrl=interact.data.headerUrl;
                startActivity(new Intent(mContext,WifeMassageActivity.class).putExtra("headerUrl",headerUrl));
            }else {
                // When disconnected, the host is asked to connect instead of opening the massage
                // screen.
                if(onDirectionListener!=null)
                    onDirectionListener.onClickConnectBtn();
            }
        }

        @Override
        public void refuse() {

        }
    };

    /**
     * Sender image URL from the latest invitation; passed as the headerUrl extra whenever the
     * massage screen is opened.
     */
    private String headerUrl="";

    @Override
    public void onMassageCmd(String data) {
        // Massage commands arriving by push are forwarded to the host unchanged.
        if(onDirectionListener!=null) {
            onDirectionListener.onMassageCmdPush(data);
        }
    }
}
