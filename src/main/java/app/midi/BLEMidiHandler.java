/*
 * Finds Bluetooth LE MIDI devices, keeps a list of those still in range, connects to one over GATT
 * and passes its notifications to a BLEConnectionListener as note values and system-exclusive
 * messages. scanDevices checks permissions, then checkBLEStatus gets the adapter and registers the
 * broadcast receiver. After that a filtered LE scan starts, along with a 20-second timer whose
 * checkShouldRemoveItem drops devices not reported again since the previous tick. connectDevice
 * opens a GATT link; its callback discovers the MIDI service, enables notifications on its
 * characteristic and parses each incoming packet. Device lists, the adapter, the gatt and the
 * connected device are static, so every instance shares them.
 */
package app.midi;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.cocos2dx.javascript.AppActivity;

public class BLEMidiHandler {
    public static String TAG = "BLEMidiHandler";
    /**
     * UUID of the MIDI service, used in the scan filter, after service discovery and before each
     * write.
     */
    static String serviceIDString = "03B80E5A-EDE8-4B33-A751-6CE34EC4C700";
    /**
     * Characteristic inside that service that both sends notifications and receives writes from
     * sendBytesByBLE.
     */
    static String midiIDString = "7772E5DB-3868-4112-A1A9-F2669D106BF3";
    /**
     * True from connectDevice until the gatt callback reports connected or disconnected.
     */
    public static boolean isConnecting;
    public BLEConnectionListener listener;
    /**
     * Every named device found while scanning and not yet pruned, one entry per address.
     */
    public static ArrayList<BluetoothDevice> deviceList;
    /**
     * Devices seen since the last timer tick; checkShouldRemoveItem compares it with deviceList
     * and then clears it.
     */
    public static ArrayList<BluetoothDevice> refreshList;
    /**
     * Name, address and first RSSI of each device added to deviceList; this class only adds to it,
     * and refreshByModelList re-reports the entries whose address is still in deviceList.
     */
    public static ArrayList<BLEDeviceModel> deviceModelList;
    /**
     * Device whose gatt connected and started service discovery; null when nothing is connected,
     * and exempt from pruning.
     */
    public static BluetoothDevice midiDevice;
    static Activity curActivity;
    private ScanCallback scanCallback;
    private BluetoothGattCallback gattCallback;
    public static BluetoothAdapter mBluetoothAdapter;
    public static BluetoothGatt mBluetoothGatt;
    /**
     * Address given to connectDevice while the connection is pending; emptied on connect or
     * disconnect, and a device with this address survives a pruning pass.
     */
    String connectingAddress = "";



    /**
     * Reset to false by scanDevices; while true, checkBLEStatus returns at once.
     */
    public static boolean bleRequestPermissionFailed;
    private List<String> blePermissions = new ArrayList<>();
    /**
     * Hex text of a system message split over several notifications; empty when no message is
     * pending.
     */
    private String waitSysMessage = "";

    /**
     * A cancelled Timer takes no new tasks, so stopRefreshBLE sets this to null and
     * startRefreshBLE creates a fresh one.
     */
    Timer refreshTimer = null;

    /**
     * Set when the LE scan failed and classic discovery took its place; each timer tick then
     * restarts discovery, and the next LE scan result clears it.
     */
    private boolean bleScanOnError = false;





    /**
     * Must be set before scanDevices or connectDevice, because the callbacks call listener without
     * a null check.
     */
    public void setListener(BLEConnectionListener listener) {
        this.listener = listener;

    }

    public BLEMidiHandler(Activity activity) {
        configBLE(activity);
    }

    /**
     * Lists are created only while still null, so a later instance keeps devices found by an
     * earlier one, while curActivity always points to the newest activity.
     */
    private void configBLE(Activity activity) {
        curActivity = activity;
        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }

        if (refreshList == null) {
            refreshList = new ArrayList<>();
        }

        if (deviceModelList == null) {
            deviceModelList = new ArrayList<>();
        }

        refreshTimer = new Timer();

        gattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                // Events for a device with no name are ignored, except disconnects, so its gatt is
                // still closed.
                if (gatt.getDevice().getName() == null && newState != BluetoothProfile.STATE_DISCONNECTED)
                    return;

                // The device counts as connected only if service discovery could be started; a
                // gatt that refuses discovery is reported as a connection error instead.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    connectingAddress = "";
                    isConnecting = false;
                    if (gatt.discoverServices()) {
                        midiDevice = gatt.getDevice();
                        // Reported as found with RSSI 0 so the listener lists it even if no scan
                        // result named it.
                        listener.bleOnDeviceFound(midiDevice.getName(), midiDevice.getAddress(), 0);
                        listener.bleConnect(gatt.getDevice().getName(), gatt.getDevice().getAddress(), true);
                        Log.w(TAG, "STATE_CONNECTED" + midiDevice.getAddress());
                    } else {
                        listener.bleOnConnectError(gatt.getDevice().getAddress());
                        Log.w(TAG, "gatt no service");
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    isConnecting = false;
                    if (midiDevice == null) {
                        Log.w(TAG, "MidiDevice is null");
                    }
                    Log.w(TAG, "GattAddress" + gatt.getDevice().getAddress());
                    Log.w(TAG, "GattName" + gatt.getDevice().getName());
                    // Only the current gatt with a connected device triggers the listener; a gatt
                    // that was replaced or cleared by disconnectMidi is just closed. The field is
                    // nulled before notifying, so sends and discovery results see no link.
                    if (gatt.equals(mBluetoothGatt) && midiDevice != null) {
                        connectingAddress = "";
                        mBluetoothGatt = null;
                        disConnectCurrentDevice(gatt.getDevice().getName(), gatt.getDevice().getAddress());
                    }
                    // Closing releases the client in every disconnect case; with autoConnect a
                    // gatt left open would keep trying to reconnect.
                    gatt.close();
                } else {
                    // Any other state, such as connecting or disconnecting, is reported as a
                    // disconnect of this device.
                    Log.w(TAG, "UNKNOWN!!!");
                    disConnectCurrentDevice(gatt.getDevice().getName(), gatt.getDevice().getAddress());
                }

            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    BluetoothGattService midiService = gatt.getService(UUID.fromString(serviceIDString));
                    if (midiService != null) {
                        //这一步如果返回null 说明连错设备了
                        BluetoothGattCharacteristic characteristic = midiService.getCharacteristic(UUID.fromString(midiIDString));
                        //这一步如果返回null 不是蓝牙Midi设备
                        if (mBluetoothGatt == null) {
                            // Reached when disconnectMidi cleared the gatt while discovery was
                            // pending; the device is reported as disconnected and left
                            // unconfigured.
                            disConnectCurrentDevice(gatt.getDevice().getName(), gatt.getDevice().getAddress());
                            return;
                        }
                        // Discovery results from an older gatt are ignored. Notifications need
                        // both steps: the local setCharacteristicNotification and the descriptor
                        // write to the device.
                        if (characteristic != null && mBluetoothGatt.equals(gatt)) {
                            // Descriptor on the characteristic that takes
                            // ENABLE_NOTIFICATION_VALUE.
                            UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
                            Log.w(TAG, "发现Midi服务Status:" + status);
                            mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid);
                            if (descriptor != null) {
                                Log.w(TAG, "descriptor setValue");
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                mBluetoothGatt.writeDescriptor(descriptor);
                            }
                        }
                    }
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.w(TAG, "开启监听成功");
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                // The status byte is read at value[2], after two leading bytes, which is also why
                // a starting system message drops its first four hex characters.
                byte[] value = characteristic.getValue();
                Log.w(TAG, "onCharacteristicChanged:" + MidiTools.bytesToHexString(value));
                // Five-byte packets not ending in 0xf7 carry one message. Example: bytes 80 80 99
                // 39 64 give cc 57, remapped to 49, and velocity 100. Status 0xb9 with data 0x04
                // is dropped.
                if (value.length == 5 && (value[4] & 0xff) != 0xf7) {
                    if ((value[2] & 0xff) == 0xb9 && (value[3] & 0xff) == 0x4) {
                        return;
                    }

                    int cc = value[3] & 0xff;
                    int velocity = value[4] & 0xff;
                    // Note 57 is reported as 49, so both reach the listener as one value.
                    if (cc == 57) {
                        cc = 49;
                    }
                    // Only for this exact device name, status 0xa9 with data 0x2e or 0x2a is
                    // dropped.
                    if (midiDevice.getName().contentEquals("The ONE DRUM MIDI")) {
                        if ((value[2] & 0xff) == 0xa9 && (((value[3] & 0xff) == 0x2e) || ((value[3] & 0xff) == 0x2a))) {
                            return;//过滤掉THEONE的llll和hhhc
                        }
                    }
                    listener.bleOnMidiData(cc, velocity);
                } else if (value.length == 8 && (value[2] & 0xff) == 0x99) {
                    int cc = value[3] & 0xff;
                    int velocity = value[4] & 0xff;
                    listener.bleOnMidiData(cc, velocity);
                } else {
                    // Everything else is a system message that may span notifications. The first
                    // packet loses its first four hex characters; if the rest already ends in "f7"
                    // it is delivered at once. Example: 80 80 f0 43 10 f7 delivers f0 43 10 f7
                    // immediately; otherwise it waits here.
                    if (waitSysMessage.length() == 0) {
                        waitSysMessage = MidiTools.bytesToHexString(value).substring(4);
                        if (waitSysMessage.substring(waitSysMessage.length() - 2).contentEquals("f7")) {
                            listener.bleOnSystemMessageData(MidiTools.hexStringToByteArray(waitSysMessage));
                            waitSysMessage = "";
                            return;
                        }
                    } else {
                        // A packet whose last byte is 0xf7 drops its first byte, like a
                        // continuation packet, and ends the message. The buffer is emptied after
                        // delivery, so the next packet starts a new message.
                        if ((value[value.length - 1] & 0xff) == 0xf7) {
                            waitSysMessage += MidiTools.bytesToHexString(value).substring(2);
                            listener.bleOnSystemMessageData(MidiTools.hexStringToByteArray(waitSysMessage));
                            Log.w(TAG, "bleOnSystemMessageData:" + waitSysMessage);
                            waitSysMessage = "";
                            return;
                        }
                        if (waitSysMessage.length() == 0) {
                            waitSysMessage = MidiTools.bytesToHexString(value).substring(4);
                        } else {
                            // Middle packets lose only their first two hex characters and are
                            // appended, so a three-packet message is joined in arrival order.
                            waitSysMessage += MidiTools.bytesToHexString(value).substring(2);
                        }
                    }


                }

            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.w(TAG, "onCharacteristicWrite 发送成功");
                }
                super.onCharacteristicWrite(gatt, characteristic, status);
            }
        };


        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);

                // Each result goes through onDeviceFound, which keeps each address once and marks
                // it seen for this refresh round.
                onDeviceFound(result.getDevice(), result.getRssi());
                bleScanOnError = false;
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                Log.w(TAG, "onBatchScanResults : " + results.size() + "size");
                super.onBatchScanResults(results);
            }

            @Override
            public void onScanFailed(int errorCode) {
                Log.w(TAG, "onScanFailed : errorCode :" + errorCode);
                // On scan failure classic discovery starts instead; its ACTION_FOUND broadcasts
                // reach onDeviceFound through mReceiver for LE-type devices.
                mBluetoothAdapter.startDiscovery();
                bleScanOnError = true;
                super.onScanFailed(errorCode);
            }
        };


    }

    /**
     * deviceList holds each address once. refreshList records the addresses seen since the last
     * timer tick, and checkShouldRemoveItem uses it to drop devices that were not seen again.
     * Devices with a null or empty name are ignored. Synchronized with checkShouldRemoveItem, which
     * runs on the refresh timer's thread.
     */
    public synchronized void onDeviceFound(BluetoothDevice device, int rssi) {
        if (device.getName() == null || device.getName().length() == 0)
            return;
        //确定是否是新设备
        boolean newDevice = true;
        // Devices are matched by address text, so a repeated result only marks presence and never
        // updates the stored RSSI.
        for (int index = 0; index < deviceList.size(); index++) {
            if (deviceList.get(index).getAddress().contentEquals(device.getAddress())) {
                newDevice = false;
                break;
            }
        }
        if (newDevice) {
            deviceList.add(device);
            listener.bleOnDeviceFound(device.getName(), device.getAddress(), rssi);//不会重复添加
            BLEDeviceModel model = new BLEDeviceModel();
            // The name is already known to be non-null here, so the model always gets all three
            // fields.
            if (device.getName() != null) {
                model.name = device.getName();
                model.address = device.getAddress();
                model.rssi = rssi;
            }
            deviceModelList.add(model);
        }

        //确定需不需要刷新隐藏不再出现的设备
        boolean needRefresh = true;
        for (int index = 0; index < refreshList.size(); index++) {
            if (refreshList.get(index).getAddress().contentEquals(device.getAddress())) {
                needRefresh = false;
                break;
            }
        }
        if (needRefresh) {
            refreshList.add(device);
        }

    }

    /**
     * The timer is stopped first, so starting it below leaves one periodic task. With a permission
     * missing, only the request is sent (using REQUEST_ENABLE_BT as its code), no scan starts
     * here, and the timer still starts.
     */
    public void scanDevices() {
        stopRefreshBLE();

        bleRequestPermissionFailed = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.w(TAG, "Ready!!!------------");
            if (ContextCompat.checkSelfPermission(curActivity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                &&  ContextCompat.checkSelfPermission(curActivity.getApplicationContext(), Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED
                &&  ContextCompat.checkSelfPermission(curActivity.getApplicationContext(), Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED
            ) {

                bleRequestPermissionFailed = false;
                checkBLEStatus();
                startScanBlueTooth();
            } else {
                ActivityCompat.requestPermissions(curActivity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.BLUETOOTH_ADMIN,Manifest.permission.BLUETOOTH}, AppActivity.REQUEST_ENABLE_BT);

            }
        } else {
            checkBLEStatus();
            startScanBlueTooth();
        }

        startRefreshBLE();
    }

    public void startRefreshBLE() {
        if (refreshTimer == null) {
            Log.w(TAG, "refreshTimer is null");
            refreshTimer = new Timer();
        }
        // Runs at once, then every 20000 ms. While bleScanOnError is set, each tick cancels and
        // restarts classic discovery, which otherwise stops by itself.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkShouldRemoveItem();
                if (bleScanOnError) {
                    if (mBluetoothAdapter != null) {
                        mBluetoothAdapter.cancelDiscovery();
                        mBluetoothAdapter.startDiscovery();
                    }
                }
            }
        }, 0, 20000);
    }

    public void stopRefreshBLE() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Batched results are flushed to scanCallback before the scan stops, so none are lost.
     */
    public void stopScanBLE() {
        stopRefreshBLE();
        if (mBluetoothAdapter == null) {
            return;
        }
        BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (bluetoothLeScanner != null) {
            bluetoothLeScanner.flushPendingScanResults(scanCallback);
            bluetoothLeScanner.stopScan(scanCallback);
        }
    }

    /**
     * Called at the end of each pruning round to deliver batched results to scanCallback.
     */
    public void flushBleScanner() {
        if (mBluetoothAdapter == null) {
            return;
        }
        BluetoothLeScanner bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (bluetoothLeScanner != null) {
            bluetoothLeScanner.flushPendingScanResults(scanCallback);
        } else {
            Log.w(TAG, "flushBleScanner leScanner is null");
        }
    }

    /**
     * Runs on the timer thread each tick. Example: deviceList {A, B, C}, refreshList {A} gives
     * candidates B and C. If B is midiDevice it is kept and re-added through onDeviceFound; if C
     * matches connectingAddress it is kept too, so nothing is removed.
     */
    public synchronized void checkShouldRemoveItem() {
        ArrayList<BluetoothDevice> shouldRemoveList = new ArrayList<>();
        shouldRemoveList.addAll(deviceList);

        shouldRemoveList.removeAll(refreshList);
        int removeIndex = 0;

        if (midiDevice != null) {//如果在当前连接 则不删除
            shouldRemoveList.remove(midiDevice);
            onDeviceFound(midiDevice, 0);//把当前连接的数据 硬添回去
        }
        // Only the first candidate matching connectingAddress is kept, and the loop stops right
        // after changing the list.
        for (; removeIndex < shouldRemoveList.size(); removeIndex++) {
            BluetoothDevice device = shouldRemoveList.get(removeIndex);
            if (device.getAddress().contentEquals(connectingAddress)) {
                shouldRemoveList.remove(device);
                break;
            }
        }
        deviceList.removeAll(shouldRemoveList);
        // bleOnRefresh comes before refreshByModelList re-reports the survivors, so the listener
        // can clear its view and then receive the remaining devices.
        listener.bleOnRefresh();
        refreshByModelList();
        // Cleared last, so the next round counts only devices seen after this tick.
        refreshList.clear();
        //刷新蓝牙
        flushBleScanner();
    }

    /**
     * The adapter is looked up again on each call and stored in the static field that the scan and
     * connect methods read, so this must run before startScanBlueTooth.
     */
    public synchronized void checkBLEStatus() {
        if (bleRequestPermissionFailed) {
            return;
        }
        final BluetoothManager mBluetoothManager;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mBluetoothManager = (BluetoothManager) curActivity.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        // 获取本地蓝牙适配器，即蓝牙设备。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
        } else {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (mBluetoothAdapter != null) {
            //判断蓝牙是是否是开启状态
            //如果没开启就请求打开
            if (!mBluetoothAdapter.isEnabled()) {
                // With Bluetooth off no device can be found, so both lists are emptied before the
                // enable request.
                refreshList.clear();
                deviceList.clear();
                // The enable request is sent one second later from a timer thread and sets
                // checkBleStatus so rejectBLE answers once.
                Timer tt = new Timer();
                tt.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        curActivity.startActivityForResult(i, AppActivity.REQUEST_ENABLE_BT);
                        checkBleStatus = true;
                    }
                }, 1000);
            }
            // registered once, not again on every scan
            if (!receiverRegistered) {
                curActivity.registerReceiver(mReceiver, intentFilter);
                receiverRegistered = true;
            }
        } else {
            Log.w(TAG, "mBluetoothAdapter is null");
        }
    }

    private boolean checkBleStatus = false;
    private boolean receiverRegistered = false;

    /**
     * Returns true only once after an enable request, and only if the adapter is still off; later
     * calls return false until a new request.
     */
    public boolean rejectBLE() {
        boolean rejectBLE = false;
        if (checkBleStatus) {
            checkBleStatus = false;
            rejectBLE = !mBluetoothAdapter.isEnabled();
        }
        return rejectBLE;
    }

    /**
     * Needs mBluetoothAdapter from checkBLEStatus. Returns quietly when no LE scanner is
     * available, as while Bluetooth is off; mReceiver calls this again on STATE_ON.
     */
    public void startScanBlueTooth() {
        BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        Log.w("Start", "LEScan!!!!");
        //这里的scanCallBack其实就是接收device
        scanner.startScan(buildScanFilter(), buildScanSetting(), scanCallback);
    }

    /**
     * Re-reports each stored model whose address is still in deviceList, with the name and RSSI
     * recorded when first found.
     */
    public void refreshByModelList() {
        if (deviceModelList == null) {
            return;
        }
        if (deviceModelList.size() > 0) {
            for (int index = 0; index < deviceModelList.size(); index++) {
                BLEDeviceModel model = deviceModelList.get(index);
                boolean conn = false;
                for (int secondIndex = 0; secondIndex < deviceList.size(); secondIndex++) {
                    if (deviceList.get(secondIndex).getAddress().contentEquals(model.address)) {
                        conn = true;
                        break;
                    }
                }
                if (conn) {
                    listener.bleOnDeviceFound(model.name, model.address, model.rssi);
                }
            }
        }

    }


    /**
     * One filter on the MIDI service UUID, so only devices advertising that service reach
     * scanCallback.
     */
    private List<ScanFilter> buildScanFilter() {
        List<ScanFilter> scanFilters = new ArrayList<>();
        ScanFilter.Builder builder = new ScanFilter.Builder();

        ParcelUuid uuid = ParcelUuid.fromString(serviceIDString);
        builder.setServiceUuid(uuid);
        scanFilters.add(builder.build());
        return scanFilters;
    }

    private ScanSettings buildScanSetting() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
        return builder.build();
    }


    /**
     * Tells the listener the device is disconnected and clears connection state; it does not touch
     * mBluetoothGatt.
     */
    private void disConnectCurrentDevice(String name, String address) {
        listener.bleConnect(name, address, false);
        midiDevice = null;
        connectingAddress = "";
    }


    /**
     * The gatt is only asked to disconnect; it is closed in onConnectionStateChange. Because the
     * field is nulled here first, that callback does not report the disconnect, so the listener is
     * told directly.
     */
    public void disconnectMidi() {
        connectingAddress = "";
        if (mBluetoothGatt != null) {
            Log.w(TAG, "disconnectMidi called :" + mBluetoothGatt.getDevice().getAddress());
            mBluetoothGatt.disconnect();
            mBluetoothGatt = null;
        }
        if (midiDevice != null) {
            disConnectCurrentDevice(midiDevice.getName(), midiDevice.getAddress());
        }
    }

    /**
     * The address already connected just repeats the connected report; a different address first
     * drops the current link.
     */
    public void connectDevice(String name, String address) {
        if (midiDevice != null) {
            if (midiDevice.getAddress().contentEquals(address)) {
                //说明已经连接了这个解码器
                listener.bleConnect(midiDevice.getName(), midiDevice.getAddress(), true);
                return;
            } else {//断开之前的连接
                disconnectMidi();
            }
        }
        BluetoothDevice connectingDevice = mBluetoothAdapter.getRemoteDevice(address);
        if (connectingDevice == null)
            return;
        isConnecting = true;
        this.connectingAddress = address;
        bleConnectDevice(connectingDevice);
    }

    private void bleConnectDevice(BluetoothDevice device) {

        // A still pending attempt to another device is cancelled and closed before it is replaced.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
        // autoConnect is true, so the system waits for the device to come in range instead of
        // failing after a timeout.
        mBluetoothGatt = device.connectGatt(curActivity.getApplicationContext(), true, gattCallback);
        Log.w(TAG, "ConnectingDevice--->" + device.getName() + device.getAddress());
        if (mBluetoothGatt == null) {
            Log.w(TAG, "mBluetoothGatt is null");
        } else {
            Log.w(TAG, "mBluetoothGatt----->" + mBluetoothGatt.getDevice().getName() + mBluetoothGatt.getDevice().getAddress());
            mBluetoothGatt.connect();
        }
    }

    /**
     * Needs mBluetoothGatt to be non-null. False means the service or characteristic is not found
     * yet or the write could not be queued; true means queued, with the outcome in
     * onCharacteristicWrite.
     */
    public boolean sendBytesByBLE(byte[] data) {
        BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(serviceIDString));
        if (service == null) {
            Log.w(TAG, "sendBytesByBle service is null");
            return false;
        }
        BluetoothGattCharacteristic midiIO = service.getCharacteristic(UUID.fromString(midiIDString));
        if (midiIO == null) {
            Log.w(TAG, "sendBytesByBle midiIO is null");
            return false;
        }
        Log.w("BLE", "Write--->" + MidiTools.bytesToHexString(data));
        mBluetoothGatt.setCharacteristicNotification(midiIO, true);
        if (midiIO.setValue(data) == false) {
            Log.w(TAG, "setValue E:");
        }
        boolean writeSuccess = mBluetoothGatt.writeCharacteristic(midiIO);
        if (!writeSuccess) {
            Log.w(TAG, "writeCharacteristic E:" + writeSuccess);
        }
        return writeSuccess;

    }

    /**
     * Handles the adapter and device broadcasts registered in checkBLEStatus.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case BluetoothDevice.ACTION_ACL_CONNECTED: {//这个设备已经连接上了
                        Log.w(TAG, "蓝牙设备已经连接");
                        break;
                    }
                    case BluetoothDevice.ACTION_ACL_DISCONNECTED: {//这个设备已经断开了
                        Log.w(TAG, "蓝牙设备已经断开");
                        // Empty name and address are reported because the broadcast's device is
                        // not read.
                        disConnectCurrentDevice("", "");
                        break;
                    }
                    case BluetoothAdapter.ACTION_STATE_CHANGED: {//蓝牙开关状态变化
                        switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                            case BluetoothAdapter.STATE_TURNING_ON:
                                Log.w(TAG, "蓝牙正在打开");
                                break;
                            case BluetoothAdapter.STATE_ON:
                                Log.w(TAG, "蓝牙已经打开");

                                // Bluetooth turning on is reported through the error callback as
                                // "Opened", and scanning restarts.
                                listener.bleOnConnectingError("Opened");
                                startScanBlueTooth();
                                break;
                            case BluetoothAdapter.STATE_TURNING_OFF:
                                Log.w(TAG, "蓝牙正在关闭");
                                break;
                            case BluetoothAdapter.STATE_OFF:
                                Log.w(TAG, "蓝牙已经关闭");
                                // Bluetooth turning off is reported as "Unauthorized" and clears
                                // the connected device.
                                listener.bleOnConnectingError("Unauthorized");
                                disConnectCurrentDevice("", "");
                                break;
                        }
                        break;
                    }

                    case BluetoothDevice.ACTION_FOUND://发现设备
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (device.getName() == null)
                            return;
                        Log.d(TAG, "发现蓝牙设备: " + device.getName() + " ; address : " + device.getAddress());
                        // Only LE-type devices from classic discovery are added, as the LE scan
                        // would report.
                        if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                            onDeviceFound(device, 0);
                        }
                        break;

                    default:
                        break;
                }
            }
        }

    };
}
