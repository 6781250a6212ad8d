/*
 * Abstract activity base that binds the Bluetooth LE service, connects to a chosen or remembered
 * device, and turns the service's broadcasts into the steps of a connection. A choice from a scan
 * goes through an optional server bind check into connectChoosedDevice, or arrives through
 * onFoundDevice. Both disconnect, connect 300 ms later and arm a 15 s timeout. Service discovery
 * then enables notifications, queries power and charge state, and either rewrites a stored device
 * code or reads device info, whose model, firmware and hardware broadcasts end in
 * protocolHandler.handleDeviceInfo or a bind prompt. The fields mScanResult, mDeviceAddress,
 * isConnecting, needAutoReconnect and reconnectCount, plus the app-wide bleConnectState, are
 * shared between the receiver, the delayed runnables and the subclass hooks. protocolHandler
 * exists only after onServiceConnected, so commands sent earlier on that route are dropped.
 */
package com.elbelix.smartbra.activity.base;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.activity.FactoryActivity;
import com.elbelix.smartbra.activity.setting.BindDeviceActivity;
import com.elbelix.smartbra.bluetooth.BluetoothLeService;
import com.elbelix.smartbra.bluetooth.DataConverter;
import com.elbelix.smartbra.bluetooth.handler.HusbandHandler;
import com.elbelix.smartbra.bluetooth.handler.ProtocolHandler;
import com.elbelix.smartbra.bluetooth.protocol.ChargeStateProtocol;
import com.elbelix.smartbra.bluetooth.protocol.MassagePausePro;
import com.elbelix.smartbra.bluetooth.protocol.OffProtocol;
import com.elbelix.smartbra.bluetooth.protocol.QueryPowerProtocol;
import com.elbelix.smartbra.bluetooth.protocol.UpgradeShutdownProtocol;
import com.elbelix.smartbra.bluetooth.protocol.WDCodeProtocol;
import com.elbelix.smartbra.bluetooth.protocol.WaterDetectionProtocol;
import com.elbelix.smartbra.bluetooth.protocol.base.AbstractProtocol;
import com.elbelix.smartbra.bluetooth.scanner.FindDeviceService;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.ScanResult;
import com.elbelix.smartbra.database.OrmSqliteHelper;
import com.elbelix.smartbra.dialog.CheckLoadDialog;
import com.elbelix.smartbra.dialog.ConfirmDialog;
import com.elbelix.smartbra.dialog.FindDeviceDialog;
import com.elbelix.smartbra.dialog.InputCodeDialog;
import com.elbelix.smartbra.dialog.NewDeviceInfoDialog;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.bean.AppConfig;
import com.elbelix.smartbra.vo.bean.BoundDeviceInfo;
import com.elbelix.smartbra.vo.bean.CodeInfo;
import com.elbelix.smartbra.vo.bean.FirmwareInfo;
import com.elbelix.smartbra.vo.bodys.BoundDeviceBody;
import com.elbelix.smartbra.vo.bodys.BoundStateBodys;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import org.apache.http.Header;

/**
 * Activity基类
 */
public abstract class BaseBleConnectActivity extends BaseNewBleScanActivity implements ProtocolHandler.OnBraDataListener {

	/**
	 * Milliseconds between arming and firing the connect timeout; a link with no service discovery
	 * 15000 ms after a connect is scheduled is dropped and onConnectTimeOut runs.
	 */
	private final static long CONNECT_DURATION = 15000;
	/**
	 * Address to connect or reconnect to; seeded from the saved connected device in onCreate and
	 * replaced whenever a scan result is chosen or found.
	 */
	private String mDeviceAddress;

	private BluetoothLeService mBluetoothLeService;
	/**
	 * Scan result the current connect was started for; the receiver reads its scan record to
	 * choose the saved name, whether to rewrite the code, and which device info to pass on.
	 */
	private ScanResult mScanResult;
	/**
	 * Created once in onServiceConnected; the gender-2 command route and reply parsing both go
	 * through it, and both do nothing while it is null.
	 */
	private ProtocolHandler protocolHandler;
	/**
	 * Command route used instead of protocolHandler when the stored gender is not 2.
	 */
	private HusbandHandler husbandHandler;
	private InputCodeDialog mInputCodeDialog;
	private FindDeviceDialog mFindDeviceDialog;
	private ConfirmDialog mBindedDialog;
	private ConfirmDialog mConfirmShutdown;
	private NewDeviceInfoDialog deviceInfoDialog;

	/**
	 * Automatic reconnects since the last successful service discovery; reset there and on a
	 * manual connect, and capped by MAX_RECONNECT_COUNT.
	 */
	private int reconnectCount = 0;
	private final static int MAX_RECONNECT_COUNT = 3;
	/**
	 * Checked on every GATT disconnect to decide whether to schedule a reconnect; cleared by
	 * disConnect(true), by sending OffProtocol or a 0xB1 command, and while Bluetooth is off.
	 */
	private boolean needAutoReconnect = true;
	/**
	 * True from the delayed connect call until discovery, disconnect, timeout, a new scan or
	 * Bluetooth off; while true the reconnect broadcast starts no second scan.
	 */
	private boolean isConnecting = false;

	private CheckLoadDialog checkLoadDialog;
	/**
	 * Kept as fields because model number, firmware version and hardware version each arrive in a
	 * separate broadcast, and the hardware-version branch combines all three.
	 */
	private String modelNum, version, hardwareV;

	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			// The binder is cast to BluetoothLeService.LocalBinder, so the service must run in
			// this process.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			isBindService = true;
			DebugLog.e("蓝牙服务绑定");
			// On failure the method returns before protocolHandler is created, so later gender-2
			// commands and reply data are ignored.
			if (!mBluetoothLeService.initialize()) {
				DebugLog.e("Unable to initialize Bluetooth");
				return;
			}

			// Auto reconnect on bind happens only with a saved address and gender 2; the
			// unbind-push check runs inside the runnable, so a push received during the 1 s delay
			// still stops it.
			if (!TextUtils.isEmpty(mDeviceAddress) && PreferUtils.getGender(mContext) == 2) {
				postDelayed(new Runnable() {

					@Override
					public void run() {
						if (!PreferUtils.hasReceiveUnbindPush(mContext)) {
							startFindDeviceWithAddress(mDeviceAddress);
						}
					}
				}, 1000);
			}

			// Built only on the first bind, so a later rebind keeps the existing handler and
			// listener.
			if (protocolHandler == null) {
				protocolHandler = new ProtocolHandler(mContext, mBluetoothLeService);
				protocolHandler.setOnBraDataListener(BaseBleConnectActivity.this);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Callers test this reference for null before use, so after a crash of the service
			// most commands become no-ops.
			mBluetoothLeService = null;
			isBindService = false;
			DebugLog.e("蓝牙服务解绑");
		}
	};

	/**
	 * Armed CONNECT_DURATION after each connect; removed on service discovery, on a new scan, when
	 * Bluetooth turns off and in onDestroy, so it only fires for a connect that never reached
	 * discovery.
	 */
	private Runnable mConnectTimeoutRunnable = new Runnable() {

		@Override
		public void run() {
			isConnecting = false;
			mBluetoothLeService.disconnect(false);
			onConnectTimeOut();
			DebugLog.e("on connect timeout");
		}
	};

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (mScanResult == null && (action.endsWith("_DISCOVERED") || action.endsWith("_AVAILABLE") || action.endsWith("CODE_SUCCESS"))) {
				return; // another screen (Home or the factory entry) made this link
			}
			// Connected but not yet usable; the verify dialog stays until a device-info broadcast
			// or a disconnect dismisses it.
			if ("com.smrtbr.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				DebugLog.e("ACTION_GATT_CONNECTED");
				dismissScanDialog();
				showCheckLoadDialog("正在校验设备...");

			} else if ("com.smrtbr.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				DebugLog.e("ACTION_GATT_DISCONNECTED");
				dismissCheckLoadDialog();
				SmartBraApp.getApp().bleConnectState = false;
				isConnecting = false;
				onDisconnected();

				// Notifications are switched off on every disconnect so the next discovery starts
				// from a known state before enableNotify(true).
				boolean result = mBluetoothLeService.enableNotify(false);
				if (result) {
					DebugLog.e("关闭使能通知成功");
				} else {
					DebugLog.e("关闭使能通知失败");
				}

				DebugLog.e("needAutoReconnect:" + needAutoReconnect + ",reconnectCount:" + reconnectCount);
				// Each disconnect while allowed adds one attempt; after three disconnects with no
				// discovery between them reconnectCount is 3 and the fourth schedules nothing. The
				// reconnect itself is the ACTION_GATT_RECONNECT broadcast 500 ms later, handled by
				// this same receiver below.
				if (needAutoReconnect && reconnectCount < MAX_RECONNECT_COUNT && mBluetoothLeService.isBluetoothOpen()) {
					reconnectCount++;
					postDelayed(new Runnable() {

						@Override
						public void run() {
							DebugLog.e("正在重连：" + mDeviceAddress);
							sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_GATT_RECONNECT"));
						}
					}, 500);
				}
			} else if ("com.smrtbr.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				DebugLog.e("ACTION_GATT_SERVICES_DISCOVERED");
				// A usable link ends the reconnect cycle: the counter restarts at 0 and the
				// pending timeout is cancelled.
				reconnectCount = 0;
				removeCallback(mConnectTimeoutRunnable);
				SmartBraApp.getApp().bleConnectState = true;
				isConnecting = false;

				PreferUtils.saveConnectedDevice(BaseBleConnectActivity.this, mScanResult.getDevice().getAddress());
				// An advertised name ending in eight zeros is replaced by the scan record's real
				// name when saved; any other advertised name is saved as is.
				if (mScanResult != null && mScanResult.getScanRecord() != null && mScanResult.getScanRecord().getDeviceName() != null
						&& mScanResult.getScanRecord().getDeviceName().endsWith("00000000")) {
					PreferUtils.saveConnectedDeviceName(BaseBleConnectActivity.this, mScanResult.getScanRecord().getDeviceRealName());
				} else if (mScanResult.getScanRecord() != null) {
					PreferUtils.saveConnectedDeviceName(BaseBleConnectActivity.this, mScanResult.getScanRecord().getDeviceName());
				}
				// Publishes the connected scan result app-wide so other screens can read it.
				SmartBraApp.getApp().setConnectedDevice(mScanResult);

				dismissScanDialog();
				onConnected();

				// Notifications must be on before the queries, since replies come back as
				// ACTION_DATA_AVAILABLE; the power query at 200 ms and charge-state query at 500
				// ms are written at different times.
				boolean result = mBluetoothLeService.enableNotify(true);
				if (result) {
					DebugLog.e("开启使能通知成功,正在获取电量...");
					postDelayed(new Runnable() {

						@Override
						public void run() {
							handleWriteTest(QueryPowerProtocol.class);
						}
					}, 200);
					postDelayed(new Runnable() {

						@Override
						public void run() {
							DebugLog.e("正在获取充电状态...");
							handleWriteTest(ChargeStateProtocol.class);
						}
					}, 500);
				} else {
					DebugLog.e("开启使能通知失败");
				}

				// A stored bound-device record plus an advertisement without manufacturer data
				// means the code is missing on the device, so it is written again after 1 s;
				// otherwise device info is read after 1 s, which leads to the model, firmware and
				// hardware broadcasts below.
				final BoundDeviceInfo boundDeviceInfo = OrmSqliteHelper.getBondDeviceInfo(PreferUtils.getConnectedDevice(BaseBleConnectActivity.this));
				if (boundDeviceInfo != null && mScanResult.getScanRecord() != null && !mScanResult.getScanRecord().isHaveManufacturerSpecificData()) { // 已被绑定
					showCheckLoadDialog("正在写入设备编码");
					postDelayed(new Runnable() {

						@Override
						public void run() {
							DebugLog.e("正在写入设备编码..." + boundDeviceInfo.getDeviceCode());
							writeDeviceCodeAfterBindSuccess(boundDeviceInfo.getDeviceCode(), false);
						}
					}, 1000);
				} else {
					postDelayed(new Runnable() {

						@Override
						public void run() {
							DebugLog.e("正在读取设备信息...");
							mBluetoothLeService.readDeviceInfo();
						}
					}, 1000);
				}

			} else if ("com.smrtbr.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				DebugLog.e("ACTION_DATA_AVAILABLE");
				// Raw notified bytes go to protocolHandler for parsing; they are dropped if the
				// service never initialised.
				byte[] data = intent.getByteArrayExtra("com.smrtbr.bluetooth.le.EXTRA_DATA");
				if (protocolHandler != null) {
					protocolHandler.handleReplyData(data);
				}
			} else if ("com.smrtbr.bluetooth.le.ACTION_GATT_RECONNECT".equals(action)) {
				DebugLog.e("ACTION_GATT_RECONNECT --mScanResult:" + mScanResult + ",mDeviceAddress:" + mDeviceAddress);
				DebugLog.e("FindDeviceService.mIsScanning:" + FindDeviceService.mIsScanning + ",SmartBraApp.getApp().bleConnectState:"
						+ SmartBraApp.getApp().bleConnectState + ",isConnecting:" + isConnecting);
				// Reconnects only with a known address, no live link, no scan running and no
				// connect pending, so repeated reconnect broadcasts start at most one scan.
				if (!TextUtils.isEmpty(mDeviceAddress) && !SmartBraApp.getApp().bleConnectState && !FindDeviceService.mIsScanning && !isConnecting) {
					startFindDeviceWithAddress(mDeviceAddress);
				}

			} else if ("com.smrtbr.bluetooth.le.ACTION_REQUEST_DEVICEINFO".equals(action)) {
				DebugLog.e("ACTION_REQUEST_DEVICEINFO");
				mBluetoothLeService.readDeviceInfo();
			} else if ("com.smrtbr.bluetooth.le.ACTION_WRITE_DEVICE_CODE".equals(action)) {
				DebugLog.e("ACTION_WRITE_DEVICE_CODE");
				String deviceCode = intent.getStringExtra("extra_device_code");
				Toast.makeText(SmartBraApp.getApp(), "正在写入设备码：" + deviceCode, Toast.LENGTH_SHORT).show();
				// Empty or null codes are ignored by writeDeviceCode after the toast.
				writeDeviceCode(deviceCode);
			} else if ("com.smrtbr.bluetooth.le.ACTION_WRITE_DEVICE_CODE_SUCCESS".equals(action)) {
				dismissCheckLoadDialog();
				// In factory report and write-code mode, outside batch upgrade, the device is
				// paused and shut down and a new scan starts. Otherwise a valid stored code
				// replaces the cached advertised name, and disConnect(false) keeps auto reconnect
				// on so the disconnect branch above reconnects.
				if (!SmartBraApp.getApp().isBatchUpgradeMode && PreferUtils.isFactoryReportMode(mContext) && PreferUtils.isFactoryWriteCodeMode(mContext)) {
					directShutdown();
				} else {
					Toast.makeText(SmartBraApp.getApp(), "设备码写入成功，正在重连中...", Toast.LENGTH_SHORT).show();
					String deviceCode = PreferUtils.getBindedDeviceCode(mContext);
					if (mScanResult.getScanRecord() != null && Utils.isValidDeviceCode(deviceCode)) {
						mScanResult.getScanRecord().setDeviceName(deviceCode);
						SmartBraApp.getApp().setConnectedDevice(mScanResult);
					}
					disConnect(false);
				}
			} else if ("com.smrtbr.bluetooth.le.ACTION_WRITE_DEVICE_CODE_FAILED".equals(action)) {
				dismissCheckLoadDialog();
				Toast.makeText(SmartBraApp.getApp(), "设备码写入失败，正在重连中...", Toast.LENGTH_SHORT).show();
				// A failed write also drops the link with auto reconnect kept on, so the device is
				// reconnected and checked again.
				disConnect(false);
			} else if ("com.smrtbr.bluetooth.le.ACTION_UNBIND_USING_DEVICE".equals(action)) {
				DebugLog.e("ACTION_UNBIND_USING_DEVICE");
				// disConnect(true) clears needAutoReconnect first, so the resulting disconnect
				// broadcast schedules no reconnect.
				disConnect(true);
			} else if ("com.smrtbr.bluetooth.le.ACTION_DETECTION_WATER".equals(action)) {
				DebugLog.e("ACTION_DETECTION_WATER");
				handleWriteBytes(WaterDetectionProtocol.class);
			} else if ("com.smrtbr.bluetooth.le.ACTION_DEVICE_SHUTDOWN".equals(action)) {
				DebugLog.e("设备正在关机...");
				handleWriteBytes(OffProtocol.class);
			} else if ("com.smrtbr.bluetooth.le.ACTION_UPGRADE_SHUTDOWN".equals(action)) {
				DebugLog.e("正发送固件升级关机指令...");
				// Sends the upgrade shutdown test command, then after 500 ms the single byte 0xB1
				// through writeCmd, which turns off auto reconnect, and broadcasts
				// ACTION_CHECK_DEVICE_DFU.
				handleWriteTest(UpgradeShutdownProtocol.class);
				postDelayed(new Runnable() {

					@Override
					public void run() {
						DebugLog.e("正发送B1指令...");
						writeCmd(new byte[] { (byte) 0xB1 });
						sendBroadcast(new Intent("com.smrtbr.broadcast.ACTION_CHECK_DEVICE_DFU"));
					}
				}, 500);
			} else if ("com.smrtbr.bluetooth.le.ACTION_CONNECT_DEVICE".equals(action)) {
				DebugLog.e("ACTION_CONNECT_DEVICE");
				// A connect requested by broadcast skips the bind check in onChoosedConnectDevice
				// and goes straight to connectChoosedDevice.
				ScanResult scanResult = intent.getParcelableExtra("ble_scanResult");
				if (scanResult != null) {
					connectChoosedDevice(scanResult);
				}
			} else if ("com.smrtbr.bluetooth.le.ACTION_MANUFACTURER_NAME_AVAILABLE".equals(action)) { // 制造商名
				DebugLog.e("ACTION_MANUFACTURER_NAME_AVAILABLE");
			} else if ("com.smrtbr.bluetooth.le.ACTION_FIREWARE_REVERSION_AVAILABLE".equals(action)) { // 固件版本号
				DebugLog.e("ACTION_FIRMWARE_REVERSION_AVAILABLE");
				dismissCheckLoadDialog();
				byte[] data = intent.getByteArrayExtra("com.smrtbr.bluetooth.le.EXTRA_DATA");
				String hex = DataConverter.bytesToHexString(data);
				// The bytes go to hex text and then back to a string through DataConverter with
				// argument 2.
				version = DataConverter.hexStringToString(hex, 2);
				DebugLog.e("固件版本号version：" + version);
				// No manufacturer data means no code on the device, so the stored code is cleared;
				// without a hardware-version characteristic this broadcast ends the sequence and
				// only the firmware version is passed on.
				if (mScanResult.getScanRecord() != null && !mScanResult.getScanRecord().isHaveManufacturerSpecificData()) { // 没有设备号
					DebugLog.e("没有设备号");
					PreferUtils.saveBindedDeviceCode(context, "");

					if (!mBluetoothLeService.isHaveHardwareVChar()) { // 没有硬件版本号服务
						DebugLog.e("没有硬件版本号");
						if (protocolHandler != null) {
							protocolHandler.handleDeviceInfo(version, null, null, mDeviceAddress);
						}
					}
				}
			} else if ("com.smrtbr.bluetooth.le.ACTION_MODEL_NUM_AVAILABLE".equals(action)) { // model number 设备编号
				DebugLog.e("ACTION_MODEL_NUM_AVAILABLE");
				dismissCheckLoadDialog();
				byte[] data = intent.getByteArrayExtra("com.smrtbr.bluetooth.le.EXTRA_DATA");
				String hex = DataConverter.bytesToHexString(data);
				modelNum = DataConverter.hexStringToString(hex, 2);
				// The model number is stored as the bound device code; it is passed on here only
				// without a hardware-version characteristic, otherwise the hardware-version
				// broadcast below combines it.
				PreferUtils.saveBindedDeviceCode(context, modelNum);

				boolean hasHardwareV = mBluetoothLeService.isHaveHardwareVChar();
				DebugLog.e("设备编码modelNum: " + modelNum + " ,hasHardwareV:" + hasHardwareV);

				if (!mBluetoothLeService.isHaveHardwareVChar() && protocolHandler != null) { // 没有硬件版本号
					protocolHandler.handleDeviceInfo(version, modelNum, null, mDeviceAddress);
				}
			} else if ("com.smrtbr.bluetooth.le.ACTION_HARDWARE_VERSION_AVAILABLE".equals(action)) {
				DebugLog.e("ACTION_HARDWARE_VERSION_AVAILABLE");
				dismissCheckLoadDialog();
				byte[] data = intent.getByteArrayExtra("com.smrtbr.bluetooth.le.EXTRA_DATA");
				String hex = DataConverter.bytesToHexString(data);
				hardwareV = DataConverter.hexStringToString(hex, 2);
				PreferUtils.saveHardwareVersion(context, hardwareV);
				DebugLog.e("硬件版本号hardwareV：" + hardwareV);

				if (hardwareV.compareTo("2.0") >= 0 && !"\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff".equals(hardwareV)) { // 新设备
					boolean isMyDevice = OrmSqliteHelper.isMyDevice(mScanResult.getDevice().getAddress());
					DebugLog.e("是否是我的设备:" + isMyDevice);
					if (!isMyDevice && (modelNum == null || "\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff".equals(modelNum) || modelNum.endsWith("00000000"))) { // 非我的设备且无有效设备编码
						SmartBraApp.getApp().setFirmwareInfo(new FirmwareInfo(version, modelNum, mDeviceAddress, hardwareV));
						sendBroadcast(new Intent("com.smrtbr.broadcast.ATION_FIRMWARE_VERSION").putExtra("firmwareV", version));
						if (!"0".equals(isBind) && !(BaseBleConnectActivity.this instanceof FactoryActivity)) { // the factory writes codes, it binds no bra
							handleNewHardwareV();
						}
					} else { // 直接发送设备信息
						if (protocolHandler != null) {
							protocolHandler.handleDeviceInfo(version, modelNum, hardwareV, mDeviceAddress);
						}
					}
				} else { // 老设备，直接发送设备信息
					if ("\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff".equals(hardwareV)) {
						hardwareV = null;
					}
					if (protocolHandler != null) {
						protocolHandler.handleDeviceInfo(version, (mScanResult.getScanRecord() != null && mScanResult.getScanRecord().isHaveManufacturerSpecificData()) ? modelNum : null, hardwareV,
								mDeviceAddress);
					}
				}
			}
		}
	};

	@Override
	protected void onScanningDevice() {
		if (mBluetoothLeService != null) {
			isConnecting = false;
			SmartBraApp.getApp().bleConnectState = false;
			removeCallback(mConnectTimeoutRunnable);
		}
	}

	/**
	 * cmd must hold at least one byte since cmd[0] is read; a command starting with 0xB1 turns off
	 * auto reconnect for the disconnect that follows.
	 */
	protected void writeCmd(byte[] cmd) {
		if (mBluetoothLeService != null) {
			mBluetoothLeService.writeCharacteristic(cmd);
			if (cmd[0] == (byte) 0xB1) {
				needAutoReconnect = false;
			}
		}
	}

	/**
	 * clearCache true means the link stays down; false leaves needAutoReconnect on so the
	 * disconnect branch reconnects, up to three times.
	 */
	public void disConnect(boolean clearCache) {
		needAutoReconnect = !clearCache;
		if (mBluetoothLeService != null) {
			mBluetoothLeService.disconnect(true);
		}
	}

	/**
	 * Shows nothing when binding is off or a bind, recovery or code dialog is visible; one dialog
	 * instance is reused with new text.
	 */
	private void showCheckLoadDialog(String content) {
		if ("0".equals(isBind)) { // 屏蔽绑定
			return;
		}
		if (mBindedDialog != null && mBindedDialog.isShowing()) {
			return;
		}
		if (mFindDeviceDialog != null && mFindDeviceDialog.isShowing()) {
			return;
		}
		if (mInputCodeDialog != null && mInputCodeDialog.isShowing()) {
			return;
		}
		if (checkLoadDialog == null) {
			checkLoadDialog = new CheckLoadDialog(mContext);
		}
		checkLoadDialog.setContent(content);
		checkLoadDialog.show();
	}

	private void dismissCheckLoadDialog() {
		if (checkLoadDialog != null && checkLoadDialog.isShowing()) {
			checkLoadDialog.dismiss();
		}
	}

	/**
	 * Pauses with parameter 0xC0, sends OffProtocol 500 ms later, which clears needAutoReconnect,
	 * then starts a scan 2000 ms after that, about 2.5 s in all.
	 */
	private void directShutdown() {
		handleWriteBytes(MassagePausePro.class, (byte) 0xC0);
		postDelayed(new Runnable() {

			@Override
			public void run() {
				handleWriteBytes(OffProtocol.class);
				postDelayed(new Runnable() {

					@Override
					public void run() {
						startScanDevice();

					}
				}, 2000);

			}
		}, 500);
	}

	/**
	 * Confirm runs the same pause, off and scan sequence as directShutdown with a toast; cancel
	 * broadcasts ACTION_UNBIND_USING_DEVICE, which disconnects without reconnect, and scans 500 ms
	 * later.
	 */
	private void showConfirmShutdown() {
		if (mConfirmShutdown != null && mConfirmShutdown.isShowing()) {
			return;
		}
		if (mConfirmShutdown == null) {
			mConfirmShutdown = new ConfirmDialog(mContext);
		}
		mConfirmShutdown.setMessage("写码成功，是否关机？");
		mConfirmShutdown.setConfirm("关机");
		mConfirmShutdown.setCancel("不关机");
		mConfirmShutdown.setListner(new ConfirmDialog.OnConfirmListner() {

			@Override
			public void confirm() {
				handleWriteBytes(MassagePausePro.class, (byte) 0xC0);
				postDelayed(new Runnable() {

					@Override
					public void run() {
						toast(PreferUtils.getConnectedDevice(mContext) + "设备测试结束,即将关机");
						handleWriteBytes(OffProtocol.class);
						postDelayed(new Runnable() {

							@Override
							public void run() {
								startScanDevice();

							}
						}, 2000);

					}
				}, 500);

			}

			@Override
			public void cancel() {
				sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_UNBIND_USING_DEVICE"));
				postDelayed(new Runnable() {

					@Override
					public void run() {
						startScanDevice();

					}
				}, 500);
			}
		});
		mConfirmShutdown.show();
	}

	/**
	 * The code's bytes in the platform default charset are turned into hex text and back into
	 * bytes with DataConverter before going to WDCodeProtocol as parameters.
	 */
	protected void writeDeviceCode(String deviceCode) {
		if (!TextUtils.isEmpty(deviceCode)) {
			handleWriteBytes(WDCodeProtocol.class, DataConverter.hexStringToByte(DataConverter.bytesToHexString(deviceCode.getBytes())));
		}
	}

	/**
	 * Silently ignored before husbandHandler is created in onCreate.
	 */
	protected void handleHusbandPushCmd(Class<? extends AbstractProtocol> clazz, byte... params) {
		if (husbandHandler != null) {
			husbandHandler.handleCmd(clazz, params);
		}
	}

	/**
	 * Gender 2 goes through protocolHandler, where sending OffProtocol also clears
	 * needAutoReconnect so the shutdown does not trigger reconnects; any other gender goes to
	 * husbandHandler.
	 */
	protected void handleWriteBytes(Class<? extends AbstractProtocol> clazz, byte... params) {
		if (PreferUtils.getGender(mContext) == 2) {
			if (protocolHandler != null) {
				protocolHandler.handleCmd(clazz, params);
				if (clazz.getCanonicalName().equals(OffProtocol.class.getCanonicalName())) { // 关机
					needAutoReconnect = false;
				}
			}
		} else {
			husbandHandler.handleCmd(clazz, params);
		}
	}

	/**
	 * Same routing as handleWriteBytes but never touches needAutoReconnect, even for OffProtocol.
	 */
	protected void handleLocalWriteBytes(Class<? extends AbstractProtocol> clazz, byte... params) {
		if (PreferUtils.getGender(mContext) == 2) {
			if (protocolHandler != null) {
				protocolHandler.handleCmd(clazz, params);
			}
		} else {
			husbandHandler.handleCmd(clazz, params);
		}
	}

	/**
	 * Routes test commands by the same gender rule, through handleTestCmd instead of handleCmd.
	 */
	protected void handleWriteTest(Class<? extends AbstractProtocol> clazz) {
		if (PreferUtils.getGender(mContext) == 2) {
			if (protocolHandler != null) {
				protocolHandler.handleTestCmd(clazz);
			}
		} else {
			husbandHandler.handleTestCmd(clazz);
		}
	}

	/**
	 * Empty default for the listener callback; subclasses override it to show the charge state.
	 */
	@Override
	public void onDeviceChargeState(int state) {

	}

	/**
	 * Called after service discovery, once the link is saved and before notifications are enabled.
	 */
	public abstract void onConnected();

	/**
	 * Called from the timeout runnable after the service was told to disconnect.
	 */
	public abstract void onConnectTimeOut();

	/**
	 * Called on each GATT disconnect and when Bluetooth turns off.
	 */
	public abstract void onDisconnected();

	/**
	 * Called just before each connect call, both manual and automatic.
	 */
	public abstract void onReconnect();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeCallback(mConnectTimeoutRunnable);
		unregisterReceiver(mGattUpdateReceiver);
		SmartBraApp.getApp().bleConnectState = false;
		isConnecting = false;
		needAutoReconnect = true;
		dismissCheckLoadDialog();
		if (mBindedDialog != null) {
			mBindedDialog.dismiss();
		}
		if (mFindDeviceDialog != null) {
			mFindDeviceDialog.dismiss();
		}
		if (mInputCodeDialog != null) {
			mInputCodeDialog.dismiss();
		}
		if (mConfirmShutdown != null) {
			mConfirmShutdown.dismiss();
		}
		stopService(new Intent(this, FindDeviceService.class));
		if (isBindService) {
			unbindService(mServiceConnection);
		}
		isBindService = false;
		mBluetoothLeService = null;
	}

	/**
	 * Every action the receiver handles must be listed here; an action left out never reaches it.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.smrtbr.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.smrtbr.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.smrtbr.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.smrtbr.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.smrtbr.bluetooth.le.ACTION_FIREWARE_REVERSION_AVAILABLE");
		intentFilter.addAction("com.smrtbr.bluetooth.le.ACTION_MODEL_NUM_AVAILABLE");
		intentFilter.addAction("com.smrtbr.bluetooth.le.ACTION_HARDWARE_VERSION_AVAILABLE");
		intentFilter.addAction("com.smrtbr.bluetooth.le.ACTION_MANUFACTURER_NAME_AVAILABLE");
		intentFilter.addAction("com.smrtbr.bluetooth.le.ACTION_WRITE_DEVICE_CODE_SUCCESS");
		intentFilter.addAction("com.smrtbr.bluetooth.le.ACTION_WRITE_DEVICE_CODE_FAILED");
		intentFilter.addAction("com.smrtbr.bluetooth.le.ACTION_WRITE_DEVICE_CODE");
		intentFilter.addAction("com.smrtbr.bluetooth.le.ACTION_UNBIND_USING_DEVICE");
		intentFilter.addAction("com.smrtbr.bluetooth.le.ACTION_GATT_RECONNECT");
		intentFilter.addAction("com.smrtbr.bluetooth.le.ACTION_REQUEST_DEVICEINFO");
		intentFilter.addAction("com.smrtbr.bluetooth.le.ACTION_DEVICE_SHUTDOWN");
		intentFilter.addAction("com.smrtbr.bluetooth.le.ACTION_CONNECT_DEVICE");
		intentFilter.addAction("com.smrtbr.bluetooth.le.ACTION_UPGRADE_SHUTDOWN");
		intentFilter.addAction("com.smrtbr.bluetooth.le.ACTION_DETECTION_WATER");
		return intentFilter;
	}

	@Override
	public void onChoosedConnectDevice(ScanResult scanResult) {
		DebugLog.e("选中的设备Mac:" + scanResult.getDevice().getAddress());
		// Clears the unbind-push flag so the automatic reconnects in onServiceConnected and
		// onBluetoothStateChange are allowed again.
		PreferUtils.setReceiveUnbindPush(mContext, false);
		isBind = SmartBraApp.getApp().getAppConfig(mContext).getIsBind();
		if ("0".equals(isBind)) { // 不需要绑定
			connectChoosedDevice(scanResult);
		} else {
			boolean isMine = OrmSqliteHelper.isMyDevice(scanResult.getDevice().getAddress());
			DebugLog.e("我的设备？" + isMine);
			if (isMine) {
				connectChoosedDevice(scanResult);
			} else {
				if (!Utils.isNetworkAvailable(mContext)) {
					toast("网络不给力哦");
					return;
				}
				checkBindDevice(scanResult);
			}
		}
	}

	@Override
	protected void onFoundDevice(ScanResult scanResult) {
		stopService(new Intent(this, FindDeviceService.class));
		if (mBluetoothLeService != null) {
			isConnecting = false;
			// Auto reconnect stays off during the 300 ms gap so the disconnect caused just below
			// does not schedule a reconnect.
			needAutoReconnect = false;
			mScanResult = scanResult;
			mDeviceAddress = mScanResult.getDevice().getAddress();
			mBluetoothLeService.disconnect(false);
			postDelayed(new Runnable() {

				@Override
				public void run() {
					isConnecting = true;
					needAutoReconnect = true;
					onReconnect();
					DebugLog.e("开始自动连接: " + mDeviceAddress);
					mBluetoothLeService.connect(mDeviceAddress);
				}
			}, 300);
			removeCallback(mConnectTimeoutRunnable);
			postDelayed(mConnectTimeoutRunnable, CONNECT_DURATION);
		}
	}

	private void connectChoosedDevice(ScanResult scanResult) {
		// Does nothing until the service is bound, so a choice made before binding is lost.
		if (mBluetoothLeService != null) {
			stopService(new Intent(this, FindDeviceService.class));
			isConnecting = false;
			needAutoReconnect = false;
			mScanResult = scanResult;
			mDeviceAddress = mScanResult.getDevice().getAddress();
			mBluetoothLeService.disconnect(false);
			postDelayed(new Runnable() {

				@Override
				public void run() {
					isConnecting = true;
					needAutoReconnect = true;
					// A manual connect starts a fresh cycle of three reconnect attempts.
					reconnectCount = 0;
					onReconnect();
					DebugLog.e("正在手动连接...");
					mBluetoothLeService.connect(mDeviceAddress);
				}
			}, 300);
			removeCallback(mConnectTimeoutRunnable);
			postDelayed(mConnectTimeoutRunnable, CONNECT_DURATION);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Binds only on hardware with BLE; on API 33 and later the receiver is registered not
		// exported, earlier with the app's broadcast permission.
		super.onCreate(savedInstanceState);
		mDeviceAddress = PreferUtils.getConnectedDevice(this);
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			bindService();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), com.elbelix.smartbra.Manifest.permission.BROADCAST, null);
		}
		husbandHandler = new HusbandHandler(this, mBluetoothLeService);

		// Both network refreshes run asynchronously; isBind stays "0" until the app config reply
		// arrives.
		refreshAppConfig();
		refreshMyDevices();
	}

	private void bindService() {
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * Set when the service connects and cleared when it disconnects; guards unbindService in
	 * onDestroy and triggers a rebind when Bluetooth turns on.
	 */
	private boolean isBindService = false;
	/**
	 * "0" turns off bind checks, bind dialogs and the bound-device refresh; it starts as "0" and
	 * is replaced from app config.
	 */
	protected String isBind = "0";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BindDeviceActivity.REQUEST_CODE_SET_DEVICE_CODE && resultCode == RESULT_OK) {
			toast("绑定设备成功" + PreferUtils.getBindedDeviceCode(mContext));
			DebugLog.e("绑定设备后，正在写入设备编码..." + PreferUtils.getBindedDeviceCode(mContext));
			writeDeviceCodeAfterBindSuccess(PreferUtils.getBindedDeviceCode(mContext), true);
		}
	}

	/**
	 * isPostRefresh is true after a new binding and false when rewriting a code already known
	 * locally.
	 */
	private void writeDeviceCodeAfterBindSuccess(String code, boolean isPostRefresh) {
		writeDeviceCode(code);
		if (isPostRefresh) {
			postDelayed(new Runnable() {

				@Override
				public void run() {
					refreshMyDevices();
				}
			}, 1000);
		}
	}

	private void startBindDeviceActivity(ScanResult scanResult) {
		Intent intent = new Intent(this, BindDeviceActivity.class);
		intent.putExtra("extra_bind_device_info", scanResult);
		startActivityForResult(intent, BindDeviceActivity.REQUEST_CODE_SET_DEVICE_CODE);
	}

	/**
	 * The button labelled with cancel text runs confirm and does nothing; the button labelled as a
	 * recovery request runs cancel and opens the recovery dialog.
	 */
	private void showBindedDialog(final String address) {
		if (mBindedDialog != null && mBindedDialog.isShowing()) {
			return;
		}
		if (mBindedDialog == null) {
			mBindedDialog = new ConfirmDialog(mContext);
		}
		mBindedDialog.setMessage("此设备已经被其他人绑定");
		mBindedDialog.setConfirm("取消");
		mBindedDialog.setCancel("申请找回");
		mBindedDialog.setListner(new ConfirmDialog.OnConfirmListner() {

			@Override
			public void confirm() {
			}

			@Override
			public void cancel() {
				showFindDeviceDialog(address);
			}
		});
		mBindedDialog.show();
	}

	/**
	 * Sends the phone and message to the server; success opens the code-entry dialog, failure does
	 * nothing, and the request handle is registered with the app.
	 */
	private void showFindDeviceDialog(final String address) {
		if (mFindDeviceDialog != null && mFindDeviceDialog.isShowing()) {
			return;
		}
		if (mFindDeviceDialog == null) {
			mFindDeviceDialog = new FindDeviceDialog(mContext);
		}
		mFindDeviceDialog.setListner(new FindDeviceDialog.OnConfirmListner() {

			@Override
			public void confirm(String phone, String msg) {
				if (Utils.isNetworkAvailable(mContext)) {
					mFindDeviceDialog.dismiss();
					RequestHandle findHandle = ApiUtils.sendCodeForFindDevice(PreferUtils.getUid(mContext), null, address, msg, phone, new ResponseHandler<CodeInfo>(mContext, CodeInfo.class) {

						@Override
						public void onSuccess(CodeInfo t) {
							showInputCodeDialog(address, t);
						}

						@Override
						public void onFailure(int statusCode) {

						}
					});
					SmartBraApp.getApp().pushNetHandle(findHandle, BaseBleConnectActivity.this);
				} else {
					toast("网络不给力哦！");
				}
			}

			@Override
			public void cancel() {

			}
		});
		mFindDeviceDialog.show();
	}

	/**
	 * An empty or blank code is rejected with a toast and the dialog stays open; on success the
	 * bound list is refreshed and, if not connected, the device is searched for by address.
	 */
	private void showInputCodeDialog(final String address, @SuppressWarnings("UnusedParameters") CodeInfo codeInfo) {
		if (mInputCodeDialog != null && mInputCodeDialog.isShowing()) {
			return;
		}
		if (mInputCodeDialog == null) {
			mInputCodeDialog = new InputCodeDialog(mContext);
		}
		mInputCodeDialog.setListener(new InputCodeDialog.OnConfirmListener() {

			@Override
			public void onCheck() {

				if (Utils.isNetworkAvailable(mContext)) {
					String checkCode = mInputCodeDialog.getCode();
					if (TextUtils.isEmpty(checkCode) || checkCode.trim().length() == 0) {
						toast("验证码不能为空！");
						return;
					}
					mInputCodeDialog.dismiss();
					RequestHandle backHandle = ApiUtils.getBackDevice(PreferUtils.getUid(mContext), address, checkCode,
							new ResponseHandler<com.elbelix.smartbra.vo.Callback>(mContext, com.elbelix.smartbra.vo.Callback.class) {

						@Override
						public void onSuccess(com.elbelix.smartbra.vo.Callback t) {
							toast("成功找回，已成为我的设备");
							refreshMyDevices();
							if (!SmartBraApp.getApp().bleConnectState) { // 未连接，重新连接
								startFindDeviceWithAddress(address);
							}
						}

						@Override
						public void onFailure(int statusCode) {

						}
					});
					SmartBraApp.getApp().pushNetHandle(backHandle, BaseBleConnectActivity.this);
				} else {
					toast("网络不给力哦！");
				}
			}

			@Override
			public void onApplyAgain() {
				showFindDeviceDialog(address);
			}

			@Override
			public void cancel() {

			}
		});
		mInputCodeDialog.show();
	}

	@Override
	public void onBluetoothStateChange(boolean isBleEnable) {
		super.onBluetoothStateChange(isBleEnable);
		DebugLog.e("蓝牙是否打开? enable:" + isBleEnable);
		needAutoReconnect = isBleEnable;
		if (isBleEnable) {
			DebugLog.e("isBindService:" + isBindService + ",mBluetoothLeService:" + mBluetoothLeService + ",mDeviceAddress:" + mDeviceAddress);
			if (!isBindService) { // 未绑定服务
				bindService();
			} else if (mBluetoothLeService != null && !TextUtils.isEmpty(mDeviceAddress) && PreferUtils.getGender(mContext) == 2
					&& !PreferUtils.hasReceiveUnbindPush(mContext)) {
				startFindDeviceWithAddress(mDeviceAddress);
			}
		} else {
			isConnecting = false;
			SmartBraApp.getApp().bleConnectState = false;
			dismissScanDialog();
			onDisconnected();
			removeCallback(mConnectTimeoutRunnable);
			stopService(new Intent(this, FindDeviceService.class));
		}
	}

	/**
	 * Runs only with network; the config is stored and isBind updated only when the reply's status
	 * field is "1", so a failed or rejected request leaves the previous values.
	 */
	private void refreshAppConfig() {
		if (!Utils.isNetworkAvailable(mContext)) {
			return;
		}
		DebugLog.e("获取APP配置信息");
		RequestHandle appHandle = ApiUtils.getAppConfig(PreferUtils.getUid(mContext), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				if (body != null) {

					String json = new String(body);
					DebugLog.e("t: " + json);
					if (!TextUtils.isEmpty(json)) {
						Gson gson = new Gson();
						JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
						JsonElement statusElement = jsonObject.get("status");
						if (statusElement != null && !statusElement.isJsonNull() && "1".equals(statusElement.getAsString())) {
							PreferUtils.setAppConfig(mContext, json);
							AppConfig appConfig = gson.fromJson(json, AppConfig.class);
							SmartBraApp.getApp().setAppConfig(appConfig);
							isBind = appConfig.getIsBind();
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
			}
		});
		SmartBraApp.getApp().pushNetHandle(appHandle, this);
	}

	/**
	 * 获取用户绑定的设备
	 */
	protected void refreshMyDevices() {
		// On success all local BoundDeviceInfo rows are deleted before the server list is saved,
		// so an empty or missing list leaves the table empty and isMyDevice then returns false for
		// every address.
		if ("0".equals(isBind)) { // 屏蔽绑定
			return;
		}
		DebugLog.e("获取用户绑定的设备列表");
		RequestHandle refresHandle = ApiUtils.queryUserBounedDevices(new ResponseHandler<BoundDeviceBody>(this, BoundDeviceBody.class) {

			@Override
			public void onSuccess(BoundDeviceBody t) {
				OrmSqliteHelper.getInstance().deleteAll(BoundDeviceInfo.class);
				if (t.getBodys().getUsersDevices() != null && t.getBodys().getUsersDevices().size() > 0) {
					OrmSqliteHelper.getInstance().save(t.getBodys().getUsersDevices());
				}
			}

			@Override
			public void onFailure(int statusCode) {

			}
		});
		SmartBraApp.getApp().pushNetHandle(refresHandle, this);
	}

	private void checkBindDevice(final ScanResult scanResult) {

		// With manufacturer data the first entry's bytes, turned into a string through
		// DataConverter, replace this default as the code sent to the server.
		String flag = "00000000"; // a bra with no code written yet advertises no manufacturer data
		if (scanResult.getScanRecord() != null && scanResult.getScanRecord().isHaveManufacturerSpecificData()) {
			byte[] trueData = scanResult.getScanRecord().getManufacturerSpecificData().valueAt(0);
			flag = DataConverter.hexStringToString(DataConverter.bytesToHexString(trueData), 2);
		}
		DebugLog.e("flag:" + flag);
		// A bound device opens the already-bound dialog, an unbound one is connected; on failure
		// only the loading view is closed.
		showLoading("检查设备是否已经被绑定...");
		RequestHandle checkHandle = ApiUtils.checkDeviceBounedState(PreferUtils.getUid(mContext), flag, scanResult.getDevice().getAddress(), new ResponseHandler<BoundStateBodys>(this, BoundStateBodys.class) {

			@Override
			public void onSuccess(BoundStateBodys t) {
				dismissLoading();
				DebugLog.e("设备是否被绑定：" + t.getBodys().isBonded());
				if (t.getBodys().isBonded()) { // 已经绑定
					showBindedDialog(scanResult.getDevice().getAddress());
				} else {
					connectChoosedDevice(scanResult);
				}
			}

			@Override
			public void onFailure(int statusCode) {
				dismissLoading();
			}
		});
		SmartBraApp.getApp().pushNetHandle(checkHandle, this);
	}

	/**
	 * 准备并显示未绑定新设备的绑定提醒对话框
	 */
	private void handleNewHardwareV() {
		// The dialog is built once, but its message is rebuilt each time from the scan record
		// name, or the device name when there is no scan record; bind opens BindDeviceActivity,
		// cancel disconnects without reconnect.
		dismissScanDialog();
		if (deviceInfoDialog != null && deviceInfoDialog.isShowing()) {
			return;
		}
		if (deviceInfoDialog == null) {
			deviceInfoDialog = new NewDeviceInfoDialog(mContext);
			deviceInfoDialog.setDialogTitle("绑定提醒");
			deviceInfoDialog.setConfirm("绑定");
			deviceInfoDialog.setCancel("取消");
		}
		deviceInfoDialog.setMessage((mScanResult.getScanRecord() != null ? mScanResult.getScanRecord().getDeviceName() : mScanResult.getDevice().getName()) + "没有被绑定, \n\n是否绑定？");
		deviceInfoDialog.setOnNewDeviceInfoListener(new NewDeviceInfoDialog.OnNewDeviceInfoListener() {

			@Override
			public void onOther() {

			}

			@Override
			public void onGotoUpload(String deviceId) {
				deviceInfoDialog.dismiss();
				startBindDeviceActivity(mScanResult);
			}

			@Override
			public void onCancelUpload() {
				disConnect(true);
				deviceInfoDialog.dismiss();
			}
		});
		deviceInfoDialog.show();
	}
}
