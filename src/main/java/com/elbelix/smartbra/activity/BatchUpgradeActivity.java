/*
 * Runs factory firmware upgrades of nearby BLE devices, one at a time or as a batch. It scans
 * continuously and lists the devices it finds, downloads a firmware zip picked from a server list,
 * and flashes devices over DFU. Control passes through broadcasts: sendUpgradeDevice asks another
 * component to connect, and mReceiver reacts to connection, firmware-info and DFU-mode broadcasts.
 * On ACTION_FOUND_DEVICE_DFU, runUpgradeTask starts the DFU service, whose progress listener
 * reports the result. The success, abort, error and timeout paths all end in upgradeNextDevice,
 * which in batch mode drops the finished device and connects the next one at the head of the list.
 */
package com.elbelix.smartbra.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elbelix.smartbra.R;
import com.elbelix.smartbra.SmartBraApp;
import com.elbelix.smartbra.activity.base.BaseTitleActivity;
import com.elbelix.smartbra.bluetooth.DataConverter;
import com.elbelix.smartbra.bluetooth.dfu.DfuService;
import com.elbelix.smartbra.bluetooth.scanner.BleDevice;
import com.elbelix.smartbra.bluetooth.scanner.BleDeviceAdapter;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.BluetoothLeScannerCompat;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.ScanCallback;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.ScanFilter;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.ScanResult;
import com.elbelix.smartbra.bluetooth.scanner.compatV18.ScanSettings;
import com.elbelix.smartbra.dialog.CheckLoadDialog;
import com.elbelix.smartbra.dialog.DfuDialog;
import com.elbelix.smartbra.dialog.FactoryFirmwareUpgradeDialog;
import com.elbelix.smartbra.dialog.NewDeviceInfoDialog;
import com.elbelix.smartbra.net.ResponseHandler;
import com.elbelix.smartbra.utils.ApiUtils;
import com.elbelix.smartbra.utils.BleScanTool;
import com.elbelix.smartbra.utils.DebugLog;
import com.elbelix.smartbra.utils.DirUtils;
import com.elbelix.smartbra.utils.PreferUtils;
import com.elbelix.smartbra.utils.Utils;
import com.elbelix.smartbra.vo.bean.FactoryFirmwareInfo;
import com.elbelix.smartbra.vo.bean.FirmwareInfo;
import com.elbelix.smartbra.vo.bodys.FactoryFirmwareBodys;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

import org.apache.http.Header;

/**
 * Relies on the base activity for mContext, postDelayed/removeCallback, toast and the loading
 * helpers used throughout.
 */
public class BatchUpgradeActivity extends BaseTitleActivity {

	/**
	 * Request code for the location permission; mayRequestLocation asks for ACCESS_COARSE_LOCATION
	 * under it, and a grant starts a rescan.
	 */
	private static final int REQUEST_FINE_LOCATION = 333;
	/**
	 * Request code for the storage permissions; when granted, onRequestPermissionsResult resumes
	 * the pending download of firmwareInfo.url.
	 */
	private static final int REQUEST_EXTERNAL_STORAGE = 444;
	/**
	 * Only the periodic scan-restart runnable is posted to this handler; the other timers go
	 * through the inherited postDelayed. onDestroy clears its queue.
	 */
	private Handler mHandler = new Handler();
	private BleDeviceAdapter mBleDeviceAdapter;
	/**
	 * Guards startScan/stopScan, so stopScan does nothing when idle and startScan toggles to
	 * stopping when a scan is active.
	 */
	private boolean isScanning = false;
	private Resources res;
	private ListView lv_device_list;
	private TextView tv_scan_device;
	private TextView tv_upgrade_count;
	private TextView tv_latest_firmware;
	/**
	 * Success and failure tallies shown in tv_upgrade_count; nothing in this class resets them, so
	 * they accumulate for the life of the screen.
	 */
	private int upgradeSuccessCount = 0;
	private int upgradeFailedCount = 0;
	/**
	 * True when the title button started the run and false after a list tap; upgradeNextDevice
	 * only moves on to another device when this is true.
	 */
	private boolean isBatchUpgrade = false;
	/**
	 * Set while a device is being connected or flashed; it blocks new taps and the auto-start in
	 * onBatchScanResults.
	 */
	private boolean isUpgrading = false;
	/**
	 * Set only by confirming the batch warning dialog and cleared by cancelling it;
	 * onBatchScanResults needs it to start upgrading newly found devices.
	 */
	private boolean hasConfirmUpgrade = false;
	private CheckLoadDialog checkLoadDialog;
	/**
	 * After this long, the scan-restart runnable clears the list and scans again.
	 */
	private static final long UPGRADE_SCAN_DURATION = 60 * 1000;
	/**
	 * Time allowed for one DFU run before mUpgradeTimeOutRunnable counts it as failed.
	 */
	private static final long UPGRADE_DURATION = 60 * 1000;
	/**
	 * Time allowed between ACTION_CONNECTED and the firmware-info broadcast.
	 */
	private static final long READ_INFO_DURATION = 10000;
	/**
	 * Address of the device currently in progress; upgradeNextDevice removes it from the adapter
	 * before it picks the next one.
	 */
	private String preDeviceMac;
	private DfuDialog dfuDialog;
	private NewDeviceInfoDialog upgradeDialog;
	private FactoryFirmwareUpgradeDialog firmwareInfoDialog;
	/**
	 * Latest server response, shown by showFirmwareInfoDialog.
	 */
	private FactoryFirmwareBodys factoryFirmwareBodys;
	/**
	 * The entry the user chose to download; its url, no, adapterVersion and delDeviceCode feed the
	 * download and the cache.
	 */
	private FactoryFirmwareInfo firmwareInfo;
	/**
	 * The zip handed to the DFU service; it is set by hasDfuFileInSDCard or by a successful
	 * download.
	 */
	private File lastUpgradeFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithTop(R.layout.activity_batch_upgrade);
		// App-wide flag for batch mode; onDestroy clears it.
		SmartBraApp.getApp().isBatchUpgradeMode = true;
		res = this.getResources();
		// The views must be bound before initData and setListener use them.
		initView();
		initData();
		setListener();
	}

	private void initView() {
		lv_device_list = (ListView) findViewById(R.id.lv_device_list);
		tv_scan_device = (TextView) findViewById(R.id.tv_scan_device);
		tv_upgrade_count = (TextView) findViewById(R.id.tv_upgrade_count);
		tv_latest_firmware = (TextView) findViewById(R.id.tv_latest_firmware);
		mBleDeviceAdapter = new BleDeviceAdapter(this);
		lv_device_list.setAdapter(mBleDeviceAdapter);
	}

	private void initData() {
		setTitleText(res.getString(R.string.upgrade_batch_device));
		tv_scan_device.setText(String.format(res.getString(R.string.upgrade_scan_device), 0));
		tv_upgrade_count.setText(String.format(res.getString(R.string.upgrade_count), 0, 0));
		setRightTextColor(R.color.full_red_color);
		setRightText(res.getString(R.string.upgrade_start));
		setRightTextEnable(View.VISIBLE);
		// This step and the cache blanking below make each visit start without a usable package
		// until one is fetched again.
		DirUtils.delOldDfuZip();
		//清空缓存的固件信息
		updateFactoryCache("", "", "");
	}

	private void setListener() {
		// Single-device upgrade. Without a cached package it first fetches the server version
		// list; otherwise it asks for confirmation for the tapped device. isBatchUpgrade is false,
		// so the run stops after this device.
		lv_device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DebugLog.e("开始单个升级...");
				if (isUpgrading) {
					return;
				}
				isBatchUpgrade = false;
				if (!hasDfuFileInSDCard()) {
					checkLatestFirmwareVersion();
				} else {
					final BleDevice device = mBleDeviceAdapter.getItem(position);
					showUpgradeDialog(device);
				}
			}
		});
		// Batch upgrade. Without a package it fetches the version list. With one, it opens the
		// dialog in upgrade mode, and confirming that dialog calls startBatchUpgrade.
		setRightTextClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.e("开始批量升级...");
				if (isUpgrading) {
					return;
				}
				isBatchUpgrade = true;
				if (!hasDfuFileInSDCard()) {
					checkLatestFirmwareVersion();
				} else {
					showFirmwareInfoDialog("警告", "升级", "", "取消升级", true);
				}
			}
		});
		tv_scan_device.setOnClickListener(this);
		tv_latest_firmware.setOnClickListener(this);
		// These are the broadcasts that mReceiver handles while a device is connected, checked and
		// flashed.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.smrtbr.broadcast.ACTION_CONNECTED");
		intentFilter.addAction("com.smrtbr.broadcast.ACTION_CONNECTING");
		intentFilter.addAction("com.smrtbr.broadcast.ACTION_DISCONNECTED");
		intentFilter.addAction("com.smrtbr.broadcast.ACTION_SCANNING");
		intentFilter.addAction("com.smrtbr.broadcast.ACTION_SCAN_TIMEOUT");
		intentFilter.addAction("com.smrtbr.broadcast.ACTION_CONNECT_TIMEOUT");
		intentFilter.addAction("com.smrtbr.broadcast.ACTION_CHECK_DEVICE_DFU");
		intentFilter.addAction("com.smrtbr.broadcast.ACTION_FOUND_DEVICE_DFU");
		intentFilter.addAction("com.smrtbr.broadcast.ACTION_CHECK_FIRMWARE_INFO");
		// Registered with the app's own broadcast permission, so only senders holding it reach the
		// receiver; onDestroy unregisters it.
		registerReceiver(mReceiver, intentFilter, com.elbelix.smartbra.Manifest.permission.BROADCAST, null);
		// Starts the first scan, either directly or after the permission is granted.
		mayRequestLocation(REQUEST_FINE_LOCATION);
	}

	/**
	 * Starts with the device at the head of the list. Unlike upgradeNextDevice, it removes nothing
	 * first. With an empty list it clears isUpgrading, and onBatchScanResults then starts once
	 * devices appear, because hasConfirmUpgrade is already true.
	 */
	private void startBatchUpgrade() {
		if (mBleDeviceAdapter.getDevices().size() > 0) {
			isUpgrading = true;
			tv_upgrade_count.setText(String.format(res.getString(R.string.upgrade_count), upgradeSuccessCount, upgradeFailedCount));
			preDeviceMac = mBleDeviceAdapter.getDevices().get(0).mDeviceAddress;
			DebugLog.e("将要升级的设备:" + preDeviceMac);
			sendUpgradeDevice(mBleDeviceAdapter.getDevices().get(0).scanResult);
		} else {
			isUpgrading = false;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.tv_scan_device) {
			tv_scan_device.setText(String.format(res.getString(R.string.upgrade_scan_device), 0));
			mayRequestLocation(REQUEST_FINE_LOCATION);
		} else if (id == R.id.tv_latest_firmware) {
			checkLatestFirmwareVersion();
		}
	}

	/**
	 * In single mode this only clears isUpgrading, leaving the device listed. In batch mode it
	 * refreshes the counts, removes preDeviceMac and connects the new head. Example: with list
	 * [A,B] and preDeviceMac=A, A is removed and B is connected; after B the list is empty and
	 * isUpgrading becomes false.
	 */
	private void upgradeNextDevice() {
		if (!isBatchUpgrade) {
			isUpgrading = false;
			return;
		}
		tv_upgrade_count.setText(String.format(res.getString(R.string.upgrade_count), upgradeSuccessCount, upgradeFailedCount));
		//移除上一个设备
		mBleDeviceAdapter.removeByAddress(preDeviceMac);
		if (mBleDeviceAdapter.getDevices().size() > 0) {
			isUpgrading = true;
			preDeviceMac = mBleDeviceAdapter.getDevices().get(0).mDeviceAddress;
			DebugLog.e("=======开始升级下一个设备--preDeviceMac:" + preDeviceMac);
			sendUpgradeDevice(mBleDeviceAdapter.getDevices().get(0).scanResult);
		} else {
			isUpgrading = false;
		}
	}


	/**
	 * Closes the check dialog, then shows the progress dialog, which also starts the 60-second
	 * timeout. It then flashes the DFU address stored for the connected device.
	 */
	private void runUpgradeTask(String path) {
		dismissCheckLoadDialog();
		showDexUploadWindow();
		String dfuAddress = Utils.getConnectedDeviceDfuAddress(mContext);
		DebugLog.e("启动升级服务dfuAddress:" + dfuAddress + ",path:" + path);
		startFirmwareUpgradeService(dfuAddress, path);
	}

	/**
	 * Fires UPGRADE_DURATION after showDexUploadWindow unless completion, abort or error removes
	 * it first. It stops DfuService, shows the timeout and, 1.5 s later, counts a failure and
	 * moves on.
	 */
	private Runnable mUpgradeTimeOutRunnable = new Runnable() {
		@Override
		public void run() {
			stopService(new Intent(mContext, DfuService.class));
			if (dfuDialog != null) {
				dfuDialog.setMsg("固件升级超时!");
			}
			// The pause leaves the timeout message visible before the dialog closes.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					dfuDialog.dismiss();
					upgradeFailedCount++;
					upgradeNextDevice();
				}
			}, 1500);
		}
	};
	/**
	 * Fires when no firmware info arrives within 10 s of connecting. It unbinds the device and
	 * moves on after 1 s without counting a failure.
	 */
	private Runnable mReadInfoTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			DebugLog.e("读取设备信息超时");
			sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_UNBIND_USING_DEVICE"));
			dismissCheckLoadDialog();
			postDelayed(new Runnable() {
				@Override
				public void run() {
					upgradeNextDevice();
				}
			}, 1000);
		}
	};
	/**
	 * Fires 15 s after scanAndPairDfuMac starts unless ACTION_FOUND_DEVICE_DFU cancels it, and
	 * counts a failure.
	 */
	private Runnable mScanTimeOutRunnable = new Runnable() {
		@Override
		public void run() {
			BleScanTool.getInstance().stopScan();
			dismissCheckLoadDialog();
			toast("搜索超时，校验失败");
			postDelayed(new Runnable() {
				@Override
				public void run() {
					upgradeFailedCount++;
					upgradeNextDevice();
				}
			}, 1500);
		}
	};

	/**
	 * 设备连接及固件校验过程中收到的广播
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The expected order is ACTION_CONNECTED, then ACTION_CHECK_FIRMWARE_INFO, then
			// ACTION_CHECK_DEVICE_DFU and ACTION_FOUND_DEVICE_DFU. Connect and scan timeouts skip
			// to the next device without touching the failure count.
			final String action = intent.getAction();
			if ("com.smrtbr.broadcast.ACTION_CONNECTING".equals(action)) {
				setTitleText("设备连接中...");
			} else if ("com.smrtbr.broadcast.ACTION_SCANNING".equals(action)) {
				setTitleText("设备搜索中...");
			} else if ("com.smrtbr.broadcast.ACTION_DISCONNECTED".equals(action)) {
				setTitleText("设备未连接");
			} else if ("com.smrtbr.broadcast.ACTION_CONNECTED".equals(action)) {
				setTitleText("设备已连接");
				showCheckLoadDialog("正在读取设备信息...");
				// Removing before posting means repeated connect broadcasts restart a single
				// 10-second timer instead of stacking several.
				removeCallback(mReadInfoTimeoutRunnable);
				postDelayed(mReadInfoTimeoutRunnable, READ_INFO_DURATION);
			} else if ("com.smrtbr.broadcast.ACTION_CONNECT_TIMEOUT".equals(action)) {
				setTitleText("设备连接超时");
				dismissCheckLoadDialog();
				upgradeNextDevice();
			} else if ("com.smrtbr.broadcast.ACTION_SCAN_TIMEOUT".equals(action)) {
				setTitleText("设备搜索超时");
				dismissCheckLoadDialog();
				upgradeNextDevice();
			} else if ("com.smrtbr.broadcast.ACTION_CHECK_DEVICE_DFU".equals(action)) {
				showCheckLoadDialog("正在校验中...");
				// Waits 1 s after the check broadcast before scanning for the device in DFU mode,
				// with the 15-second scan timeout running.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						DebugLog.e("开始搜索要升级的设备...");
						scanAndPairDfuMac();
					}
				}, 1000);
			} else if ("com.smrtbr.broadcast.ACTION_FOUND_DEVICE_DFU".equals(action)) {
				// Cancels the scan timeout and stops the scan before flashing lastUpgradeFile.
				removeCallback(mScanTimeOutRunnable);
				BleScanTool.getInstance().stopScan();
				runUpgradeTask(lastUpgradeFile.getAbsolutePath());
			} else if ("com.smrtbr.broadcast.ACTION_CHECK_FIRMWARE_INFO".equals(action)) {
				//接收固件信息成功
				removeCallback(mReadInfoTimeoutRunnable);
				// Cancelling the read timeout first keeps it from unbinding a device that has
				// answered.
				dismissCheckLoadDialog();
				// The checks run in order: device-code erase, hardware match, then version
				// comparison. Each early exit returns before the later ones.
				FirmwareInfo firmwareInfo = (FirmwareInfo) intent.getSerializableExtra("firmware_info");
				// When the package asks for the code to be deleted and the device code is
				// non-null, differs from the fixed literal compared here and does not end in eight
				// zeros, it writes "00000000" and returns. The rest of this branch then runs only
				// on a later firmware-info broadcast.
				if (PreferUtils.isDelDeviceCode(mContext)
						&& firmwareInfo.deviceId != null
						&& !"\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff".equals(firmwareInfo.deviceId)
						&& !firmwareInfo.deviceId.endsWith("00000000")) {
					sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_WRITE_DEVICE_CODE").putExtra("extra_device_code", "00000000"));
					return;
				}
				//设备硬件版本与缓存的硬件版本须同为2.5.2或同不为2.5.2
				String factoryHardwareVersion = PreferUtils.getFactoryHardwareVersion(context);
				// Rejects the device when exactly one of the device hardware version and the
				// cached package hardware version is "2.5.2". Device 2.5.2 with cache 2.6 is
				// rejected; device 2.4 with cache 2.6 passes; an empty device version skips the
				// check.
				if (!TextUtils.isEmpty(firmwareInfo.hardwareV)
						&& ("2.5.2".equals(firmwareInfo.hardwareV) && !"2.5.2".equals(factoryHardwareVersion)
						|| "2.5.2".equals(factoryHardwareVersion) && !"2.5.2".equals(firmwareInfo.hardwareV))) {
					toast("只升级2.5.2的设备");
					sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_UNBIND_USING_DEVICE"));
					if (preDeviceMac != null) {
						mBleDeviceAdapter.removeByAddress(preDeviceMac);
					}
					upgradeNextDevice();
					return;
				}
				// A result of 0 or more means the device firmware is equal to or newer than the
				// package, so the device is shut down and skipped. In single mode it is removed
				// here, because upgradeNextDevice would leave it listed. Neither counter changes.
				if (firmwareInfo.deviceV != null && FactoryFirmwareUpgradeDialog.compareVersion(firmwareInfo.deviceV, PreferUtils.getFactoryFirmwareVersion(context)) >= 0) {
					toast("已是最新固件版本，正在下发关机指令");
					sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_DEVICE_SHUTDOWN"));
					postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!isBatchUpgrade) {
								mBleDeviceAdapter.removeByAddress(preDeviceMac);
							}
							upgradeNextDevice();
						}
					}, 1000);
				} else {
					// Older firmware: the DFU steps continue from ACTION_CHECK_DEVICE_DFU.
					sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_UPGRADE_SHUTDOWN"));
				}
			}
		}
	};

	/**
	 * Registered in onResume and unregistered in onPause, so DFU events arrive here only while the
	 * screen is in the foreground.
	 */
	private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
		@Override
		public void onDeviceConnecting(final String deviceAddress) {
			DebugLog.e("deviceAddress: " + deviceAddress);
		}


		@Override
		public void onDfuProcessStarting(final String deviceAddress) {
			DebugLog.e("deviceAddress: " + deviceAddress);
		}


		@Override
		public void onEnablingDfuMode(final String deviceAddress) {
			DebugLog.e("deviceAddress: " + deviceAddress);
		}


		@Override
		public void onFirmwareValidating(final String deviceAddress) {
			DebugLog.e("deviceAddress:" + deviceAddress);
		}


		@Override
		public void onDeviceDisconnecting(final String deviceAddress) {
			DebugLog.e("deviceAddress:" + deviceAddress);
		}


		// Cancels the timeout and shows success. After 1 s it closes the dialog, counts a success
		// and continues with the next device.
		@Override
		public void onDfuCompleted(final String deviceAddress) {
			removeCallback(mUpgradeTimeOutRunnable);
			dfuDialog.setDone("固件升级成功!");
			postDelayed(new Runnable() {
				@Override
				public void run() {
					dfuDialog.dismiss();
					upgradeSuccessCount++;
					upgradeNextDevice();
				}
			}, 1000);
			// Removes the DFU service's notification shortly after the run ends.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					manager.cancel(DfuService.NOTIFICATION_ID);
				}
			}, 200);
		}


		// Same flow as completion, but it counts a failure.
		@Override
		public void onDfuAborted(final String deviceAddress) {
			removeCallback(mUpgradeTimeOutRunnable);
			dfuDialog.setMsg("固件升级失败!");
			postDelayed(new Runnable() {
				@Override
				public void run() {
					dfuDialog.dismiss();
					upgradeFailedCount++;
					upgradeNextDevice();
				}
			}, 1000);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					manager.cancel(DfuService.NOTIFICATION_ID);
				}
			}, 200);
		}


		// Feeds the library's percentage straight to the progress dialog.
		@Override
		public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
			DebugLog.e("percent: " + percent);
			dfuDialog.setProgress(percent);
		}


		// Like onDfuAborted, but it null-checks dfuDialog, since this can be reported before the
		// dialog exists.
		@Override
		public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
			removeCallback(mUpgradeTimeOutRunnable);
			if (dfuDialog != null) {
				dfuDialog.setMsg("固件升级失败!");
			}
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (dfuDialog != null) {
						dfuDialog.dismiss();
					}
					upgradeFailedCount++;
					upgradeNextDevice();
				}
			}, 1000);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					manager.cancel(DfuService.NOTIFICATION_ID);
				}
			}, 200);
		}
	};

	/**
	 * 显示固件升级进度的对话框，并开始升级超时计时
	 */
	public void showDexUploadWindow() {
		// The dialog is created once and reused. Removing before posting restarts a single timeout
		// for each device.
		if (dfuDialog == null) {
			dfuDialog = new DfuDialog(this);
		}
		dfuDialog.setMsg(PreferUtils.getConnectedDeviceName(mContext) + "开始固件升级,请等待...");
		dfuDialog.show();
		removeCallback(mUpgradeTimeOutRunnable);
		postDelayed(mUpgradeTimeOutRunnable, UPGRADE_DURATION);
	}

	/**
	 * Does nothing but log below API 18 or while a DFU service is already running. In that case,
	 * the timeout posted by showDexUploadWindow ends the attempt as a failure.
	 */
	public void startFirmwareUpgradeService(String addressDfu, String dfuFilePath) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !Utils.isDfuServiceRunning(mContext)) {
			PreferUtils.saveRecentDfuAddress(mContext, addressDfu);
			DebugLog.e("path---->: " + dfuFilePath + " isExist: " + new File(dfuFilePath).exists());
			final DfuServiceInitiator starter = new DfuServiceInitiator(addressDfu)
					.setDeviceName("DFU-AA")
					.setKeepBond(false);
			// Passes the zip by file path instead of by URI.
			starter.setZip(null, dfuFilePath);
			// On Android 8.0+ the library's notification channel must exist before its service
			// starts.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) DfuServiceInitiator.createDfuNotificationChannel(this);
			starter.start(this, DfuService.class);
		} else {
			DebugLog.e("Dfu Service Running! or Build.VERSION.SDK_INT < 18");
		}
	}

	/**
	 * Scans with the shared scanner for the device in DFU mode, giving it 15 s before
	 * mScanTimeOutRunnable fails the attempt.
	 */
	private void scanAndPairDfuMac() {
		BleScanTool.getInstance().startScan();
		postDelayed(mScanTimeOutRunnable, 15 * 1000);
	}

	/**
	 * One dialog is reused, and only its text changes between steps.
	 */
	private void showCheckLoadDialog(String msg) {
		if (checkLoadDialog == null) {
			checkLoadDialog = new CheckLoadDialog(mContext);
		}
		checkLoadDialog.setContent(msg);
		checkLoadDialog.show();
	}

	private void dismissCheckLoadDialog() {
		if (checkLoadDialog != null && checkLoadDialog.isShowing()) {
			checkLoadDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also refreshes lastUpgradeFile, or clears the cache if the file has gone.
		if (hasDfuFileInSDCard()) {
			tv_latest_firmware.setText(String.format(res.getString(R.string.upgrade_latest_firmware), PreferUtils.getFactoryFirmwareVersion(this), PreferUtils.getFactoryHardwareVersion(this)));
		} else {
			tv_latest_firmware.setText(res.getString(R.string.check_latest_firmware));
		}
		// Registered here so progress is received after returning to the screen.
		DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
	}

	@Override
	protected void onDestroy() {
		// Closes the dialogs first, then stops the scan and pending scan restarts, unregisters the
		// receiver, leaves batch mode and unbinds any connected device.
		dismissCheckLoadDialog();
		if (firmwareInfoDialog != null) {
			firmwareInfoDialog.dismiss();
		}
		if (upgradeDialog != null) {
			upgradeDialog.dismiss();
		}
		if (dfuDialog != null) {
			dfuDialog.dismiss();
		}
		stopScan();
		mHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(mReceiver);
		SmartBraApp.getApp().isBatchUpgradeMode = false;
		sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_UNBIND_USING_DEVICE"));
		super.onDestroy();
		DebugLog.e("批量升级界面销毁");
	}

	/**
	 * 判断应用内的升级包
	 */
	public boolean hasDfuFileInSDCard() {
		// Has side effects: on success it sets lastUpgradeFile; when the path is empty or the file
		// is missing or zero-length, it blanks the cached version, hardware version and path.
		String lastDfuPath = PreferUtils.getFactoryDfuPath(this);
		DebugLog.e("lastDfuPath:" + lastDfuPath);
		if (!TextUtils.isEmpty(lastDfuPath)) {
			File file = new File(lastDfuPath);
			// A zero-length file counts as missing, such as a failed or partial download.
			if (file.exists() && file.length() > 0) {
				lastUpgradeFile = file;
				return true;
			}
		}
		//文件没存在
		updateFactoryCache("", "", "");
		return false;
	}

	/**
	 * 检测最新的固件版本
	 */
	private void checkLatestFirmwareVersion() {
		// Needs the network; on success it stores the response and opens the dialog in download
		// mode, with two download buttons.
		if (!Utils.isNetworkAvailable(this)) {
			toast(res.getString(R.string.please_check_network));
			return;
		}
		showLoading("正在检查固件版本...");
		// The request is sent with the literal "00"; a failure only hides the loading view.
		RequestHandle checkFirmwareVersions = ApiUtils.checkFactoryLatestVersion("00", new ResponseHandler<FactoryFirmwareBodys>(this, FactoryFirmwareBodys.class) {
			@Override
			public void onSuccess(FactoryFirmwareBodys factoryFirmwareBodys) {
				BatchUpgradeActivity.this.dismissLoading();
				BatchUpgradeActivity.this.factoryFirmwareBodys = factoryFirmwareBodys;
				showFirmwareInfoDialog("发现固件，是否下载？", "下载2.0", "下载1.0", "取消下载", false);
			}

			@Override
			public void onFailure(int statusCode) {
				BatchUpgradeActivity.this.dismissLoading();
			}
		});
		// Tracked against this class in the app's network handle manager.
		SmartBraApp.getApp().getNetHandleManager().push(checkFirmwareVersions, BatchUpgradeActivity.class);
	}

	/**
	 * Builds a unique zip path in the DFU directory. Example: with no="1.2" and
	 * adapterVersion="2.5.2" it gives dir + "1.2_2.5.2_<millis>_dfu.zip"; with no firmwareInfo it
	 * gives dir + "<millis>_dfu.zip".
	 */
	private String getDfuFileName() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(DirUtils.getDFUDir());
		if (firmwareInfo != null) {
			stringBuilder.append(firmwareInfo.no)
					.append("_").append(firmwareInfo.adapterVersion)
					.append("_");
		}
		stringBuilder.append(System.currentTimeMillis()).append("_dfu.zip");
		return stringBuilder.toString();
	}

	/**
	 * Shows nothing if the dialog is already showing. isUpgrade selects the mode: false offers the
	 * downloads, true confirms a batch run using the cached package.
	 */
	private void showFirmwareInfoDialog(String title, String upgradeNew, String upgradeOld, String cancel, final boolean isUpgrade) {
		if (firmwareInfoDialog != null && firmwareInfoDialog.isShowing()) {
			return;
		}
		if (firmwareInfoDialog == null) {
			firmwareInfoDialog = new FactoryFirmwareUpgradeDialog(this);
		}
		firmwareInfoDialog.setFirmwareVersionInfo(factoryFirmwareBodys);
		firmwareInfoDialog.setTitle(title);
		firmwareInfoDialog.setUpgradeNew(upgradeNew);
		firmwareInfoDialog.setUpgradeOld(upgradeOld);
		// Upgrade mode hides the second button, because only the cached package can be flashed.
		if (isUpgrade) {
			firmwareInfoDialog.setOldVersionVisible(false);
		}
		firmwareInfoDialog.setCancel(cancel);
		firmwareInfoDialog.setMessageVisible(true);
		// The message always describes the first entry of the server list.
		if (factoryFirmwareBodys.bodys != null && factoryFirmwareBodys.bodys.size() > 0) {
			FactoryFirmwareInfo info = factoryFirmwareBodys.bodys.get(0);
			String delCodeMsg = "1".equals(info.delDeviceCode) ? "删除设备编码" : "保留设备编码";
			String msg = "请仔细核对版本信息->固件版本：" + info.no + "，硬件版本：" + info.adapterVersion +
					",是否删除设备编码：" + delCodeMsg + "，更新日志：" + info.updateLog + ",提示：固件小于10kb，流量耗费极低。";
			firmwareInfoDialog.setMessage(msg);
		}
		// In download mode either button records the chosen entry and downloads it after the
		// storage check. In upgrade mode, confirming arms hasConfirmUpgrade and starts the batch,
		// and cancelling disarms it.
		firmwareInfoDialog.setOnFirmwareInfoListener(new FactoryFirmwareUpgradeDialog.OnFirmwareInfoListener() {
			@Override
			public void onUpgradeNewDevice(FactoryFirmwareInfo info) {
				if (!isUpgrade) {
					firmwareInfo = info;
					mayRequestReadWrite();
				} else {
					hasConfirmUpgrade = true;
					startBatchUpgrade();
				}
			}

			@Override
			public void onUpgradeOldDevice(FactoryFirmwareInfo info) {
				if (!isUpgrade) {
					firmwareInfo = info;
					mayRequestReadWrite();
				}
			}

			@Override
			public void onCancelUpgrade() {
				if (isUpgrade) {
					hasConfirmUpgrade = false;
				}
			}
		});
		firmwareInfoDialog.show();
	}

	/**
	 * From API 23 on, it downloads only when both storage permissions are held; otherwise it
	 * requests them, and onRequestPermissionsResult continues. Below API 23 it downloads directly.
	 */
	private void mayRequestReadWrite() {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int checkReadStorage = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
			int checkWriteStorage = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// Either permission missing triggers a request for both together.
			if (checkReadStorage != PackageManager.PERMISSION_GRANTED || checkWriteStorage != PackageManager.PERMISSION_GRANTED) {
				shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
				String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
				requestPermissions(permissions, REQUEST_EXTERNAL_STORAGE);
			} else {
				downFirmwareUpgradePackage(firmwareInfo.url);
			}
		} else {
			downFirmwareUpgradePackage(firmwareInfo.url);
		}
	}

	/**
	 * Removes old zips, then writes to a freshly named file, so only the newest package is kept.
	 */
	private void downFirmwareUpgradePackage(String firmwareUrl) {
		showLoading("开始下载固件升级包");
		DirUtils.delOldDfuZip();
		final File file = new File(getDfuFileName());
		RequestHandle requestHandle = ApiUtils.downloadFile(firmwareUrl, new FileAsyncHttpResponseHandler(file) {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// Percentage from bytes: 5120 of 10240 bytes shows 50%.
				showLoading("正在下载固件升级包：" + (int) (bytesWritten * 100.0 / totalSize) + "%");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				dismissLoading();
				toast("下载失败！");
			}

			// On success it records the file and the delete-code choice, and caches the version,
			// hardware and path. The caching makes the package survive hasDfuFileInSDCard and
			// drives the checks in mReceiver.
			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				dismissLoading();
				lastUpgradeFile = file;
				DebugLog.e("固件升级包下载成功，存放路径：" + file.getAbsolutePath());
				tv_latest_firmware.setText(String.format(res.getString(R.string.upgrade_latest_firmware), firmwareInfo.no, firmwareInfo.adapterVersion));
				PreferUtils.setDelDeviceCode(mContext, "1".equals(firmwareInfo.delDeviceCode));
				updateFactoryCache(firmwareInfo.no, firmwareInfo.adapterVersion, file.getAbsolutePath());
			}
		});
		SmartBraApp.getApp().getNetHandleManager().push(requestHandle, BatchUpgradeActivity.class);
	}

	/**
	 * 更新版本到缓存
	 */
	private void updateFactoryCache(String firmwareVersion, String hardwareVersion, String absolutePath) {
		// These three preferences are what hasDfuFileInSDCard, onResume, showUpgradeDialog and the
		// firmware-info checks read back.
		PreferUtils.setFactoryFirmwareVersion(this, firmwareVersion);
		PreferUtils.setFactoryHardwareVersion(this, hardwareVersion);
		PreferUtils.setFactoryDfuPath(this, absolutePath);
	}

	/**
	 * Hands the scan result to the connection component; its progress comes back to mReceiver.
	 */
	private void sendUpgradeDevice(ScanResult scanResult) {
		Intent intent = new Intent("com.smrtbr.bluetooth.le.ACTION_CONNECT_DEVICE");
		intent.putExtra("ble_scanResult", scanResult);
		sendBroadcast(intent);
	}

	/**
	 * Shows nothing if the dialog is already showing. Confirming marks the device as upgrading and
	 * connects it; cancelling unbinds any device.
	 */
	private void showUpgradeDialog(final BleDevice device) {
		if (upgradeDialog != null && upgradeDialog.isShowing()) {
			return;
		}
		// Title and buttons are set only when the dialog is first built; the message is rebuilt
		// for each device.
		if (upgradeDialog == null) {
			upgradeDialog = new NewDeviceInfoDialog(mContext);
			upgradeDialog.setDialogTitle(res.getString(R.string.upgrade_device_tip_title));
			upgradeDialog.setConfirm(res.getString(R.string.upgrade_device_confirm));
			upgradeDialog.setCancel(res.getString(R.string.btn_no));
		}
		// Names the device, the cached firmware and hardware versions, and whether the device code
		// will be deleted.
		upgradeDialog.setMessage(String.format(res.getString(R.string.upgrade_device_tip),
				device.mDeviceName,
				PreferUtils.getFactoryFirmwareVersion(this),
				PreferUtils.getFactoryHardwareVersion(this),
				PreferUtils.isDelDeviceCode(mContext) ? "且删除设备编码" : "且不删除设备编码"));
		// The listener is replaced on each call, so it always refers to the device that was tapped
		// last.
		upgradeDialog.setOnNewDeviceInfoListener(new NewDeviceInfoDialog.OnNewDeviceInfoListener() {
			@Override
			public void onGotoUpload(String info) {
				upgradeDialog.dismiss();
				isUpgrading = true;
				preDeviceMac = device.mDeviceAddress;
				DebugLog.e("将要升级的设备:" + device.scanResult);
				sendUpgradeDevice(device.scanResult);
			}

			@Override
			public void onCancelUpload() {
				upgradeDialog.dismiss();
				isUpgrading = false;
				sendBroadcast(new Intent("com.smrtbr.bluetooth.le.ACTION_UNBIND_USING_DEVICE"));
			}

			@Override
			public void onOther() {

			}
		});
		upgradeDialog.show();
	}

	/**
	 * Scanning starts only when coarse location is granted or below API 23. Otherwise it waits for
	 * the result of the permission request.
	 */
	private void mayRequestLocation(int requestCode) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			DebugLog.e("mayRequestLocation");
			int checkLocationPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
			if (checkLocationPermission != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.ACCESS_COARSE_LOCATION);
				String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION};
				ActivityCompat.requestPermissions(this, permissions, requestCode);
				DebugLog.e("need to request ACCESS_COARSE_LOCATION permission");
			} else {
				DebugLog.e("already have ACCESS_COARSE_LOCATION permission");
				reScanDevice();
			}
		} else {
			reScanDevice();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		DebugLog.e("onRequestPermissionsResult, requestCode:" + requestCode);
		switch (requestCode) {
			case REQUEST_FINE_LOCATION: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					reScanDevice();
				} else {
					Toast.makeText(BatchUpgradeActivity.this, getResources().getString(R.string.text_Disabling_location_information), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case REQUEST_EXTERNAL_STORAGE: {
				// Creates the directories before downloading into them.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					DirUtils.makeDirs();
					downFirmwareUpgradePackage(firmwareInfo.url);
				} else {
					toast(getResources().getString(R.string.text_You_have_refused_access));
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Clearing the list means the device count and the batch queue restart from empty.
	 */
	private void startScanDevice() {
		mBleDeviceAdapter.clear();
		startScan();
	}


	/**
	 * Stopping first sets isScanning to false, so startScan takes its start branch instead of its
	 * stop branch.
	 */
	public void reScanDevice() {
		stopScan();
		startScanDevice();
	}

	/**
	 * A second call while scanning stops the scan instead of starting another.
	 */
	private void startScan() {
		if (isScanning) {
			stopScan();
		} else {
			DebugLog.e("开始搜索(批量升级)");
			BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
			// A 1000 ms report delay delivers results in batches to onBatchScanResults, which is
			// why onScanResult is empty.
			ScanSettings settings = new ScanSettings.Builder()
					.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
					.setReportDelay(1000)
					.setPowerSave(10000, 3000)
					.setUseHardwareBatchingIfSupported(false)
					.build();
			// A filter with a null service UUID is meant to match every device.
			List<ScanFilter> filters = new ArrayList<>();
			//for scan all
			filters.add(new ScanFilter.Builder().setServiceUuid(null).build());
			// Stopping first avoids registering the same callback twice.
			scanner.stopScan(scanCallback);
			scanner.startScan(filters, settings, scanCallback);
			isScanning = true;
			// Schedules the periodic restart of the scan.
			mHandler.postDelayed(runnable, UPGRADE_SCAN_DURATION);
		}
	}

	/**
	 * Also cancels the pending restart, so a stopped scan stays stopped.
	 */
	private void stopScan() {
		if (isScanning) {
			DebugLog.e("停止搜索(批量升级)");
			BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
			mHandler.removeCallbacks(runnable);
			isScanning = false;
		}
	}

	/**
	 * If a scan is still running after 60 s, it goes through mayRequestLocation to reScanDevice,
	 * which clears the list and scans again.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (isScanning) {
				mayRequestLocation(REQUEST_FINE_LOCATION);
			}
		}
	};

	/**
	 * Only batched results are handled; single results and failures are ignored.
	 */
	private ScanCallback scanCallback = new ScanCallback() {

		@Override
		public void onScanResult(int callbackType, ScanResult result) {
		}

		@Override
		public void onBatchScanResults(List<ScanResult> results) {
			// Renames devices with manufacturer data, using the text decoded from the first
			// manufacturer entry as a code. Example: advertised "Kbra_X1" with code "ABC" becomes
			// "Kbra_ABC", and the advertised name is kept as the real name.
			for (ScanResult scanResult : results) {
				String name = scanResult.getDevice().getName();
				if (scanResult.getScanRecord() != null && scanResult.getScanRecord().isHaveManufacturerSpecificData()) {
					SparseArray<byte[]> manufacturerSpecificData = scanResult.getScanRecord().getManufacturerSpecificData();
					// valueAt(0) takes the first manufacturer entry, whatever its company id.
					byte[] bytes = manufacturerSpecificData.valueAt(0);
					String s = DataConverter.bytesToHexString(bytes);
					String codeName = DataConverter.hexStringToString(s, 2);
					if (!TextUtils.isEmpty(name)) {
						// Only the part before the first underscore is kept; a nameless device
						// gets the "Kbra" prefix.
						String[] split = name.split("_");
						//不用自带的名字，用扫描出来的设备编码的名字
						scanResult.getScanRecord().setDeviceName(split[0] + "_" + codeName);
						scanResult.getScanRecord().setDeviceRealName(name);//真名
					} else {
						scanResult.getScanRecord().setDeviceName("Kbra" + "_" + codeName);
					}
				} else if (scanResult.getScanRecord() != null) {
					scanResult.getScanRecord().setDeviceRealName(name);//真名
				}
			}
			// Refreshes the list and the device count label.
			mBleDeviceAdapter.updateScannedDevices(results, false);
			tv_scan_device.setText(String.format(res.getString(R.string.upgrade_scan_device), mBleDeviceAdapter.getCount()));
			// Continues a confirmed batch that ran out of devices once new ones appear, provided a
			// package is loaded and no device is in progress.
			if (isBatchUpgrade && !isUpgrading && hasConfirmUpgrade) {
				//批量升级
				if (mBleDeviceAdapter.getCount() > 0 && lastUpgradeFile != null) {
					DebugLog.e("onBatchScanResults------来设备了，开始升级...");
					upgradeNextDevice();
				}
			}
		}

		@Override
		public void onScanFailed(int errorCode) {
		}
	};
}
