/*
 * Runs the main screen of a Bluetooth LE firmware-update tool. A target device comes either from a
 * scan that keeps names starting with OtaDevice.OTA_DEVICE_769, or from the device held in
 * MyApplication when MSG_ON_REQUEST_FIRMWARE arrives. requestFirmware asks the server for
 * firmware, and a reply whose pid and vid match the device shows an offer and the update button.
 * The button downloads the file, rewrites it for the device's MAC and flashes it through
 * BleOtaTool. Network replies, scan results and OTA callbacks all meet in mHandler on the main
 * looper, and every update attempt ends in MSG_ON_UPDATE_FINISHED, which clears curOtaDevice.
 */
package com.qx.igpcota.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.qx.igpcota.BuildConfig;
import com.qx.igpcota.R;
import com.qx.igpcota.ble.BLELibException;
import com.qx.igpcota.ble.BleManager;
import com.qx.igpcota.ble.ScanResult;
import com.qx.igpcota.entitys.BleDevice;
import com.qx.igpcota.entitys.FWInfo;
import com.qx.igpcota.entitys.OtaDevice;
import com.qx.igpcota.service.BlueCmdManager;
import com.qx.igpcota.service.MyBluetoothService;
import com.qx.igpcota.util.BroadcastUtil;
import com.qx.igpcota.util.CommonUtils;
import com.qx.igpcota.util.LogUtils;
import com.qx.igpcota.util.MMKVUtils;
import com.qx.igpcota.util.MyConfig;
import com.qx.igpcota.util.OkHttpUtil;
import com.qx.igpcota.util.ProjectFilterConfig;
import com.qx.igpcota.util.UpgradeFileUtils;
import com.qx.igpcota.views.CustomDialog;
import com.qx.igpcota.views.ProgressViewPopupWindow;
import com.qx.igpcota.views.UserUnauthorizedDialog;
import com.qx.igpcota.ycbleotaservice.BleOtaTool;
import com.qx.igpcota.ycbleotaservice.BleOtaToolListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	/**
	 * REQUEST_ codes identify permission and settings requests, and MSG_ and DOWN_LOAD_ codes are
	 * message what values that mHandler switches on; they are public so code that gets the handler
	 * through getHandler can send them.
	 */
	public static final int REQUEST_ACTION_LOCATION = 202201;
	public static final int MSG_ON_DEVICE_CONNECTED = 202202;
	public static final int MSG_ON_DEVICE_DISCONNECTED = 202203;
	public static final int REQUEST_ACTION_LOCATION_SOURCE_SETTINGS = 202204;
	public static final int MSG_ON_REQUEST_FIRMWARE = 202205;
	public static final int MSG_ON_REQUEST_FIRMWARE_SUCCESS = 202206;
	public static final int MSG_ON_REQUEST_FIRMWARE_FAIL = 202207;
	public static final int DOWN_LOAD_FILES_SUCCESS = 202208;
	public static final int DOWN_LOAD_FILES_FAIL = 202209;
	public static final int MSG_ON_UPDATE_FINISHED = 202210;

	/**
	 * Set to the newest activity in onCreate; getInstance returns null before any onCreate has
	 * run.
	 */
	private static MainActivity instance = null;
	public static MainActivity getInstance(){
		return instance;
	}


	private Context mContext;
	private Activity mActivity;
	private LinearLayout ll_main;
	private TextView tv_version;
	private TextView location_disabled;
	private Button btn_scan;
	private TextView tv_connect_status;
	private TextView tv_device_info;
	private TextView tv_firmware_code;
	private Button btn_update;
	private LinearLayout ll_new_version_info;
	private TextView tv_new_version;
	private TextView tv_new_version_info;

	private UserUnauthorizedDialog mUserUnauthorizedDialog = null;
	private String locale = null;
	/**
	 * True makes the success handler read "data" as an array and use its first entry; false reads
	 * "data" as one object. It is also passed to OkHttpUtil.requestFirmware.
	 */
	private boolean isRequestTestFirmware = true;
	/**
	 * The device being offered or updated; null after a disconnect or a finished update, which
	 * also hides the update button.
	 */
	private OtaDevice curOtaDevice = null;
	private boolean isScanning = false;

	/**
	 * Both paths are filled in onCreate: the download lands in ota_temp.dat and the MAC-rewritten
	 * copy that gets flashed is ota.dat.
	 */
	private String updateFilePath = "";
	private String downLoadFilePath = "";
	private String downLoadUpdateFileUrl = "";
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * These three flags are handed to BleOtaTool just before startOta, through initDataLog and
	 * setUpdateChoice.
	 */
	private boolean isDevelopMode = false;
	private String dataLogDir;
	private boolean isUpdateOta = false;
	private boolean isUpdateNormal = true;
	private BleOtaTool mBleOtaTool = null;
	private ProgressViewPopupWindow mProgressViewPopupWindow = null;
	/**
	 * Reset to -1 when a download starts and set by onProgressChange; a value of 100 makes onError
	 * report success.
	 */
	private int updateProgress = -1;//升级进度
	private CustomDialog mCustomDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mActivity = this;
		mContext = this;
		instance = this;
		locale = Locale.getDefault().toString();
		// Both files live in the app's private files directory, so no storage permission is needed
		// to write them.
		updateFilePath = mContext.getApplicationContext().getFilesDir() + File.separator + "ota.dat";
		downLoadFilePath = mContext.getApplicationContext().getFilesDir() + File.separator + "ota_temp.dat";
		dataLogDir = mContext.getApplicationContext().getFilesDir() + File.separator + "769update/";
		initView();
		initListener();
		// Below Android 12 the service starts at once. From Android 12 on it starts only once the
		// Bluetooth permissions are granted, through verifyBlePermissions or
		// onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) startBleService();
		verifyBlePermissions();

		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		// Without an adapter the activity finishes and returns before mBleOtaTool is created.
		if (mBluetoothAdapter == null) {
			CommonUtils.showMsg(mContext,"手机不支持蓝牙功能！");
			finish();
			return;
		}
		// mBleOtaToolListener reports scan timeouts, progress, success and errors of the flash
		// back into mHandler.
		mBleOtaTool = new BleOtaTool(mContext,mBleOtaToolListener);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// ll_main is later the anchor view for the progress popup in downLoadFile.
		ll_main = findViewById(R.id.ll_main);
		tv_version = findViewById(R.id.tv_version);
		tv_version.setText(getResources().getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME);

		location_disabled = findViewById(R.id.location_disabled);
		btn_scan = findViewById(R.id.btn_scan);
		tv_connect_status = findViewById(R.id.tv_connect_status);
		tv_device_info = findViewById(R.id.tv_device_info);
		tv_firmware_code = findViewById(R.id.tv_firmware_code);
		btn_update = findViewById(R.id.btn_update);

		ll_new_version_info = findViewById(R.id.ll_new_version_info);
		tv_new_version = findViewById(R.id.tv_new_version);
		tv_new_version_info= findViewById(R.id.tv_new_version_info);
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		// Tapping the status text opens the system Bluetooth settings; any exception from starting
		// that screen is printed and ignored.
		tv_connect_status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
		location_disabled.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result comes back to onActivityResult, which only calls super, so the
				// location banner stays as it was until verifyBlePermissions runs again.
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(intent, REQUEST_ACTION_LOCATION_SOURCE_SETTINGS);
			}
		});
		// One button toggles the scan, keyed on isScanning rather than on its label.
		btn_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isScanning){
					stopScan();
				}else {
					startScan();
				}
			}
		});
		btn_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is visible only after a matching offer has set fWInfo on
				// curOtaDevice, which downLoadFile reads.
				downLoadFile();
			}
		});
		// Both links open WebActivity, which picks its page from the config value under
		// WEB_VIEW_CONFIG_KEY.
		findViewById(R.id.tv_yonghuxieyi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebActivity.class);
				intent.putExtra(MyConfig.WEB_VIEW_CONFIG_KEY, MyConfig.CONFIG_YHFW);
				startActivity(intent);
			}
		});
		findViewById(R.id.tv_yinsizhengce).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebActivity.class);
				intent.putExtra(MyConfig.WEB_VIEW_CONFIG_KEY, MyConfig.CONFIG_YSZC);
				startActivity(intent);
			}
		});
	}

	/**
	 * 开始扫描
	 */
	private void startScan(){
		// The button text and isScanning change only when BleManager.startScan returns without
		// throwing.
		try {
			BleManager.getInstance().startScan(mScanResult);
			btn_scan.setText(getString(R.string.scanning));
			isScanning = true;
		} catch (BLELibException e) {
			e.printStackTrace();
		}
		// This stop is posted even when startScan threw. stopScan does nothing unless isScanning
		// is set. Each call replaces the stop of an earlier scan with its own 15000 ms stop.
		mHandler.removeCallbacks(mStopScanRunnable);
		mHandler.postDelayed(mStopScanRunnable,15000);
	}

	/**
	 * Kept as one instance so removeCallbacks in startScan can cancel the pending stop.
	 */
	private final Runnable mStopScanRunnable = new Runnable() {
		@Override
		public void run() {
			stopScan();
		}
	};

	/**
	 * 停止扫描
	 */
	private void stopScan(){
		// If stopScan throws, isScanning stays true and the label keeps its scanning text, so the
		// next press tries to stop again.
		if (isScanning){
			try {
				BleManager.getInstance().stopScan();
				btn_scan.setText(getString(R.string.scan));
				isScanning = false;
			} catch (BLELibException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lets other components post the MSG_ codes to this screen's main-thread handler.
	 */
	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * 扫描结果监听器
	 */
	private ScanResult mScanResult = new ScanResult() {
		@Override
		public void onResult(BluetoothDevice device, int rssi, byte[] broadcastRecord) {
			// A result passes only if the device has a valid name starting with OTA_DEVICE_769;
			// the work is posted to mHandler so views and curOtaDevice change on the main thread.
			if (CommonUtils.isStringValid(device.getName()) && device.getName().startsWith(OtaDevice.OTA_DEVICE_769)){
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						stopScan();
						LogUtils.i("my_tag", "broadcastRecord:" + CommonUtils.byteToString(broadcastRecord));
						// The name parsed from the advertisement fills both name arguments, and
						// MAC, pid and vid come from the same record. deviceParam is looked up by
						// the IC name taken from the device name. fWInfo starts null, the rssi
						// slot holds the number as text, and the firmware version argument is the
						// literal text "null".
						curOtaDevice = new OtaDevice(BroadcastUtil.getNameByBroadcastRecord(broadcastRecord), BroadcastUtil.getNameByBroadcastRecord(broadcastRecord),BroadcastUtil.getMacAddressByBroadcastRecord(broadcastRecord)
								,BroadcastUtil.getPidByBroadcastRecord(broadcastRecord),BroadcastUtil.getVidByBroadcastRecord(broadcastRecord),ProjectFilterConfig.getDeviceParam(BroadcastUtil.getIcNameByBroadcastRecord(device.getName()))
								,null,device,Integer.toString(rssi),"null",2);
						requestFirmware();
					}
				});
			}
		}
	};

	/**
	 * Handler
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(@NonNull Message msg) {
			// Runs on the main looper, so every case may touch views and the shared fields
			// directly.
			switch (msg.what){
				case MSG_ON_REQUEST_FIRMWARE:
					// Builds the target from the device kept in MyApplication; the rssi slot holds
					// the bonded label instead of a signal value, and the firmware version comes
					// from the device itself.
					curOtaDevice = new OtaDevice(MyApplication.getBleDevice().getProjectName(), MyApplication.getBleDevice().getBluetoothName(), MyApplication.getBleDevice().getMacAddress()
							,MyApplication.getBleDevice().getDevicePid(),MyApplication.getBleDevice().getDeviceVid(), MyApplication.getBleDevice().getDeviceParam()
							,null,MyApplication.getBleDevice().getCurrDevice(), getString(R.string.bonded), MyApplication.getBleDevice().getFwVerCode(), MyApplication.getBleDevice().getDeviceMode());
					requestFirmware();
					break;
				case MSG_ON_DEVICE_CONNECTED:
					// On connect, only a product-info command is sent to the device.
					BlueCmdManager.sendNormalCmd(BlueCmdManager.CMD_GET_DEVICE_PRODUCT_INFO);
					break;
				case MSG_ON_DEVICE_DISCONNECTED:
					// Replaces the shared BleDevice with a fresh empty one and clears every device
					// and offer view.
					MyApplication.setBleDevice(new BleDevice());
					curOtaDevice = null;
					tv_connect_status.setText(getString(R.string.disconnected));
					tv_device_info.setText("");
					tv_firmware_code.setText("");
					ll_new_version_info.setVisibility(View.GONE);
					tv_new_version.setText("");
					tv_new_version_info.setText("");
					btn_update.setVisibility(View.GONE);
					break;
				case MSG_ON_REQUEST_FIRMWARE_SUCCESS:
					// In this branch, a code other than 1000 or any parse error just empties the
					// list and shows no message at all.
					if (isRequestTestFirmware){//获取测试固件
						ArrayList<FWInfo> fwInfoList = new ArrayList<>();
						try {
							JSONObject ajaxResult = new JSONObject((String)msg.obj);
							int code = ajaxResult.getInt("code");
							// 1000 is the only code treated as a successful reply.
							if (code == 1000) {
								JSONArray data = ajaxResult.getJSONArray("data");
								fwInfoList.clear();
								if (data.length() > 0) {
									// Each element is cast to JSONObject; a non-object element
									// throws into the catch below, so no offer appears.
									for (int i = 0; i < data.length(); i++) fwInfoList.add(new FWInfo((JSONObject)data.get(i)));
								}
								if (fwInfoList.size() > 0){
									FWInfo fwInfo = fwInfoList.get(0);
									if (fwInfo != null){//代表可能有可用的新版本
										if (CommonUtils.isStringValid(curOtaDevice.getFwVerCode())) {//若当前固件版本号有效，可与下一个版本号比较
											if (curOtaDevice.getDevicePid().equalsIgnoreCase(fwInfo.getPid()) && curOtaDevice.getDeviceVid().equalsIgnoreCase(fwInfo.getVid())) {//当前固件的pid vid 与设备上报的pid vid一致时，才是合法固件
												curOtaDevice.setfWInfo(fwInfo);
												ll_new_version_info.setVisibility(View.VISIBLE);
												tv_new_version.setText(getString(R.string.new_version) + " v" + CommonUtils.changeFwCodeTo16Bit(curOtaDevice.getfWInfo().getVersionCode()));
												// The locale text comes from Locale.toString, so
												// "zh_CN", "zh_HK" and "zh_TW", including forms with
												// a script suffix such as "zh_TW_#Hant", get the
												// Chinese notes and any other locale gets the
												// English ones.
												if (locale.contains("zh_CN") || locale.contains("zh_HK") ||  locale.contains("zh_TW")) {
													tv_new_version_info.setText(curOtaDevice.getfWInfo().getContent());
												}else {
													tv_new_version_info.setText(curOtaDevice.getfWInfo().getEnglish_content());
												}
												btn_update.setVisibility(View.VISIBLE);
											}else {//当前固件的pid vid 与设备上报的pid vid不一致时，为非法固件，提示用户已经是最新版本
												LogUtils.i("my_tag","  " + curOtaDevice.getDevicePid().equalsIgnoreCase(fwInfo.getPid()) + "  " +curOtaDevice.getDeviceVid().equalsIgnoreCase(fwInfo.getVid()));
												CommonUtils.showMsg(mContext,getString(R.string.is_newest_version));
											}
										}else {//若当前固件版本号无效，无法与下一版本号做比较，默认下一版本号比当前版本号小，提示用户已经是最新版本
											CommonUtils.showMsg(mContext,getString(R.string.is_newest_version));
										}
									}else {//未找到可用的新版本
										CommonUtils.showMsg(mContext,getString(R.string.is_newest_version));
									}
								}
							}else {
								fwInfoList.clear();
							}
						}catch (Exception e){
							fwInfoList.clear();
						}
					}else {//获取正式版本
						try {
							JSONObject ajaxResult = new JSONObject((String)msg.obj);
							LogUtils.i("my_tag","feInfoResult = " + ajaxResult);
							int code = ajaxResult.getInt("code");
							if (code == 1000) {
								// "data" is read as text and parsed again, so it may come either
								// as a nested object or as a string holding JSON.
								JSONObject data = new JSONObject(ajaxResult.getString("data"));
								FWInfo fwInfo = new FWInfo(data);
								if (fwInfo != null){//代表可能有可用的新版本
									if (CommonUtils.isStringValid(curOtaDevice.getFwVerCode())) {//若当前固件版本号有效，可与下一个版本号比较
										if (curOtaDevice.getDevicePid().equalsIgnoreCase(fwInfo.getPid()) && curOtaDevice.getDeviceVid().equalsIgnoreCase(fwInfo.getVid())) {//当前固件的pid vid 与设备上报的pid vid一致时，才是合法固件
											curOtaDevice.setfWInfo(fwInfo);
											ll_new_version_info.setVisibility(View.VISIBLE);
											tv_new_version.setText(getString(R.string.new_version) + " v" + CommonUtils.changeFwCodeTo16Bit(curOtaDevice.getfWInfo().getVersionCode()));
											if (locale.contains("zh_CN") || locale.contains("zh_HK") ||  locale.contains("zh_TW")) {
												tv_new_version_info.setText(curOtaDevice.getfWInfo().getContent());
											}else {
												tv_new_version_info.setText(curOtaDevice.getfWInfo().getEnglish_content());
											}
											btn_update.setVisibility(View.VISIBLE);
										}else {//当前固件的pid vid 与设备上报的pid vid不一致时，为非法固件，提示用户已经是最新版本
											LogUtils.i("my_tag","  " + curOtaDevice.getDevicePid().equalsIgnoreCase(fwInfo.getPid()) + "  " +curOtaDevice.getDeviceVid().equalsIgnoreCase(fwInfo.getVid()));
											CommonUtils.showMsg(mContext,getString(R.string.is_newest_version));
										}
									}else {//若当前固件版本号无效，无法与下一版本号做比较，默认下一版本号比当前版本号小，提示用户已经是最新版本
										CommonUtils.showMsg(mContext,getString(R.string.is_newest_version));
									}
								}else {//提示用户已经是最新版本
									CommonUtils.showMsg(mContext,getString(R.string.is_newest_version));
								}
							}else {//提示用户已经是最新版本
								CommonUtils.showMsg(mContext,getString(R.string.is_newest_version));
								LogUtils.i("my_tag","-----feInfoResult----" + code);
							}
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.showMsg(mContext,getString(R.string.is_newest_version));
						}
					}
					break;
				case MSG_ON_REQUEST_FIRMWARE_FAIL://获取版本信息失败的处理
					LogUtils.i("my_tag","-----MSG_ON_REQUEST_FIRMWARE_FAIL----");
					CommonUtils.showMsg(mContext,getString(R.string.is_newest_version));
					break;
				case DOWN_LOAD_FILES_SUCCESS://文件下载成功后走这里
					// Step 2 of 3 of the popup; step 1 is set in downLoadFile.
					mProgressViewPopupWindow.setMessage(getString(R.string.check) + "2/3");
					// Rewrites the downloaded temp file into updateFilePath using the device MAC
					// and the idCheck of the chosen firmware; a device gone during the download
					// fails here. The temp file is deleted on both branches. On failure ota.dat is
					// also removed, so no half-prepared file is left to flash.
					if (curOtaDevice != null && UpgradeFileUtils.changeOtaFileMacAddress(downLoadFilePath, updateFilePath, curOtaDevice.getMacAddress(), curOtaDevice.getfWInfo().getIdCheck(), curOtaDevice)){
						UpgradeFileUtils.delUpdateFile(downLoadFilePath);
						mProgressViewPopupWindow.setMessage(getString(R.string.check) + "3/3");
						// Progress, success and errors from startOta arrive through
						// mBleOtaToolListener, not as return values.
						mBleOtaTool.initDataLog(isDevelopMode, dataLogDir);
						mBleOtaTool.setUpdateChoice(isUpdateOta, isUpdateNormal);
						mBleOtaTool.startOta(updateFilePath, curOtaDevice.getCurrDevice());
					}else {
						UpgradeFileUtils.delUpdateFile(downLoadFilePath);
						UpgradeFileUtils.delUpdateFile(updateFilePath);
						Message msg1 = new Message();
						msg1.what = MSG_ON_UPDATE_FINISHED;
						// The number appended to the failure text names the stage that failed:
						// 1001 for the download, 1002 for preparing the file, 1003 for the OTA
						// scan timeout. For example, a bad MAC rewrite shows upgrade_fail followed
						// by 1002.
						msg1.obj = getResources().getString(R.string.upgrade_fail) + "1002";
						// arg1 carries the progress, but the MSG_ON_UPDATE_FINISHED case never
						// reads it.
						msg1.arg1 = updateProgress;
						mHandler.sendMessage(msg1);
					}
					break;
				case DOWN_LOAD_FILES_FAIL://下载升级文件失败后走这里
					// The failure is routed through MSG_ON_UPDATE_FINISHED so that every outcome
					// shares one cleanup and dialog path.
					Message msg1 = new Message();
					msg1.what = MSG_ON_UPDATE_FINISHED;
					msg1.obj = getResources().getString(R.string.upgrade_fail)  + "1001";
					msg1.arg1 = updateProgress;
					mHandler.sendMessage(msg1);
					break;
				case MSG_ON_UPDATE_FINISHED:
					// curOtaDevice is cleared after any outcome, and the offer with it, so a new
					// update needs a fresh scan or MSG_ON_REQUEST_FIRMWARE.
					curOtaDevice = null;
					ll_new_version_info.setVisibility(View.GONE);
					btn_update.setVisibility(View.GONE);
					if (mProgressViewPopupWindow != null && mProgressViewPopupWindow.isShowing()) mProgressViewPopupWindow.dismiss();
					// The dialog is created once and reused; both buttons only dismiss it, and its
					// message text is msg.obj.
					if (mCustomDialog == null) mCustomDialog = new CustomDialog(mContext);
					if (mCustomDialog.isShowing()) mCustomDialog.dismiss();
					mCustomDialog.setClicklistener(new CustomDialog.ClickListenerInterface() {
						@Override
						public void doConfirm() {
							mCustomDialog.dismiss();
						}

						@Override
						public void doCancel() {
							mCustomDialog.dismiss();
						}
					});
					mCustomDialog.show();
					mCustomDialog.initUI(mContext.getResources().getDrawable(R.mipmap.ic_launcher), "", msg.obj.toString(), getString(R.string.cancel), getString(R.string.sure), true);
					break;
			}
		}
	};

	/**
	 * 请求固件信息
	 */
	private void requestFirmware(){
		// Requires a non-null curOtaDevice. The reply comes back to mHandler as
		// MSG_ON_REQUEST_FIRMWARE_SUCCESS with the response string in obj, or as
		// MSG_ON_REQUEST_FIRMWARE_FAIL. An earlier device's offer is hidden until the reply.
		ll_new_version_info.setVisibility(View.GONE);
		btn_update.setVisibility(View.GONE);
		// For a device found by scanning, the version line shows "v" followed by the literal text
		// "null" placed in OtaDevice.
		tv_connect_status.setText(curOtaDevice.getBluetoothName() + " " + getString(R.string.connected));
		tv_device_info.setText(curOtaDevice.getMacAddress() + "-" + curOtaDevice.getDeviceParam() + "-" + curOtaDevice.getDevicePid() + "-" + curOtaDevice.getDeviceVid());
		tv_firmware_code.setText(getString(R.string.firmware_code) + ": v" + curOtaDevice.getFwVerCode());
		// The server choice comes from the index stored in MMKV, and the test flag is passed
		// through unchanged.
		OkHttpUtil.requestFirmware(mHandler,MSG_ON_REQUEST_FIRMWARE_SUCCESS,MSG_ON_REQUEST_FIRMWARE_FAIL, MMKVUtils.INSTAN.loadIpIndex(), isRequestTestFirmware,curOtaDevice);
	}

	/**
	 * 下载文件
	 */
	private void downLoadFile() {
		// The popup is reused between updates; it is dismissed first so that showAtLocation always
		// starts from a hidden window, with progress reset to 0.
		if (mProgressViewPopupWindow == null) mProgressViewPopupWindow = new ProgressViewPopupWindow(mContext);
		if (mProgressViewPopupWindow.isShowing()) mProgressViewPopupWindow.dismiss();
		mProgressViewPopupWindow.setProgress(0);
		mProgressViewPopupWindow.setMessage(getString(R.string.check) + "1/3");
		mProgressViewPopupWindow.showAtLocation(ll_main, Gravity.CENTER, 0, 0);
		// Needs curOtaDevice with fWInfo set; a disconnect or a finished update clears
		// curOtaDevice and also hides the button that leads here.
		downLoadUpdateFileUrl = curOtaDevice.getfWInfo().getUrl();
		updateProgress = -1;
		// Removes any ota.dat from an earlier attempt before the new download begins.
		UpgradeFileUtils.delUpdateFile(updateFilePath);
		// The result comes back as DOWN_LOAD_FILES_SUCCESS or DOWN_LOAD_FILES_FAIL on mHandler.
		OkHttpUtil.downLoadFile(mHandler,DOWN_LOAD_FILES_SUCCESS,DOWN_LOAD_FILES_FAIL, downLoadUpdateFileUrl, downLoadFilePath);
	}

	/**
	 * 验证权限和位置信息开关
	 */
	private void verifyBlePermissions() {
		// With location services off, only the banner is shown and no permission is requested. In
		// the code shown, this check runs only from onCreate.
		if (!CommonUtils.isLocServiceEnable(mContext)){
			location_disabled.setVisibility(View.VISIBLE);
		}else {
			location_disabled.setVisibility(View.GONE);
			// On Android 12 and later all four permissions must be granted before the service
			// starts; otherwise all four are requested together.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
				int checkPermission1 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT);
				int checkPermission2 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_SCAN);
				int checkPermission3 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
				int checkPermission4 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
				if (checkPermission1 == PackageManager.PERMISSION_GRANTED && checkPermission2 == PackageManager.PERMISSION_GRANTED && checkPermission3 == PackageManager.PERMISSION_GRANTED && checkPermission4 == PackageManager.PERMISSION_GRANTED){
					startBleService();
				}else {
					ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_ACTION_LOCATION);
				}
			}else {
				// Below Android 12 the service is already started in onCreate, so only the
				// location permissions are requested. Below Android 6 permissions are granted at
				// install and nothing is asked.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					int checkPermission3 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
					int checkPermission4 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
					if (checkPermission3 != PackageManager.PERMISSION_GRANTED || checkPermission4 != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_ACTION_LOCATION);
					}
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Acts only on Android 12 and later, and checks just the two Bluetooth permissions, so
		// denied location permissions alone still start the service.
		if (requestCode == REQUEST_ACTION_LOCATION) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
				int checkPermission1 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT);
				int checkPermission2 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_SCAN);
				if (checkPermission1 == PackageManager.PERMISSION_GRANTED && checkPermission2 == PackageManager.PERMISSION_GRANTED){
					startBleService();
				}else {
					showUserUnauthorizedDialog();
				}
			}
		}
	}

	private void startBleService(){
		Intent service = new Intent(MyApplication.getApplication(), MyBluetoothService.class);
		// From Android 8 on, a service started this way must call startForeground soon after it
		// starts, or the system stops it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(service);
		}else {
			startService(service);
		}
	}
	private void showUserUnauthorizedDialog() {
		// A new dialog is built on each denial, and both buttons only dismiss it; permissions are
		// not requested again.
		mUserUnauthorizedDialog = new UserUnauthorizedDialog(this.mContext, this.mContext.getResources().getString(R.string.ask_for_permission), this.mContext.getResources().getString(R.string.authorized_and_next), getResources().getDrawable(R.mipmap.ic_launcher), false);
		mUserUnauthorizedDialog.setCanceledOnTouchOutside(false);
		mUserUnauthorizedDialog.setClicklistener(new UserUnauthorizedDialog.ClickListenerInterface() {
			@Override
			public void doConfirm() {
				mUserUnauthorizedDialog.dismiss();
			}

			@Override
			public void doCancel() {
				mUserUnauthorizedDialog.dismiss();
			}
		});
		mUserUnauthorizedDialog.show();
	}

	private BleOtaToolListener mBleOtaToolListener = new BleOtaToolListener() {
		@Override
		public void foundDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
			if (device.getName() != null) {
				LogUtils.i("my_tag","foundDevice rSSI:" + rssi);
			}
		}

		@Override
		public void scanFinished() {
			LogUtils.i("my_tag","scanFinished");
		}

		@Override
		public void scanOutTime() {
			LogUtils.i("my_tag","scanOutTime");
			// An OTA scan timeout ends the update as failure 1003 with progress 0.
			Message msg = new Message();
			msg.what = MSG_ON_UPDATE_FINISHED;
			msg.obj = getResources().getString(R.string.upgrade_fail) + "1003";
			msg.arg1 = 0;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onUiStringNotify(String info, int infoLevel) {
			LogUtils.i("my_tag","onUiStringNotify info:" + info + "   infoLevel:" + infoLevel);
		}

		@Override
		public void onSuccess(String result) {
			LogUtils.i("my_tag","onSuccess:" + result);
			if (mProgressViewPopupWindow != null && mProgressViewPopupWindow.isShowing()) mProgressViewPopupWindow.dismiss();
			Message msg = new Message();
			msg.what = MSG_ON_UPDATE_FINISHED;
			msg.obj = getResources().getString(R.string.upgrade_success);
			msg.arg1 = updateProgress;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onError(String error) {
			LogUtils.i("my_tag","onError:" + error);
			if (mProgressViewPopupWindow != null && mProgressViewPopupWindow.isShowing()) mProgressViewPopupWindow.dismiss();
			// For example, an error "timeout" with updateProgress at 57 shows upgrade_fail
			// followed by "timeout", while the same error at 100 shows upgrade_success.
			Message msg = new Message();
			msg.what = MSG_ON_UPDATE_FINISHED;
			//进度已到100时视为升级成功
			msg.obj = updateProgress == 100 ? getResources().getString(R.string.upgrade_success) : getResources().getString(R.string.upgrade_fail) + error;
			msg.arg1 = updateProgress;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onProgressChange(int progress) {
			LogUtils.i("my_tag","onProgressChange:" + progress);
			// Posting keeps updateProgress and the popup in step with mHandler's other messages;
			// onError reads the latest value when it builds the final message.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					updateProgress = progress;
					mProgressViewPopupWindow.setProgress(progress);
					mProgressViewPopupWindow.setMessage(getString(R.string.upgrade));
				}
			});
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	public static void goHome(Context context){
		Intent intent = new Intent(context,MainActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity, such as
		// the application or a service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
