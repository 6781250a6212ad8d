/*
 * Provides the massage control screen: a style menu, three direction buttons, sliders for time and
 * for left and right power, and an on/off switch. Each setting is saved to preferences and sent
 * out as a broadcast whose extra is "cmd", "value", "direct" or "enable". The `enable` field and
 * the saved power switch track the on/off state. `initialWith` restores it on start; the menu,
 * sliders and direction buttons turn it on, and the switch flips it. When the app-wide `isCaring`
 * flag is set, a care panel replaces the controls until the user cancels it through a server call.
 */
package com.elbelix.smartbra.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.activity.base.BaseTitleActivity;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.ImageUtils;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.vo.result.InteractResult;
import com.elbelix.smartbra.widget.HomeMenuView;
import com.elbelix.smartbra.widget.ProGressView;
import com.android.custom.widget.roundimg.CircleImageView;
import com.loopj.android.http.RequestHandle;

/**
 * 妻子端：按摩页面
 *
 */
public class WifeMassageActivity extends BaseTitleActivity implements View.OnClickListener{
	/**
	 * Direction selectors; the saved direction is highlighted in `checkColor`, and a tap dims the
	 * other two.
	 */
	private TextView left,doubleAction,right;
	private LinearLayout massageLayout;
	private LinearLayout careLayout;
	private CircleImageView care_icon;
	private HomeMenuView menu;
	private ImageView enableBtn;
	private ProGressView timeProgress,powerProgress,rightPowerProgress;
	/**
	 * Cached in `onCreate` before `initData` uses it for the title string.
	 */
	private Resources res;
	/**
	 * `resIconPlay` is the image shown while the switch is off and `resIconPause` while it is on.
	 * Both are picked in `initialWith` from the stored gender, so they are zero until then.
	 */
	private int resIconPlay,resIconPause;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithTop(R.layout.activity_massage_wife);
		res = getResources();
		// Views must be found before `initData` configures them, and `initialWith` must set the
		// icon ids before any listener registered in `setListener` can use them.
		initView();
		initData();
		setListener();
	}
	
	private void initView(){
		massageLayout = (LinearLayout) findViewById(R.id.massage_layout);
		careLayout = (LinearLayout) findViewById(R.id.care_layout);
		care_icon = (CircleImageView) findViewById(R.id.care_icon);
		menu = (HomeMenuView) findViewById(R.id.menu);
		enableBtn = (ImageView) findViewById(R.id.enable_switch);
		timeProgress = (ProGressView) findViewById(R.id.time_progress);
		powerProgress = (ProGressView) findViewById(R.id.power_progress);
		rightPowerProgress = (ProGressView) findViewById(R.id.right_power_progress);
		
		left = (TextView) findViewById(R.id.left);
		doubleAction = (TextView) findViewById(R.id.double_action);
		right = (TextView) findViewById(R.id.right);
		//接受了关爱
		if(SmartBraApp.getApp().isCaring){
			massageLayout.setVisibility(View.GONE);
			careLayout.setVisibility(View.VISIBLE);
			String headerUrl = getIntent().getStringExtra("headerUrl");
			if(!TextUtils.isEmpty(headerUrl)){

				ImageUtils.displayImage(care_icon,R.mipmap.care_head_02,headerUrl);
			}
		}
	}
	
	private void initData(){
		setTitleText(res.getString(R.string.massage_text));
        // Max values are set before `initialWith` divides the stored values by them. A zero max
        // would make those fractions infinite or NaN.
        timeProgress.setMaxValue(5);
		powerProgress.setMaxValue(100);
		rightPowerProgress.setMaxValue(100);
		// These 0.5 fractions are placeholders that `initialWith` overwrites from preferences a
		// few lines later.
		powerProgress.setProgress(0.5f);
		rightPowerProgress.setProgress(0.5f);
        timeProgress.setProgress(0.5f);
		timeProgress.setSign("min");
		initialWith();//初始化控件
	}
	
	private void setListener(){
		left.setOnClickListener(this);
		right.setOnClickListener(this);
		doubleAction.setOnClickListener(this);
		enableBtn.setOnClickListener(this);
		menu.setOnMenuListener(mMenuListener);
        timeProgress.setOnProgressListener(timeListener);
		powerProgress.setOnProgressListener(powerListener);
		rightPowerProgress.setOnProgressListener(rightPowerListener);
		findViewById(R.id.tv_cancel_care).setOnClickListener(this);
	}
	
	/**
	 * When no device is connected, choosing a style shows a toast and forces the switch off in the
	 * icon, preferences and `enable`. Otherwise it switches on if needed and broadcasts the chosen
	 * style bytes under "cmd".
	 */
	private HomeMenuView.OnMenuListener mMenuListener = new HomeMenuView.OnMenuListener() {
		@Override
		public void onMassageStyle(byte... cmd) {
			if(!SmartBraApp.getApp().bleConnectState){
				toast(getResources().getString(R.string.text_unconnected_device));
				enableBtn.setImageResource(resIconPlay);
				PreferUtils.saveMassagePowerSwitch(WifeMassageActivity.this, false);
				enable = false;
			} else {
				if(!enable){
					enableBtn.setImageResource(resIconPause);
					PreferUtils.saveMassagePowerSwitch(WifeMassageActivity.this, true);
					enable = true;
				}
				sendMassageCmdBroadcast("com.smrtbr.broadcast.ACTION_SEND_MASSAGESTYLE", cmd);
			}
		}
	};
	
	/**
	 * In-memory on/off state, kept in step with the saved power switch by every path that changes
	 * it.
	 */
	private boolean enable = false;
	/**
	 * Saves the minutes and turns the state on if it was off. The icon and saved switch change
	 * only when connected with a style checked, but `enable` becomes true either way. The value is
	 * broadcast regardless.
	 */
	private ProGressView.OnProgressListener timeListener = new ProGressView.OnProgressListener() {
		@Override
		public void onNewProgress(float progress, int value) {
			 PreferUtils.saveMassageTime(mContext, value);
			 if(!enable){
				 if(SmartBraApp.getApp().bleConnectState && isDirectAndStyleChecked()){
					 enableBtn.setImageResource(resIconPause);
						PreferUtils.saveMassagePowerSwitch(WifeMassageActivity.this, true);
				 }
				 enable = true;
			 }
			 sendSettingCmdBroadcast("com.smrtbr.broadcast.ACTION_SEND_MASSAGETIME", value);
		}
	};

	/**
	 * Same pattern as the time listener, but for left power, saved with `saveMassagePower` and
	 * sent under the "MASSAGELEFT" action.
	 */
	private ProGressView.OnProgressListener powerListener = new ProGressView.OnProgressListener() {
		@Override
		public void onNewProgress(float progress, int value) {
			 PreferUtils.saveMassagePower(mContext, value);
			 if(!enable){
				 if(SmartBraApp.getApp().bleConnectState && isDirectAndStyleChecked()){
					 enableBtn.setImageResource(resIconPause);
						PreferUtils.saveMassagePowerSwitch(WifeMassageActivity.this, true);
				 }
				 enable = true;
			 }
			 sendSettingCmdBroadcast("com.smrtbr.broadcast.ACTION_SEND_MASSAGELEFT", value);
		}
	};

	/**
	 * Right-side counterpart of `powerListener`, saved separately and sent under the
	 * "MASSAGERIGHT" action.
	 */
	private ProGressView.OnProgressListener rightPowerListener = new ProGressView.OnProgressListener() {
		@Override
		public void onNewProgress(float progress, int value) {
			 PreferUtils.saveRightMassagePower(mContext, value);
			 if(!enable){
				 if(SmartBraApp.getApp().bleConnectState && isDirectAndStyleChecked()){
					 enableBtn.setImageResource(resIconPause);
						PreferUtils.saveMassagePowerSwitch(WifeMassageActivity.this, true);
				 }
				 enable = true;
			 }
			 sendSettingCmdBroadcast("com.smrtbr.broadcast.ACTION_SEND_MASSAGERIGHT", value);
		}
	};

	/**
	 * Wraps the style bytes from the menu in an intent under "cmd".
	 */
	private void sendMassageCmdBroadcast(String action,byte[] cmd){
		Intent intent = new Intent(action);
		intent.putExtra("cmd", cmd);
		sendBroadcast(intent);
	}
	
	/**
	 * Carries a slider value as an int extra named "value".
	 */
	private void sendSettingCmdBroadcast(String action,int value){
		Intent intent = new Intent(action);
		intent.putExtra("value", value);
		sendBroadcast(intent);
	}

    /**
     * Sends one direction byte (0x80, 0x40 or 0xC0) under "direct".
     */
    private void sendNewDirectCmdBroadcast(String action,byte direct){
        Intent intent = new Intent(action);
        intent.putExtra("direct",direct);
        sendBroadcast(intent);
    }
	/**
	 * 初始化控件
	 */
	private void initialWith(){
		// A stored gender of 2 selects the red colour and one icon set; any other value selects
		// blue and the other set.
		resIconPlay = PreferUtils.getGender(mContext)==2?R.mipmap.icon_pause:R.mipmap.icon_husband_pause;
		resIconPause = PreferUtils.getGender(mContext)==2?R.mipmap.icon_play:R.mipmap.icon_husband_play;
		int checkColor=PreferUtils.getGender(mContext)==2?R.color.red_color:R.color.blue_color;
		// Restores the last saved on/off state into both the icon and `enable`.
		if(PreferUtils.getMassagePowerSwitch(this)){//如果上一次的开关是开
			enableBtn.setImageResource(resIconPause);
			enable = true;
		}else{
			enableBtn.setImageResource(resIconPlay);
			enable = false;
		}
		//刻度条
		timeProgress.setProgress((float)PreferUtils.getMassageTime(this)/(float)timeProgress.getMaxValue());
		powerProgress.setProgress((float)PreferUtils.getMassagePower(this)/(float)powerProgress.getMaxValue());
		rightPowerProgress.setProgress((float)PreferUtils.getRightMassagePower(this)/(float)rightPowerProgress.getMaxValue());
		
		int direct = PreferUtils.getMassageDirect(this);
		//如果是单一方向--左边
		if(direct==0x80){
			left.setTextColor(getResources().getColor(checkColor));
		}else if(direct==0x40){//如果是单一方向--右边
			right.setTextColor(getResources().getColor(checkColor));
		}else if(direct==0xC0){//如果是双边
			doubleAction.setTextColor(getResources().getColor(checkColor));
		}
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Each direction case dims the other two buttons and saves the direction even when nothing
		// is sent. The send happens only if a style is checked. With gender 2 and no connection it
		// returns without sending, while any other gender sends even when disconnected.
		case R.id.left:
			right.setTextColor(getResources().getColor(R.color.week_white2));
			doubleAction.setTextColor(getResources().getColor(R.color.week_white2));
			PreferUtils.saveMassageDirect(this, 0x80);
			if(isDirectAndStyleChecked()){
				if(!SmartBraApp.getApp().bleConnectState && PreferUtils.getGender(mContext)==2){//如果不是丈夫并且未连接上设备
					return;
				}
				if(!enable){
					enableBtn.setImageResource(resIconPause);
					PreferUtils.saveMassagePowerSwitch(this, true);
					enable = true;
				}
                sendNewDirectCmdBroadcast("com.smrtbr.broadcast.ACTION_SEND_MASSAGE_NEWDIRECT",(byte)0x80);
			}
			break;
		case R.id.right:
			left.setTextColor(getResources().getColor(R.color.week_white2));
			doubleAction.setTextColor(getResources().getColor(R.color.week_white2));
            PreferUtils.saveMassageDirect(this, 0x40);
            if(isDirectAndStyleChecked()){
				if(!SmartBraApp.getApp().bleConnectState && PreferUtils.getGender(mContext)==2){//如果不是丈夫并且未连接上设备
					return;
				}

				if(!enable){
					enableBtn.setImageResource(resIconPause);
					PreferUtils.saveMassagePowerSwitch(this, true);
					enable = true;
				}
                sendNewDirectCmdBroadcast("com.smrtbr.broadcast.ACTION_SEND_MASSAGE_NEWDIRECT",(byte)0x40);
			}
			break;
		case R.id.double_action:
			right.setTextColor(getResources().getColor(R.color.week_white2));
			left.setTextColor(getResources().getColor(R.color.week_white2));
            PreferUtils.saveMassageDirect(this, 0xC0);
            if(isDirectAndStyleChecked()){
				if(!SmartBraApp.getApp().bleConnectState && PreferUtils.getGender(mContext)==2){//如果不是丈夫并且未连接上设备
					return;
				}
				if(!enable){
					enableBtn.setImageResource(resIconPause);
					PreferUtils.saveMassagePowerSwitch(this, true);
					enable = true;
				}
                sendNewDirectCmdBroadcast("com.smrtbr.broadcast.ACTION_SEND_MASSAGE_NEWDIRECT",(byte)0xC0);
            }
			break;
		// Toggling requires a checked style. With gender 2 and no connection the icon and saved
		// switch are forced off, but `enable` is left as it was.
		case R.id.enable_switch:
			if(!isDirectAndStyleChecked()){
				toast("请同时选择按摩方向和振动方式");
				return;
			}
			if(!SmartBraApp.getApp().bleConnectState && PreferUtils.getGender(mContext)==2){//如果不是丈夫并且未连接上设备
				toast(getResources().getString(R.string.text_unconnected_device));
				enableBtn.setImageResource(resIconPlay);
				PreferUtils.saveMassagePowerSwitch(this, false);
				return;
			}
			// Broadcasts the target state (`!enable`) before flipping. For example, when `enable`
			// is false it sends true, shows `resIconPause`, sets `enable` to true and saves true.
			sendBroadcast(new Intent("com.smrtbr.broadcast.ACTION_SEND_MASSAGEENABLE")
			.putExtra("enable", !enable));
			enableBtn.setImageResource(enable?resIconPlay:resIconPause);
			enable = !enable;
			if(enable){
				PreferUtils.saveMassagePowerSwitch(this, true);
			}else{
				PreferUtils.saveMassagePowerSwitch(this, false);
			}
			break;
		// The flag is cleared and the layouts swapped at once, before the server replies; a failed
		// request does not restore care mode.
		case R.id.tv_cancel_care:
			SmartBraApp.getApp().isCaring = false;
			massageLayout.setVisibility(View.VISIBLE);
			careLayout.setVisibility(View.GONE);

			cancelBoMi();
			break;
		default:
			break;
		}
	}


	/**
	 * The result depends only on whether the style menu has a checked entry.
	 */
	private boolean isDirectAndStyleChecked(){
		return menu.isHaveCheckedStyle();
	}

	/**
	 * 取关"关爱"
	 */
	private void cancelBoMi(){
		// Sends the stored `interactId` with code 2. Failure is ignored. Success shows the off
		// icon, saves the switch as off, and broadcasts the care-cancel action; `enable` is not
		// changed here.
		RequestHandle handle = ApiUtils.acceptBoMi(SmartBraApp.getApp().interactId, 2, new ResponseHandler<InteractResult>(mContext, InteractResult.class) {
			@Override
			public void onFailure(int code) {
			}
			@Override
			public void onSuccess(InteractResult result) {
				enableBtn.setImageResource(resIconPlay);
				PreferUtils.saveMassagePowerSwitch(WifeMassageActivity.this, false);
				Intent it = new Intent("com.smrtbr.broadcast.ACTION_CANCEL_CARE");
				sendBroadcast(it);
			}
		});
		// Registers the request handle with the app's network manager under this activity's class.
		SmartBraApp.getApp().getNetHandleManager().push(handle, WifeMassageActivity.class);
	}
}
