/*
 * Runs device scans and the firmware upgrade inside a bound service, driven by Messenger requests
 * that the main-looper handler dispatches. A scan request starts an LE scan or classic discovery
 * and reports each device until a timeout or a stop. An upgrade request reads the hex-text image,
 * searches for the chosen address, connects, raises the MTU, finds a known chip type's OTA
 * service, enables notifications, then steps through each chosen mode. A single timeout slot
 * serves every phase, and any failure goes through fail, which tears down scan and connection
 * once.
 */
package com.qx.igpcota.ycbleotaservice.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.example.bluetoothlibrary.model.SearchDevice;
import com.qx.igpcota.util.CommonUtils;
import com.qx.igpcota.ycbleotaservice.Cons;
import com.qx.igpcota.ycbleotaservice.UpgradeParam;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * 空口升级服务: BleOtaTool 绑定后通过 Messenger 发送请求 (Cons.MSG_*), 回复发往每个请求的 replyTo.
 * Everything runs on the main looper; Bluetooth callbacks are posted there.
 * <p>
 * Upgrade protocol, for each target mode: OTA_START + mode, the image in chunks of (MTU - 3) bytes,
 * each written after the previous write's callback, then OTA_END + mode. The device answers the end
 * request on the notify characteristic with the 16-bit sum (low byte first) of the image bytes it
 * received for that mode. MSG_REPO_PROGRESS follows the share of all image bytes written, and
 * reaches 100 only once the device has confirmed the last mode's sum.
 */
public class BleOtaService extends Service {

    private static final String TAG = "BleOtaService";
    /**
     * Request heads; request() appends the current mode byte after them.
     */
    private static final byte[] OTA_START = {(byte) 0xA5, 0x01};
    private static final byte[] OTA_END = {(byte) 0xA5, 0x02};
    /**
     * Asked for after connecting; each chunk then carries MTU - 3 bytes, the rest of an ATT write
     * being its opcode and handle.
     */
    private static final int REQUEST_MTU = 247;
    /**
     * Standard Client Characteristic Configuration descriptor; writing it enables notifications on
     * the device side.
     */
    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Levels sent as arg1 of MSG_REPO_UI_STRING_NOTIFY.
     */
    private static final int LEVEL_INFO = 0;
    private static final int LEVEL_ERROR = 1;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each request with a replyTo makes that Messenger the receiver of all later replies,
            // including those for earlier requests.
            if (msg.replyTo != null) {
                client = msg.replyTo;
            }
            switch (msg.what) {
                case Cons.MSG_INIT_BLUETOOTH:
                    initBluetooth();
                    break;
                case Cons.MSG_INIT_DATA_LOG_FILE: {
                    // Arrives as an Object[] of {log on, folder}.
                    Object[] args = (Object[]) msg.obj;
                    initDataLog((Boolean) args[0], (String) args[1]);
                }
                break;
                case Cons.MSG_INIT_UPDATE_CHOICE: {
                    Object[] args = (Object[]) msg.obj;
                    // Modes are upgraded in list order, the OTA-checksum mode first when both are
                    // chosen; choosing neither empties the list and a later upgrade is refused.
                    targets.clear();
                    if ((Boolean) args[0]) targets.add(Cons.FLASH_CHECKSUM_OTA);
                    if ((Boolean) args[1]) targets.add(Cons.FLASH_CHECKSUM_NORMAL);
                }
                break;
                case Cons.MSG_SCAN:
                    startScan((Boolean) msg.obj);
                    break;
                case Cons.MSG_STOP_SCAN:
                    // An upgrade's own search and timeouts go on until the upgrade ends.
                    if (!upgrading) finishScan();
                    break;
                case Cons.MSG_START_UPGRADE:
                    startUpgrade((UpgradeParam) msg.obj);
                    break;
                case Cons.MSG_STOP_UPGRADE:
                    // fail returns at once when no upgrade runs, so a stop with nothing to stop
                    // sends no error.
                    fail("upgrade stopped");
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
    private final Messenger messenger = new Messenger(handler);
    private Messenger client;
    private BluetoothAdapter adapter;
    private File dataLogFile;
    /**
     * Mode values sent in the request bytes; the normal mode alone until the client chooses.
     */
    private final List<Integer> targets = new ArrayList<>(Arrays.asList(Cons.FLASH_CHECKSUM_NORMAL));

    private ScanCallback scanCallback;
    private BroadcastReceiver discoveryReceiver;
    /**
     * The one pending deadline; setTimeout removes the old one first, so scan, connect and write
     * deadlines never overlap.
     */
    private Runnable timeout;

    /**
     * True from the start of the device search until success or fail; fail and MSG_STOP_SCAN both
     * check it.
     */
    private boolean upgrading = false;
    private byte[] image;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Negotiated MTU, 23 until the device agrees to more.
     */
    private int mtu;
    private int targetIndex;
    /**
     * Image bytes of the current mode acknowledged so far.
     */
    private int offset;
    /**
     * Bytes of the pending write that count toward offset: a chunk's length, or 0 for a start or
     * end request.
     */
    private int inFlight;
    /**
     * Image bytes acknowledged over all modes, the basis of progress.
     */
    private long written;
    /**
     * Starts at -1 so the first 0 percent is still reported.
     */
    private int lastPercent;
    /**
     * True between a write and its callback; callbacks arriving while false are ignored.
     */
    private boolean writing;
    /**
     * Set once the current mode's end request is sent; only then is a notification taken as the
     * checksum answer.
     */
    private boolean endSent;
    /**
     * The checksum notification, held until the end request's write callback has also arrived.
     */
    private byte[] answer;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // GATT callbacks come on a Binder thread; posting them keeps every state change on the
            // main looper alongside the request handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onLinkChange(g, newState);
                }
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Callbacks from a connection already closed or replaced are ignored.
                    if (g != gatt) return;
                    // A failed MTU exchange keeps the default 23, giving 20-byte chunks.
                    mtu = status == BluetoothGatt.GATT_SUCCESS ? newMtu : 23;
                    notifyUi("MTU " + mtu, LEVEL_INFO);
                    g.discoverServices();
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onServices(g);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) return;
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        fail("cannot enable notifications");
                    } else {
                        startTarget();
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onWritten(g, status);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Copied now, since the characteristic object can be overwritten by the next
            // notification before the posted task runs.
            final byte[] value = characteristic.getValue() == null ? new byte[0] : characteristic.getValue().clone();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onAnswer(g, value);
                }
            });
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        // Cancels any scan and connection so neither outlives the service.
        stopScanning();
        closeGatt();
        super.onDestroy();
    }

    private void reply(int what, Object obj, int arg1) {
        if (client == null) return;
        try {
            // arg1 carries the level for UI notices and is 0 otherwise; with no client yet the
            // reply is dropped.
            client.send(Message.obtain(null, what, arg1, 0, obj));
        } catch (RemoteException e) {
            Log.e(TAG, "reply " + what + " failed", e);
        }
    }

    private void notifyUi(String text, int level) {
        reply(Cons.MSG_REPO_UI_STRING_NOTIFY, text, level);
    }

    private void initBluetooth() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) {
            notifyUi("this phone has no Bluetooth", LEVEL_ERROR);
        } else if (!adapter.isEnabled()) {
            notifyUi("Bluetooth is off", LEVEL_ERROR);
        } else {
            notifyUi("Bluetooth ready", LEVEL_INFO);
        }
    }

    private boolean bluetoothReady() {
        if (adapter != null && adapter.isEnabled()) return true;
        reply(Cons.MSG_REPO_ERROR, "Bluetooth is unavailable", 0);
        return false;
    }

    private void initDataLog(boolean on, String folder) {
        // Cleared first, so logging turned off or a folder that cannot be made leaves write()
        // logging nothing.
        dataLogFile = null;
        if (!on) return;
        File dir = new File(folder);
        if (!dir.exists() && !dir.mkdirs()) {
            notifyUi("cannot make " + folder, LEVEL_ERROR);
            return;
        }
        // A new file for each initialisation; write() appends one line per packet to it.
        dataLogFile = new File(dir, "ota_data_" + CommonUtils.getTime() + ".log");
    }

    private void setTimeout(long delay, Runnable onTimeout) {
        clearTimeout();
        timeout = onTimeout;
        handler.postDelayed(onTimeout, delay);
    }

    private void clearTimeout() {
        if (timeout != null) handler.removeCallbacks(timeout);
        timeout = null;
    }

    // ---------------------------------------------------------------- scan (MSG_SCAN)

    private void startScan(boolean isBle) {
        if (!bluetoothReady()) return;
        // Stopping first keeps a single scan running and replaces any old deadline with this
        // scan's own.
        stopScanning();
        notifyUi("scanning", LEVEL_INFO);
        setTimeout(Cons.SCAN_OUT_TIME, new Runnable() {
            @Override
            public void run() {
                finishScan();
            }
        });
        if (isBle) {
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    reply(Cons.MSG_REPO_SCAN_DEVICE, new SearchDevice(result.getDevice(), result.getRssi(),
                            result.getScanRecord() == null ? null : result.getScanRecord().getBytes()), 0);
                }
            };
            adapter.getBluetoothLeScanner().startScan(scanCallback);
        } else {
            discoveryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    reply(Cons.MSG_REPO_SCAN_DEVICE, new SearchDevice(device,
                            intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE), null), 0);
                }
            };
            registerReceiver(discoveryReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            adapter.startDiscovery();
        }
    }

    /** Stops a running scan; false when none was running. */
    private boolean stopScanning() {
        // Read before clearing, so finishScan can tell whether a scan really ended.
        boolean running = scanCallback != null || discoveryReceiver != null;
        // Clears whatever deadline is pending, so callers that need one set it afterwards, as
        // startUpgrade and connect do.
        clearTimeout();
        if (scanCallback != null && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
        scanCallback = null;
        if (discoveryReceiver != null) {
            adapter.cancelDiscovery();
            unregisterReceiver(discoveryReceiver);
            discoveryReceiver = null;
        }
        return running;
    }

    private void finishScan() {
        // Reports only when a scan was running, so a repeated stop sends no second finish.
        if (stopScanning()) {
            notifyUi("scan finished", LEVEL_INFO);
            reply(Cons.MSG_REPO_SCAN_FINISHED, null, 0);
        }
    }

    // ---------------------------------------------------------------- upgrade (MSG_START_UPGRADE)

    private void startUpgrade(UpgradeParam param) {
        if (!bluetoothReady()) return;
        try {
            // A missing file throws IOException and a line that is not hex throws
            // NumberFormatException; both are answered with MSG_REPO_ERROR.
            image = readImage(param.filePath);
        } catch (IOException | RuntimeException e) {
            reply(Cons.MSG_REPO_ERROR, "cannot read " + param.filePath, 0);
            return;
        }
        if (image.length == 0 || targets.isEmpty()) {
            reply(Cons.MSG_REPO_ERROR, image.length == 0 ? "the image is empty" : "no mode chosen", 0);
            return;
        }
        // A running user scan ends here without a scan-finished reply; from now on MSG_STOP_SCAN
        // is ignored.
        stopScanning();
        upgrading = true;
        final String address = param.bluetoothDevice.getAddress();
        notifyUi("looking for " + address, LEVEL_INFO);
        // Bypasses fail, so a device not seen in time ends the upgrade with MSG_REPO_SCAN_OUT_TIME
        // rather than MSG_REPO_ERROR.
        setTimeout(Cons.SCAN_OUT_TIME, new Runnable() {
            @Override
            public void run() {
                stopScanning();
                upgrading = false;
                reply(Cons.MSG_REPO_SCAN_OUT_TIME, null, 0);
            }
        });
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // The identity check drops results still delivered to a callback already stopped
                // or replaced; addresses compare case-insensitively.
                if (scanCallback == this && result.getDevice().getAddress().equalsIgnoreCase(address)) {
                    stopScanning();
                    connect(result.getDevice());
                }
            }
        };
        adapter.getBluetoothLeScanner().startScan(scanCallback);
    }

    /** UpgradeFileUtils' text form: one hex byte a line. */
    private static byte[] readImage(String path) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) lines.add(line.trim());
            }
        }
        byte[] bytes = new byte[lines.size()];
        for (int i = 0; i < bytes.length; i++) {
            // Parsed as hex and cast, keeping the low 8 bits: "ff" becomes the byte -1 and "1a3"
            // becomes 0xA3.
            bytes[i] = (byte) Integer.parseInt(lines.get(i), 16);
        }
        return bytes;
    }

    private void connect(BluetoothDevice device) {
        notifyUi("connecting", LEVEL_INFO);
        // Covers the whole wait for STATE_CONNECTED; onLinkChange clears it.
        setTimeout(Cons.CONNECT_OUT_TIME, new Runnable() {
            @Override
            public void run() {
                fail("connection timed out");
            }
        });
        // autoConnect false asks for a direct connection now rather than waiting in the
        // background; TRANSPORT_LE forces LE on dual-mode devices.
        gatt = device.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    private void onLinkChange(BluetoothGatt g, int newState) {
        if (g != gatt) return;
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            clearTimeout();
            notifyUi("connected", LEVEL_INFO);
            // 23 is the default ATT MTU before any exchange.
            mtu = 23;
            // If the MTU request cannot be queued, discovery starts at once with the default;
            // otherwise onMtuChanged starts it.
            if (!g.requestMtu(REQUEST_MTU)) g.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // After success closeGatt has already dropped gatt, so that disconnect is filtered out
            // above; fail also ignores it when no upgrade runs.
            fail("the link to the device was lost");
        }
    }

    private void onServices(BluetoothGatt g) {
        if (g != gatt) return;
        // Each chip type gives service, write and notify UUIDs at indexes 0, 1 and 2; the first
        // type whose service exists is used.
        for (int chip = Cons.CHIP_TYPE_1121E; chip <= Cons.CHIP_TYPE_1121F; chip++) {
            String[] uuids = Cons.getUUIDArray(chip);
            BluetoothGattService service = g.getService(UUID.fromString(uuids[0]));
            if (service == null) continue;
            writeCharacteristic = service.getCharacteristic(UUID.fromString(uuids[1]));
            BluetoothGattCharacteristic notify = service.getCharacteristic(UUID.fromString(uuids[2]));
            BluetoothGattDescriptor descriptor = notify == null ? null : notify.getDescriptor(CCCD_UUID);
            // A matching service without its write characteristic or notify descriptor ends the
            // search instead of trying the next chip type.
            if (writeCharacteristic == null || descriptor == null) break;
            notifyUi("chip type " + chip, LEVEL_INFO);
            // Counters for the whole upgrade are reset once per connection; per-mode state is
            // reset in startTarget.
            targetIndex = 0;
            written = 0;
            lastPercent = -1;
            g.setCharacteristicNotification(notify, true);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // startTarget follows only when onDescriptorWrite reports success.
            if (!g.writeDescriptor(descriptor)) fail("cannot enable notifications");
            return;
        }
        fail("the device offers no OTA service");
    }

    private byte[] request(byte[] head) {
        byte[] request = Arrays.copyOf(head, head.length + 1);
        // For example, OTA_START for mode m becomes {0xA5, 0x01, m}.
        request[head.length] = (byte) (int) targets.get(targetIndex);
        return request;
    }

    private void startTarget() {
        // All modes confirmed: the only place progress reaches 100.
        if (targetIndex == targets.size()) {
            reportProgress(100);
            clearTimeout();
            upgrading = false;
            closeGatt();
            reply(Cons.MSG_REPO_SUCCESS, "upgrade finished", 0);
            return;
        }
        notifyUi("upgrading mode " + targets.get(targetIndex), LEVEL_INFO);
        offset = 0;
        // With inFlight 0, the start request's write callback advances nothing before sending the
        // first chunk.
        inFlight = 0;
        endSent = false;
        answer = null;
        write(request(OTA_START));
    }

    private void write(byte[] packet) {
        if (dataLogFile != null) {
            try (FileWriter log = new FileWriter(dataLogFile, true)) {
                log.write(CommonUtils.byteToString(packet).trim() + "\n");
            } catch (IOException e) {
                Log.e(TAG, "data log", e);
            }
        }
        writing = true;
        // Each write gets a fresh deadline; after the end request it also bounds the wait for the
        // checksum answer.
        setTimeout(Cons.REPO_OUT_TIME, new Runnable() {
            @Override
            public void run() {
                fail("the device did not answer");
            }
        });
        writeCharacteristic.setValue(packet);
        // Write with response, so onCharacteristicWrite arrives for each packet and paces the next
        // one.
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (!gatt.writeCharacteristic(writeCharacteristic)) fail("write failed");
    }

    private void onWritten(BluetoothGatt g, int status) {
        if (g != gatt || !writing) return;
        writing = false;
        if (status != BluetoothGatt.GATT_SUCCESS) {
            fail("write failed (" + status + ")");
            return;
        }
        if (endSent) {
            // The checksum runs once both the end request's callback and the answer are in,
            // whichever arrives first.
            if (answer != null) checkSum();
            return;
        }
        offset += inFlight;
        written += inFlight;
        // The 99 keeps the written share below 100; e.g. a 1000-byte image with two modes gives
        // 1000 * 99 / 2000 = 49 after the first mode. The long product keeps large images from
        // overflowing.
        reportProgress((int) (written * 99 / ((long) image.length * targets.size())));
        if (offset < image.length) {
            // With MTU 247 a 1000-byte image goes out as 244, 244, 244, 244 and 24 bytes.
            inFlight = Math.min(mtu - 3, image.length - offset);
            write(Arrays.copyOfRange(image, offset, offset + inFlight));
        } else {
            inFlight = 0;
            endSent = true;
            write(request(OTA_END));
        }
    }

    private void reportProgress(int percent) {
        // Only changes are sent, so several chunks within one percent send no repeats.
        if (percent != lastPercent) {
            lastPercent = percent;
            reply(Cons.MSG_REPO_PROGRESS, percent, 0);
        }
    }

    private void onAnswer(BluetoothGatt g, byte[] value) {
        // Notifications before the end request are not taken as an answer.
        if (g != gatt || !endSent) return;
        answer = value;
        if (!writing) checkSum();
    }

    private void checkSum() {
        int sum = 0;
        // Sum of every image byte read unsigned; the same whole image is checked for every mode.
        for (byte b : image) sum += b & 0xFF;
        // Little-endian: an answer {0x34, 0x12} reads as 0x1234. An answer shorter than two bytes
        // gives -1, which cannot match a masked sum.
        int got = answer.length < 2 ? -1 : (answer[0] & 0xFF) | (answer[1] & 0xFF) << 8;
        if (got != (sum & 0xFFFF)) {
            fail("checksum mismatch in mode " + targets.get(targetIndex));
            return;
        }
        // Next mode, or success when none is left.
        targetIndex++;
        startTarget();
    }

    private void fail(String reason) {
        // Runs once per upgrade; later calls and calls outside an upgrade do nothing.
        if (!upgrading) return;
        upgrading = false;
        stopScanning();
        closeGatt();
        notifyUi(reason, LEVEL_ERROR);
        reply(Cons.MSG_REPO_ERROR, reason, 0);
    }

    private void closeGatt() {
        clearTimeout();
        // gatt is cleared before disconnecting, so the disconnect callback and any late ones fail
        // the g != gatt checks.
        BluetoothGatt g = gatt;
        gatt = null;
        if (g != null) {
            g.disconnect();
            g.close();
        }
    }
}
