/*
 * Gamepad stand-in, played through Robolectric's Bluetooth shadows, with values of its own (name,
 * MAC, VID, PID, model, version, factory name):
 * (a) advertise(): in OTA mode, its LE scan result (name record from byte 0, VID/PID at 13-16, MAC
 *     at 17-22) goes to the scans running every 100 ms of the main looper, and to a classic
 *     discovery as ACTION_FOUND;
 * (b) connectToPhone(): listed by the INPUT_DEVICE (4) profile proxy, after any other gamepads given;
 *     a GATT link offers GPP or GPP-HID and Device Information (its factory name), and answers the
 *     product-info command with a notify frame; dropLink() drops the link. A link the app has
 *     closed gets no more callbacks;
 * (c) the link also offers the OTA chip service of Cons.getUUIDArray(chipType): it keeps what each
 *     target mode receives between its start and end requests, and answers an end request with the
 *     16-bit sum (low byte first) of what that mode received, plus sumError; with dropLinkAfter set
 *     the link drops part way.
 */
package standins;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qx.igpcota.service.MyBluetoothService;
import com.qx.igpcota.ycbleotaservice.Cons;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Gamepad {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final byte OTA_REQUEST = (byte) 0xA5;
    private static final byte OTA_START = 0x01;
    private static final byte OTA_END = 0x02;

    public final String name;
    public final String mac;
    public final int vid;
    public final int pid;
    public final BluetoothDevice device;
    public String model = "G769";
    public String version = "105";
    public String factoryName = "ShanWan BM-769";
    public boolean gpp = true;
    public boolean hid = false;
    public int chipType = Cons.CHIP_TYPE_1121F;
    public int sumError = 0;
    /** When 0 or more: the link drops once a target mode has received more bytes than this. */
    public int dropLinkAfter = -1;

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Integer, ByteArrayOutputStream> received = new HashMap<>();
    private final List<BluetoothGatt> links = new ArrayList<>();
    private boolean heldByPhone = false;
    private Integer mode;

    public Gamepad(String name, String mac, int vid, int pid) {
        this.name = name;
        this.mac = mac;
        this.vid = vid;
        this.pid = pid;
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewLink);
    }

    // ---------------------------------------------------------------- (a) OTA mode

    private final Runnable advertising = new Runnable() {
        @Override
        public void run() {
            ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -48,
                    SystemClock.elapsedRealtimeNanos());
            for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
            if (adapter.isDiscovering()) {
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -48));
            }
            main.postDelayed(this, 100);
        }
    };

    public void advertise() {
        main.removeCallbacks(advertising);
        main.post(advertising);
    }

    public void stopAdvertising() {
        main.removeCallbacks(advertising);
    }

    /** Name record, then manufacturer data: VID, PID (low byte first), MAC (last octet first), 4 zero bytes. */
    byte[] advertisement() {
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[nameBytes.length + 2 + 16];
        record[0] = (byte) (nameBytes.length + 1);
        record[1] = 0x09;
        System.arraycopy(nameBytes, 0, record, 2, nameBytes.length);
        int at = nameBytes.length + 2;
        record[at] = 15;
        record[at + 1] = (byte) 0xFF;
        record[at + 2] = (byte) vid;
        record[at + 3] = (byte) (vid >> 8);
        record[at + 4] = (byte) pid;
        record[at + 5] = (byte) (pid >> 8);
        String[] octets = mac.split(":");
        for (int i = 0; i < 6; i++) record[at + 6 + i] = (byte) Integer.parseInt(octets[5 - i], 16);
        return record;
    }

    // ---------------------------------------------------------------- (b) held connected by the phone

    public void connectToPhone(Gamepad... alsoHeld) {
        List<Gamepad> held = new ArrayList<>(Arrays.asList(alsoHeld));
        held.add(this);
        for (Gamepad gamepad : held) gamepad.heldByPhone = true;
        shadowOf(adapter).setProfileProxy(4, new BluetoothProfile() {
            @Override
            public List<BluetoothDevice> getConnectedDevices() {
                List<BluetoothDevice> devices = new ArrayList<>();
                for (Gamepad gamepad : held) if (gamepad.heldByPhone) devices.add(gamepad.device);
                return devices;
            }

            @Override
            public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
                for (int state : states) {
                    if (state == STATE_CONNECTED) return new ArrayList<>(getConnectedDevices());
                }
                return new ArrayList<>();
            }

            @Override
            public int getConnectionState(BluetoothDevice other) {
                return getConnectedDevices().contains(other) ? STATE_CONNECTED : STATE_DISCONNECTED;
            }

            @Override
            public void onServiceConnected(android.os.IBinder service) {
            }

            @Override
            public void onServiceDisconnected() {
            }

            @Override
            public BluetoothAdapter getAdapter() {
                return adapter;
            }
        });
    }

    /** The gamepad goes away: the phone no longer holds it, and each open GATT link drops. */
    public void dropLink() {
        heldByPhone = false;
        for (BluetoothGatt gatt : new ArrayList<>(links)) {
            links.remove(gatt);
            if (shadowOf(gatt).isClosed()) continue;
            ((Link) shadowOf(gatt).getGattCallback()).app.onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    private byte[] productInfo() {
        byte[] frame = new byte[14];
        frame[0] = 0x10;
        frame[1] = (byte) frame.length;
        frame[2] = 0x03;
        frame[3] = (byte) vid;
        frame[4] = (byte) (vid >> 8);
        frame[5] = (byte) pid;
        frame[6] = (byte) (pid >> 8);
        System.arraycopy(model.getBytes(StandardCharsets.US_ASCII), 0, frame, 7, 4);
        System.arraycopy(version.getBytes(StandardCharsets.US_ASCII), 0, frame, 11, 3);
        return frame;
    }

    // ---------------------------------------------------------------- (c) being upgraded

    /** What a target mode received in its last upgrade, or null. */
    public byte[] received(int targetMode) {
        ByteArrayOutputStream bytes = received.get(targetMode);
        return bytes == null ? null : bytes.toByteArray();
    }

    // ---------------------------------------------------------------- GATT

    private void onNewLink(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        List<BluetoothGattService> services = new ArrayList<>();
        if (gpp) {
            services.add(service(MyBluetoothService.SERVIE_READ_UUID_GPP, MyBluetoothService.CHARACTER_WRITE_UUID_GPP,
                    MyBluetoothService.CHARACTER_READ_UUID_GPP));
        }
        if (hid) {
            services.add(service(MyBluetoothService.SERVIE_READ_UUID_GPP_HID, MyBluetoothService.CHARACTER_WRITE_UUID_GPP_HID,
                    MyBluetoothService.CHARACTER_READ_UUID_GPP_HID));
        }
        String[] chip = Cons.getUUIDArray(chipType);
        services.add(service(UUID.fromString(chip[0]), UUID.fromString(chip[1]), UUID.fromString(chip[2])));
        BluetoothGattService info = new BluetoothGattService(MyBluetoothService.SERVICE_DEVICEINFO_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic factory = new BluetoothGattCharacteristic(MyBluetoothService.CHARACTER_FIRMWARE_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        factory.setValue(factoryName);
        info.addCharacteristic(factory);
        services.add(info);
        for (BluetoothGattService service : services) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) shadow.allowCharacteristicNotification(c);
        }
        Link link = new Link(shadow.getGattCallback());
        shadow.setGattCallback(link);
        links.add(gatt);
        main.post(() -> {
            if (!shadow.isClosed()) link.app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        });
    }

    private static BluetoothGattService service(UUID uuid, UUID write, UUID notify) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(write, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notification = new BluetoothGattCharacteristic(notify,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notification.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notification);
        return service;
    }

    /** Passes the phone's GATT callbacks on, and lets the gamepad act on what is written to it. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            app.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(gatt, c, value, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            app.onCharacteristicWrite(gatt, c, status);
            written(gatt, c.getService(), c.getUuid(), value);
        }

        private void written(BluetoothGatt gatt, BluetoothGattService service, UUID uuid, byte[] value) {
            BluetoothGattCharacteristic reply = null;
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) reply = c;
            }
            if (uuid.equals(MyBluetoothService.CHARACTER_WRITE_UUID_GPP) || uuid.equals(MyBluetoothService.CHARACTER_WRITE_UUID_GPP_HID)) {
                if (value.length >= 3 && value[0] == 0x10 && value[2] == 0x03) notify(gatt, reply, productInfo());
            } else if (value.length == 3 && value[0] == OTA_REQUEST && value[1] == OTA_START) {
                mode = (int) value[2];
                received.put(mode, new ByteArrayOutputStream());
            } else if (value.length == 3 && value[0] == OTA_REQUEST && value[1] == OTA_END) {
                int sum = sumError;
                for (byte b : received(value[2])) sum += b & 0xFF;
                mode = null;
                notify(gatt, reply, new byte[]{(byte) sum, (byte) (sum >> 8)});
            } else if (mode != null) {
                received.get(mode).write(value, 0, value.length);
                if (dropLinkAfter >= 0 && received.get(mode).size() > dropLinkAfter) main.post(Gamepad.this::dropLink);
            }
        }

        private void notify(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value) {
            main.post(() -> {
                if (shadowOf(gatt).isClosed()) return;
                c.setValue(value);
                app.onCharacteristicChanged(gatt, c, value);
            });
        }
    }
}
