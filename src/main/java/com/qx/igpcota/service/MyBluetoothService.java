/*
 * Runs as a foreground service that finds a device the system already has connected over the HID
 * profile, opens a BLE GATT link to it, and carries command and notification traffic. A checker
 * thread ticks every 500 ms and, on every fourth tick while nothing is connected, asks the HID
 * profile proxy for connected devices and calls bleconnect. The GATT callback then runs service
 * discovery on the main-thread handler, picks the GPP or GPP-HID mode from the service UUID, and
 * starts pollThread to read the firmware identifier and enable notifications. Outgoing ComBean
 * commands pass through SendCmdThread's locked queue to writeBle, and incoming notifications pass
 * through ReceiveDataThread, which parses product-info replies into the shared BleDevice. The
 * link, adapter and worker threads are static, so the static helpers act on whatever link the
 * current instance opened, and MainActivity's handler receives the connected, disconnected and
 * device-info messages.
 */
package com.qx.igpcota.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.qx.igpcota.R;
import com.qx.igpcota.activity.MainActivity;
import com.qx.igpcota.activity.MyApplication;
import com.qx.igpcota.entitys.BleDevice;
import com.qx.igpcota.entitys.ComBean;
import com.qx.igpcota.entitys.ReceiveData;
import com.qx.igpcota.util.BleUtils;
import com.qx.igpcota.util.CommonUtils;
import com.qx.igpcota.util.LogUtils;
import com.qx.igpcota.util.ProjectFilterConfig;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 蓝牙连接服务
 */
public class MyBluetoothService extends Service {

    private static final String TAG = "my_tag";

    // 连接状态
    private static final int CONNECTED = 1;
    private static final int DISCONNECTED = 0;
    /**
     * Values for Message.what. MAG_ON_START_CONNECT is handled only by this service's own handler,
     * while the connected, disconnected and device-info codes are sent to MainActivity's handler.
     */
    public static final int MAG_ON_START_CONNECT = 202201; // 开始连接
    public static final int MAG_ON_DEVICE_CONNECTED = 202202; // 设备已连接
    private static final int MAG_ON_DEVICE_DISCONNECTED = 202203; // 设备已断开
    private static final int MAG_ON_CONNECT_SUCCESS = 202205; // 已获取设备信息

    // 设备协议模式
    static final int GBD_GPP = 2;
    /**
     * Stored in BleDevice by onServicesDiscovered. Every later choice between the two UUID sets
     * tests only for GBD_GPP, so any other mode value selects the GPP-HID set; package access lets
     * BlueCmdManager make the same test.
     */
    static final int GBD_GPPHID = 3;

    /**
     * Standard Client Characteristic Configuration descriptor. Writing the enable value to it is
     * what makes the device send notifications, in addition to the local
     * setCharacteristicNotification call.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    //----GPP协议---
    public static final UUID CHARACTER_WRITE_UUID_GPP = UUID.fromString("94990002-1111-6666-8888-0123456789AB");
    /**
     * Each protocol has a service, a write characteristic and a read (notify) characteristic whose
     * UUIDs differ only in the first field. Whichever service the device exposes decides the mode.
     */
    public static final UUID SERVIE_READ_UUID_GPP = UUID.fromString("94990001-1111-6666-8888-0123456789AB");
    public static final UUID CHARACTER_READ_UUID_GPP = UUID.fromString("94990003-1111-6666-8888-0123456789AB");
    //----GPP-HID协议---
    public static final UUID CHARACTER_WRITE_UUID_GPP_HID = UUID.fromString("95990002-1111-6666-8888-0123456789AB");
    public static final UUID SERVIE_READ_UUID_GPP_HID = UUID.fromString("95990001-1111-6666-8888-0123456789AB");
    public static final UUID CHARACTER_READ_UUID_GPP_HID = UUID.fromString("95990003-1111-6666-8888-0123456789AB");
    //----厂家固件信息---
    public static final UUID CHARACTER_FIRMWARE_UUID = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    /**
     * Device Information service holding the characteristic that readCharacteristic reads once per
     * connection; onCharacteristicRead turns its string into the factory name and device
     * parameters.
     */
    public static final UUID SERVICE_DEVICEINFO_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");

    /**
     * Created in onCreate on the main looper. The connect callback posts to it so that service
     * discovery runs on the main thread 100 ms later.
     */
    private Handler mHandler = null;

    /**
     * Set only in getconndev and cleared only in close(). writeBle, disconnect,
     * setCharacteristicNotification and readCharacteristic return early while it is null, even if
     * a link exists.
     */
    private static BluetoothAdapter mBluetoothAdapter;
    /**
     * Devices the HID profile reported as connected at the last getconndev check.
     * onServicesDiscovered walks this list to try another device when one is rejected.
     */
    private static List<BluetoothDevice> devices;

    /**
     * The single current GATT link, static so the static write, read and notification helpers can
     * reach it. bleconnect closes any previous link before replacing it, and close() clears it.
     */
    private static BluetoothGatt mBluetoothGatt = null;

    /**
     * Holds device names, not addresses, of devices whose services matched neither protocol.
     * Entries are only ever added, so a rejected name stays skipped for the life of the process.
     */
    private static ArrayList<String> errorAddressList = new ArrayList<>();

    /**
     * Both worker threads are static and replaced by mainThreadStart. A recreated service
     * interrupts the old pair, and items still in their queues are lost with them, because each
     * thread owns its own queue.
     */
    private static SendCmdThread sendCmdThread = null; // 定义一个循环Queue队列，专门进行串口数据发送
    private static ReceiveDataThread receiveDataThread = null;
    private NotificationManager notificationManager;
    private String notificationId = "channelId";
    private String notificationName = "channelName";

    /**
     * Keeps the checker loop running. It is cleared once a matching service is found and in
     * onDestroy, and set again when close() calls checkConnectThread.
     */
    private boolean checkconnflag = false;
    private Thread checkconnt = null;

    private int checkcount = 0; // 检测蓝牙连接使用计数器，因为checkConnectThread每500ms检测一次连接，而连接时长我们设置为2s，所以计4次后才会检测

    /**
     * receiveLock guards ReceiveDataThread's queue and lock guards SendCmdThread's queue.
     * LinkedList is not thread-safe, and items are added from GATT callback and caller threads.
     */
    private Lock receiveLock = new ReentrantLock();
    private Lock lock = new ReentrantLock();

    /**
     * 自定义监听事件回调
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Only newState decides the branch; status is not checked. On connect, discovery is
        // delayed 100 ms through the main handler. On disconnect, the device record is reset, the
        // link released and checking resumed before MainActivity is told.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                LogUtils.i(TAG, "-bbb----STATE_CONNECTED---");
                Message msg = new Message();
                msg.what = MAG_ON_START_CONNECT;
                if (mHandler != null) {
                    mHandler.sendMessageDelayed(msg, 100L);
                }
                LogUtils.i(TAG, "Connected to GATT server");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                LogUtils.i(TAG, "-bbb----STATE_DISCONNECTED---");
                // Replaces every value recorded for the lost device with a new BleDevice's
                // defaults.
                MyApplication.setBleDevice(new BleDevice());
                // close() also restarts the checker thread, which is how reconnection begins after
                // a drop.
                close();
                MainActivity.getInstance().getHandler().sendEmptyMessage(MAG_ON_DEVICE_DISCONNECTED);
            }
        }

        // Compares each discovered service against the two protocol service UUIDs. The first match
        // sets the mode and ends the search, and a non-matching service leaves isCompare false.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                List<BluetoothGattService> gattService = gatt.getServices();
                boolean isCompare = false;
                for (BluetoothGattService bgs : gattService) {
                    String str = bgs.getUuid().toString();
                    if (str.equals(SERVIE_READ_UUID_GPP.toString().toLowerCase())) {
                        MyApplication.getBleDevice().setDeviceMode(GBD_GPP);
                        isCompare = true;
                        break;
                    } else if (str.equals(SERVIE_READ_UUID_GPP_HID.toString().toLowerCase())) {
                        MyApplication.getBleDevice().setDeviceMode(GBD_GPPHID);
                        isCompare = true;
                        break;
                    } else {
                        isCompare = false;
                    }
                }

                // On a match, MTU 250 is requested, the checker loop is told to stop, the device
                // is marked CONNECTED, and pollThread finishes setup off the callback thread.
                if (isCompare) {
                    MyBluetoothService.setMTU_Value(250); // 设置RequestMTU
                    checkconnflag = false;
                    MyApplication.getBleDevice().setConnectionState(CONNECTED);
                    new Thread(new pollThread()).start();

                } else {
                    // With no match, this link is closed and the device name is added to
                    // errorAddressList. The first listed device that CommonUtils.isErrorAddress
                    // does not flag then gets one connection attempt, unless the state is already
                    // CONNECTED.
                    Log.i(TAG, "----   找不到匹配设备 ");
                    gatt.close();
                    errorAddressList.add(MyApplication.getBleDevice().getBluetoothName());
                    for (BluetoothDevice device : devices) {
                        LogUtils.i(TAG, "-----mConnectionState = " + MyApplication.getBleDevice().getConnectionState() + ";   mBluetoothName = " + MyApplication.getBleDevice().getBluetoothName());
                        if (MyApplication.getBleDevice().getConnectionState() == CONNECTED || CommonUtils.isErrorAddress(errorAddressList, device.getName())) {
                            continue;
                        }
                        // The rejected connection, closed above, is dropped before bleconnect
                        // stores the new one.
                        mBluetoothGatt = null;
                        bleconnect(device);
                        break;
                    }
                }
            }
            super.onServicesDiscovered(gatt, status);
        }

        // Completes the Device Information read started by pollThread. Any other characteristic,
        // or a failed read, is ignored.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (CHARACTER_FIRMWARE_UUID.equals(characteristic.getUuid())) { //厂商固件标识
                    MyApplication.getBleDevice().setFactoryName(characteristic.getStringValue(0));
                    LogUtils.i(TAG, " factoryName = " + MyApplication.getBleDevice().getFactoryName());
                    // 根据厂商固件标识获取蓝牙配置参数
                    MyApplication.getBleDevice().setDeviceParam(ProjectFilterConfig.getDeviceParam(MyApplication.getBleDevice().getFactoryName()));
                }
            }
        }

        // Notifications from either protocol's read characteristic are queued for
        // ReceiveDataThread together with their value, so parsing stays off the callback thread.
        // Other characteristics and null values are dropped.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            if (characteristic.getUuid().equals(CHARACTER_READ_UUID_GPP) || characteristic.getUuid().equals(CHARACTER_READ_UUID_GPP_HID)) {  //可读特征值
                byte[] data = characteristic.getValue();
                if (data != null) {
                    receiveData(new ReceiveData(gatt, characteristic, data));
                }
            }
        }
    };

    /**
     * The order matters: the handler must exist before a connect callback posts to it, and
     * sendBleData and receiveData use the worker thread fields without a null check. The checker
     * starts only if the shared BleDevice is not yet CONNECTED.
     */
    @Override
    public void onCreate() {
        initHandler();
        if (MyApplication.getBleDevice().getConnectionState() != CONNECTED) {
            checkConnectThread();
        }
        mainThreadStart();
        startForegroundService();
        super.onCreate();
    }

    /**
     * Replaces both worker threads. An old thread stops at its next isInterrupted check, or after
     * writeBle's wait ends on the interrupt.
     */
    public void mainThreadStart() {
        if (receiveDataThread != null) {
            receiveDataThread.interrupt();
            receiveDataThread = null;
        }
        receiveDataThread = new ReceiveDataThread();
        receiveDataThread.start();
        if (sendCmdThread != null) {   //如果已存在一个线程，则先停止该线程
            sendCmdThread.interrupt();
            sendCmdThread = null;
        }
        sendCmdThread = new SendCmdThread();
        sendCmdThread.start();
    }

    /**
     * Starts a poll thread unless one is still alive. Setting checkconnflag first lets a running
     * loop simply continue.
     */
    private void checkConnectThread() {  //蓝牙连接检测
        checkconnflag = true;
        if (checkconnt != null && checkconnt.isAlive()) {
            return;
        } else {
            checkconnt = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (checkconnflag) {
                        SystemClock.sleep(500);
                        checkcount++;
                        // Fires only when checkcount equals 4 and the device is not CONNECTED; the
                        // reset to 0 happens only on that path.
                        if (checkcount == 4 && MyApplication.getBleDevice().getConnectionState() != CONNECTED) { //2s后仍未连接则重新获取已连接设备
                            getconndev();
                            checkcount = 0;
                        }
                    }
                }
            });
            checkconnt.start();
        }
    }

    /**
     * 获取系统已连接的设备并尝试连接
     */
    private void getconndev() {
        // The adapter is fetched lazily, including after close() cleared it. With Bluetooth off,
        // nothing is attempted until the next check.
        if (mBluetoothAdapter == null)
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())
            return;
        final BluetoothAdapter adapter = mBluetoothAdapter;
        // The proxy arrives asynchronously in onServiceConnected. The devices listed are those the
        // system already has connected over this profile.
        mBluetoothAdapter.getProfileProxy(this, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceDisconnected(int profile) {
                LogUtils.i(TAG, "-----onServiceDisconnected-----" + profile);
            }

            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (devices != null) {
                    devices.clear();
                }
                // Replaced on each check, so onServicesDiscovered falls back among the latest
                // connected devices.
                devices = proxy.getDevicesMatchingConnectionStates(new int[]{BluetoothProfile.STATE_CONNECTED});
                if (devices != null) {
                    for (BluetoothDevice device : devices) {
                        if (MyApplication.getBleDevice().getConnectionState() != CONNECTED) {
                            bleconnect(device);
                        }
                    }
                }
                // The list is a copy, so the proxy is released at once; the next check asks anew.
                adapter.closeProfileProxy(profile, proxy);
            }
        }, 4); // 4: INPUT_DEVICE (HID)
    }

    /**
     * 连接设备
     *
     * @param device 设备
     * @return 是否连接成功
     */
    public boolean bleconnect(BluetoothDevice device) {
        // A link still pending from an earlier check or device is released first.
        if (mBluetoothGatt != null) mBluetoothGatt.close();
        // From API 23, where connectGatt accepts a transport, LE is forced so the device is not
        // reached over classic Bluetooth. autoConnect is false, so this is a single direct
        // attempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBluetoothGatt = device.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE); // 使用LE传输
        } else {
            mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        }
        // The identity is recorded before the connection completes, so a rejected device's name is
        // what onServicesDiscovered later adds to errorAddressList.
        MyApplication.getBleDevice().setBluetoothName(device.getName());
        MyApplication.getBleDevice().setMacAddress(device.getAddress().toUpperCase());
        MyApplication.getBleDevice().setCurrDevice(device);
        LogUtils.i(TAG, "----mBluetoothName = " + MyApplication.getBleDevice().getBluetoothName() + ";   mBluetoothGatt = " + device.getAddress());
        // True only means the attempt started; the outcome arrives in onConnectionStateChange.
        return mBluetoothGatt != null;
    }

    /**
     * Both static entry points hand work to the threads started in mainThreadStart, so they need
     * the service's onCreate to have run first.
     */
    public static void receiveData(ReceiveData data) {
        receiveDataThread.AddQueue(data);
    }

    public static void sendBleData(ComBean comBean) {
        sendCmdThread.AddQueue(comBean);
    }

    /**
     * 发送数据给对应uuid的服务和characteristic
     *
     * @param command 数据
     * @return 是否发送成功
     */
    public static synchronized boolean writeBle(UUID serviceUUID, UUID characterUUID, byte[] command) {
        // Static and synchronized, so only one write runs at a time across all callers. Returns
        // false until getconndev has set the adapter, after close() clears it, and when the
        // service or characteristic is absent.
        // A local reference, as close() may clear mBluetoothGatt while this waits.
        BluetoothGatt gatt = mBluetoothGatt;
        if (mBluetoothAdapter == null || gatt == null) {
            return false;
        }
        boolean status = false;
        long startTime = System.currentTimeMillis();
        // Waits at most 2000 ms, in 100 ms steps, while the stack reports busy, then writes
        // anyway; an interrupt ends the wait.
        while (System.currentTimeMillis() - startTime < 2000 && BleUtils.isDeviceBusy(gatt)) {
            try {
                Thread.sleep(100); // 避免蓝牙堵塞，当发送写数据时，如果不忙就不阻塞循环，否则阻塞线程
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Kept for the send thread, which ends on it.
                Thread.currentThread().interrupt();
                break;
            }
        }

        BluetoothGattService mgattservice = gatt.getService(serviceUUID);
        if (mgattservice == null) {
            return status;
        }
        BluetoothGattCharacteristic mcharacteristic = mgattservice.getCharacteristic(characterUUID);
        if (mcharacteristic == null) {
            return status;
        }
        mcharacteristic.setValue(command);
        // Writes without response, so true only means the stack accepted the write. On false, it
        // waits 20 ms and retries once with the value set again.
        mcharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        status = gatt.writeCharacteristic(mcharacteristic);
        if (!status) {
            LogUtils.i(TAG, "------writeBle status = " + status + ":" + CommonUtils.byteToString(command));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
            mcharacteristic.setValue(command);
            mcharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            status = gatt.writeCharacteristic(mcharacteristic);
        }
        return status;
    }

    /**
     * 设置mtu值
     *
     * @param MTU_Value 值
     * @return 是否设置成功
     */
    public static boolean setMTU_Value(int MTU_Value) {//设置MTU值
        LogUtils.i(TAG, "setMTU_Value = " + MTU_Value);

        // requestMtu exists from API 21. True only means the request was sent, and the granted MTU
        // is not read here because onMtuChanged is not overridden.
        if (mBluetoothGatt == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        return mBluetoothGatt.requestMtu(MTU_Value);
    }

    /**
     * 断开连接, 释放资源
     */
    public void close() {
        // disconnect must run while mBluetoothGatt is still set; then the link is closed and both
        // static references are cleared. Without a link, close() returns early and the checker is
        // not restarted.
        if (mBluetoothGatt == null) {
            return;
        }
        disconnect();
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        mBluetoothAdapter = null;
        checkConnectThread();
    }

    /**
     * 断开连接
     */
    public static void disconnect() {
        // Only asks the link to disconnect; the GATT object stays open until close(). It does
        // nothing once the adapter is cleared.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.disconnect();
    }

    /**
     * 开启某个服务的中的某个Characteristic 可读通知
     *
     * @param SERVICES_UUID        服务UUID
     * @param CHARACTERISTIC_UUID  CharacteristicUUID
     * @param ENABLE_NOTIFICATION_GATT 是否开启Notification通知
     * 鉴别逻辑：某个Characteristic可读通知 配置需要有UUID 2902值
     */

    public static boolean setCharacteristicNotification(UUID SERVICES_UUID, UUID CHARACTERISTIC_UUID, boolean ENABLE_NOTIFICATION_GATT) {
        // Enables notifications locally, then on the device by writing to the 0x2902 descriptor.
        // Returns false if the adapter, link, service, characteristic or descriptor is missing, or
        // if the descriptor value or write fails; the local call's result is not checked.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            LogUtils.i(TAG, "------mBluetoothAdapter = " + mBluetoothAdapter + "   mBluetoothGatt = " + mBluetoothGatt);
            return false;
        }
        boolean res = false;
        BluetoothGattService mgattservice = mBluetoothGatt.getService(SERVICES_UUID);
        if (mgattservice == null) {
            LogUtils.i(TAG, "------mgattservice = " + mgattservice);
            return false;
        }

        BluetoothGattCharacteristic mcharacteristic = mgattservice.getCharacteristic(CHARACTERISTIC_UUID);

        if (mcharacteristic == null) {
            LogUtils.i(TAG, "------mcharacteristic = " + mcharacteristic);
            return false;
        }
        mBluetoothGatt.setCharacteristicNotification(mcharacteristic, ENABLE_NOTIFICATION_GATT);

        BluetoothGattDescriptor descriptor = mcharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_UUID);
        //UUID固定为2902

        if (descriptor != null) {
            res = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

            LogUtils.i(TAG, "------descriptor.setValue res = " + res);
            if (!res) {
                return res;
            }
            res = mBluetoothGatt.writeDescriptor(descriptor);
            LogUtils.i(TAG, "------mBluetoothGatt.writeDescriptor res = " + res);
        } else {
            LogUtils.i(TAG, "------mcharacteristic = " + mcharacteristic);
        }

        return res;

    }

    /**
     * Starts an asynchronous read whose value arrives in onCharacteristicRead. True only means the
     * request was issued.
     */
    public static boolean readCharacteristic() {
        //读取某个服务中的Characteristic通道的值
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return false;
        }
        BluetoothGattService mgattservice = mBluetoothGatt.getService(SERVICE_DEVICEINFO_UUID);
        if (mgattservice == null) {
            return false;
        }
        BluetoothGattCharacteristic mcharacteristic = mgattservice.getCharacteristic(CHARACTER_FIRMWARE_UUID);
        if (mcharacteristic == null) {
            return false;
        }
        return mBluetoothGatt.readCharacteristic(mcharacteristic);
    }

    /**
     * Makes the service a foreground service with a persistent notification. From API 26 that
     * notification needs a channel, which is created here at minimum importance.
     */
    private void startForegroundService() {

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(notificationId, notificationName, NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(channel);
        }
        startForeground(1, getNotification());
    }

    private Notification getNotification() {
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(notificationId);
        }
        return builder.build();
    }

    /**
     * Created once per instance. Discovery is skipped if close() cleared the link during the 100
     * ms delay.
     */
    private void initHandler() {
        if (mHandler == null) {
            mHandler = new Handler(getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MAG_ON_START_CONNECT:
                            if (mBluetoothGatt != null) {
                                mBluetoothGatt.discoverServices();
                            }
                            break;
                    }
                }
            };
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // The link is released and the checker and worker threads end with the service; onCreate
        // starts them again.
        close();
        checkconnflag = false;
        sendCmdThread.interrupt();
        receiveDataThread.interrupt();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Runs once per matched connection. The 100 ms pauses space the GATT requests, since the
     * Android GATT client handles one outstanding request at a time. MainActivity is told the
     * device is connected whether or not notification setup succeeded.
     */
    public class pollThread implements Runnable {
        @Override
        public void run() {
            SystemClock.sleep(100);
            //读取DeviceInfo，获取固件标识
            MyBluetoothService.readCharacteristic();
            SystemClock.sleep(100);
            //设置蓝牙连接后的通知监听
            boolean isNotificationOk = MyBluetoothService.setCharacteristicNotification(MyApplication.getBleDevice().getDeviceMode() == GBD_GPP ? SERVIE_READ_UUID_GPP : SERVIE_READ_UUID_GPP_HID,
                    MyApplication.getBleDevice().getDeviceMode() == GBD_GPP ? CHARACTER_READ_UUID_GPP : CHARACTER_READ_UUID_GPP_HID, true);

            LogUtils.i(TAG,"------isNotificationOk = " + isNotificationOk);
            MainActivity.getInstance().getHandler().sendEmptyMessageDelayed(MAG_ON_DEVICE_CONNECTED, 100);
        }
    }

    /**
     * Sends queued commands in arrival order, one writeBle at a time. It takes each item under
     * lock and releases the lock before writing, so callers can enqueue during a slow write;
     * writeBle's result is dropped.
     */
    private class SendCmdThread extends Thread {
        private Queue<ComBean> QueueList = new LinkedList<>(); // 定义一个存储串口发送数据的队列

        @Override
        public void run() {
            super.run();
            while (!this.isInterrupted()) {
                lock.lock();
                ComBean mcmd = QueueList.poll(); //从队头取走数据(如果为空返回null)
                lock.unlock();
                if(null != mcmd) {
                    writeBle(mcmd.getServiceUuid(), mcmd.getCharacterUuid(), mcmd.getBleCmd());
                }
            }
        }
        public void AddQueue(ComBean comBean) {
            lock.lock();
            QueueList.add(comBean);         //自动在队尾插入一条数据
            lock.unlock();
        }
    }
    /**
     * 数据响应线程监听
     */
    private class ReceiveDataThread extends Thread {
        private Queue<ReceiveData> QueueList = new LinkedList<>();
        @Override
        public void run() {
            super.run();
            while (!this.isInterrupted()) {
                receiveLock.lock();
                ReceiveData mReceiveData =  QueueList.poll();//在队头拿数据 (队头数据被拿走)
                receiveLock.unlock();
                if(null!=mReceiveData){ //如果有队头有数据,就进行处理
                    // Accepts only frames longer than 6 bytes with 0x10 first and 0x03 at index 2;
                    // the length check keeps indices 3 to 6 in range. Every other frame is
                    // discarded.
                    if ((mReceiveData.getReceiveData().length > 6) && (mReceiveData.getReceiveData()[0] == 0x10) && ((mReceiveData.getReceiveData()[2] & 0xff) == 0x03)) {
                        // VID and PID are little-endian 16-bit values: bytes 3 and 4 of 0x34, 0x12
                        // give 0x1234, stored as "4660".
                        MyApplication.getBleDevice().setDeviceVid(String.valueOf((mReceiveData.getReceiveData()[3] & 0xff) | ((mReceiveData.getReceiveData()[4] & 0xff) << 8)));
                        MyApplication.getBleDevice().setDevicePid(String.valueOf((mReceiveData.getReceiveData()[5] & 0xff) | ((mReceiveData.getReceiveData()[6] & 0xff) << 8)));
                        MyApplication.getBleDevice().setFwVerCode(CommonUtils.getFWCode(mReceiveData.getReceiveData()));
                        MyApplication.getBleDevice().setProjectName(CommonUtils.getName(mReceiveData.getReceiveData()));
                        // Sent for every matching frame, after all four values are stored.
                        MainActivity.getInstance().getHandler().sendEmptyMessage(MAG_ON_CONNECT_SUCCESS);

                    }

                }
            }
        }

        public void AddQueue(ReceiveData mReceiveData) {
            receiveLock.lock();
            QueueList.add(mReceiveData);          //自动在队尾插入一条数据
            receiveLock.unlock();
        }
    }

}
