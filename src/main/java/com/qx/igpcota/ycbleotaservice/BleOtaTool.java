/*
 * Acts as the client end of a Messenger link to BleOtaService. The constructor binds the service,
 * and once it connects serverMessenger is set and a bluetooth init request goes out at once. Each
 * public request method passes a message code, its arguments and clientMessenger to
 * ServerClientUtil.sendToServerMsg. Report messages arrive in clientHandler, which forwards each
 * known code to the BleOtaToolListener. Binding completes asynchronously, so serverMessenger is
 * null until onServiceConnected runs.
 */
package com.qx.igpcota.ycbleotaservice;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.example.bluetoothlibrary.model.SearchDevice;
import com.qx.igpcota.ycbleotaservice.service.BleOtaService;
import com.qx.igpcota.ycbleotaservice.util.ServerClientUtil;

public class BleOtaTool {

    private static final String TAG = "BleOtaTool";
    private Context mContext;
    private BleOtaToolListener listener;

    private ServiceConnection serviceConnection;
    private Messenger clientMessenger;
    /**
     * Null before the connection callback and again after a disconnect or closeService; requests
     * pass whatever value it holds.
     */
    private Messenger serverMessenger = null;
    private boolean isServiceBounded = false;

    /* 接收server发送HeadsetBleOta的信息 */
    private Handler clientHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is built with no Looper argument, so it runs on the looper of the thread
            // that created this tool, and every listener call happens there.
            switch (msg.what) {
                case Cons.MSG_REPO_SCAN_DEVICE:
                    Log.d(TAG, "client receive from server scan device");
                    // Each case casts msg.obj to the type the service puts there; any other type
                    // throws ClassCastException.
                    SearchDevice searchDevice = (SearchDevice) msg.obj;
                    if (listener != null) {
                        listener.foundDevice(searchDevice.bluetoothDevice, searchDevice.rssi, searchDevice.scanRecord);
                    }
                    break;
                case Cons.MSG_REPO_SCAN_FINISHED:
                    Log.d(TAG, "client receive from server scan finish");
                    if (listener != null) {
                        listener.scanFinished();
                    }
                    break;
                case Cons.MSG_REPO_UI_STRING_NOTIFY:
                    String uiNotify = (String) msg.obj;
                    // The notify code travels in arg1 beside the text in obj.
                    int uiNotifyCode = msg.arg1;
                    if (listener != null) {
                        listener.onUiStringNotify(uiNotify, uiNotifyCode);
                    }
                    break;
                case Cons.MSG_REPO_SCAN_OUT_TIME:
                    Log.e(TAG, "client receive from server scan out time!");
                    if (listener != null) {
                        listener.scanOutTime();
                    }
                    break;
                case Cons.MSG_REPO_SUCCESS: {
                    String success = (String) msg.obj;
                    if (listener != null) {
                        listener.onSuccess(success);
                    }
                }
                break;
                case Cons.MSG_REPO_ERROR: {
                    String error = (String) msg.obj;
                    if (listener != null) {
                        listener.onError(error);
                    }
                }
                break;
                case Cons.MSG_REPO_PROGRESS: {
                    // Unboxes an Integer, so a null obj throws NullPointerException.
                    int percent = (int) msg.obj;
                    if (listener != null) {
                        listener.onProgressChange(percent);
                    }
                }
                break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    public BleOtaTool(Context context, BleOtaToolListener listener) {
        mContext = context;
        this.listener = listener;
        // clientMessenger wraps clientHandler and is passed along with every request.
        clientMessenger = new Messenger(clientHandler);
        // initServiceConnection must run first, because doBind hands serviceConnection to
        // bindService.
        initServiceConnection();
        doBind();
    }

    /**
     * 初始化空口升级过程中的数据log
     * @param isOpenDataLog 是否开启空口升级过程中的升级数据拉取log
     * @param filePath 文件路径
     */
    public void initDataLog(boolean isOpenDataLog, String filePath) {
        ServerClientUtil.sendToServerMsg(serverMessenger, clientMessenger, Cons.MSG_INIT_DATA_LOG_FILE, isOpenDataLog,filePath);
    }


    /**
     * 设置升级方式
     * @param isOtaUpdate 是否使用OTA升级方式对耳机进行全升级
     * @param isUseBackUp 是否使用多备份机制升级音频
     */
    public void setUpdateChoice(boolean isOtaUpdate, boolean isUseBackUp) {
        // Both flags travel as two arguments of a single MSG_INIT_UPDATE_CHOICE message.
        ServerClientUtil.sendToServerMsg(serverMessenger, clientMessenger, Cons.MSG_INIT_UPDATE_CHOICE, isOtaUpdate,isUseBackUp);
    }
    /**
     * 扫描耳机
     *
     * @param isBle 是否做ble升级，true，ble升级，false，传统蓝牙升级
     */
    public void scanDevice(boolean isBle) {
        ServerClientUtil.sendToServerMsg(serverMessenger, clientMessenger, Cons.MSG_SCAN, isBle);
    }

    /**
     * 停止扫描耳机
     */
    public void stopScanDevice() {
        ServerClientUtil.sendToServerMsg(serverMessenger, clientMessenger, Cons.MSG_STOP_SCAN);
    }

    /**
     * 开始升级
     *
     * @param filePath 文件路径
     */
    public void startOta(String filePath, BluetoothDevice bluetoothDevice) {
        // The path and device are packed into one UpgradeParam so they fit a single message.
        UpgradeParam upgradeParam = new UpgradeParam(filePath, bluetoothDevice);
        ServerClientUtil.sendToServerMsg(serverMessenger, clientMessenger, Cons.MSG_START_UPGRADE, upgradeParam);
    }

    /**
     * 强行结束升级
     */
    public void stopOta() {
        ServerClientUtil.sendToServerMsg(serverMessenger, clientMessenger, Cons.MSG_STOP_UPGRADE);
    }

    /**
     * 关闭service，解绑服务
     */
    public void closeService() {
        // doBind is called only from the constructor, so after closeService this tool cannot bind
        // again and a new BleOtaTool is needed.
        doUnbind();
        isServiceBounded = false;
        serverMessenger = null;
        serviceConnection = null;
    }

    private void doBind() {
        Log.d(TAG, "doBind():");
        final Intent intent = new Intent(mContext, BleOtaService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; the connection arrives later
        // through serviceConnection.
        mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void doUnbind() {
        Log.d(TAG, "doUnbind():");
        mContext.unbindService(serviceConnection);
    }

    private void initServiceConnection() {
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(final ComponentName name, final IBinder service) {
                Log.d(TAG, "onServiceConnected(): name.getClassName() = " + name.getClassName());
                isServiceBounded = true;
                serverMessenger = new Messenger(service);
                // Runs on every connection, so the init request is sent again whenever the system
                // reconnects.
                ServerClientUtil.sendToServerMsg(serverMessenger,clientMessenger, Cons.MSG_INIT_BLUETOOTH, true);
            }

            @Override
            public void onServiceDisconnected(final ComponentName name) {
                Log.e(TAG, "onServiceDisconnected(): name.getClassName() = " + name.getClassName());
                // Called when the service's process goes away; the binding stays, so the system
                // may call onServiceConnected again.
                isServiceBounded = false;
                serverMessenger = null;
            }
        };
    }
}
