/*
 * Robolectric tests that drive MidiNativeHandler's static API for BLE and USB MIDI drum kits. They
 * check the JavaScript calls the handler sends to the engine, which EngineLog records and
 * evaluated() returns in order. setUp creates an AppActivity and clears the handlers' static
 * state. After each test, scanning is stopped. The BLE tests feed shadow scan results and GATT
 * notifications. The USB tests attach a shadow device with a MIDI streaming interface and read and
 * write its connection. The last two tests cover packet parsing and sound playback directly.
 */
package app;

import static org.cocos2dx.lib.EngineLog.awaitEvaluated;
import static org.cocos2dx.lib.EngineLog.evaluated;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.ParcelUuid;

import app.midi.BLEMidiHandler;
import app.midi.MidiSoundPlayer;

import com.soltevo.instadrum.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MidiNativeHandlerTest {
    /**
     * The BLE MIDI service UUID; the scan must filter on it.
     */
    private static final String SERVICE = "03B80E5A-EDE8-4B33-A751-6CE34EC4C700";
    /**
     * The BLE MIDI data I/O characteristic UUID; the kit's notifications and the handler's writes
     * go through it.
     */
    private static final String MIDI_IO = "7772E5DB-3868-4112-A1A9-F2669D106BF3";
    /**
     * Address of the kit that the BLE tests expect to be listed and connected.
     */
    private static final String KIT = "AA:BB:CC:DD:EE:01";

    private AppActivity app;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        app = Robolectric.buildActivity(AppActivity.class).setup().get();
        // a fresh process: the handler classes load after AppActivity
        MidiNativeHandler.curActivity = app;
        // Clearing these statics keeps one test's handlers, device lists, chosen device and GATT
        // from carrying into the next test.
        MidiNativeHandler.bleMidiHandler = null;
        MidiNativeHandler.usbMidiHandler = null;
        BLEMidiHandler.deviceList = null;
        BLEMidiHandler.refreshList = null;
        BLEMidiHandler.deviceModelList = null;
        BLEMidiHandler.midiDevice = null;
        BLEMidiHandler.mBluetoothGatt = null;
        BLEMidiHandler.mBluetoothAdapter = null;
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
    }

    @After
    public void stopRefreshTimer() {
        // Runs after every test, so no scan callback stays registered with the shadow scanner once
        // a test ends.
        MidiNativeHandler.stopScanDevice();
    }

    private void grantBluetooth() {
        // Grants the permissions the BLE path checks. Without them, scanDevices requests
        // permissions instead of scanning, as bleAsksForPermissionsAndTheAdapter shows.
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH);
    }

    /**
     * Keeps the recorded engine calls that start with prefix, in the order they were sent.
     */
    private static List<String> starting(String prefix) {
        return evaluated().stream().filter(s -> s.startsWith(prefix)).collect(Collectors.toList());
    }

    @Test
    public void bleScanListsMidiDevicesOnceAndDropsLostOnes() throws Exception {
        grantBluetooth();
        adapter.enable();
        MidiNativeHandler.configBLE();
        MidiNativeHandler.scanDevices();
        // Takes the callback the handler registered, so scan results can be fed in by hand. The
        // next assertion checks that the scan filters on the MIDI service UUID.
        ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        assertEquals(ParcelUuid.fromString(SERVICE), shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().get(0).scanFilters().get(0).getServiceUuid());
        // Scanning starts with a list refresh that is recorded asynchronously, so the test waits
        // for it before feeding results.
        awaitEvaluated("nativeOnBLEListRefresh();");

        BluetoothDevice kit = adapter.getRemoteDevice(KIT);
        shadowOf(kit).setName("TD-17");
        // The kit is reported twice, first at -60 and then at -58. The device at ...:02 has no
        // name. Only one nativeOnDeviceFound results: the kit with its first rssi. A repeat
        // sighting is not announced again, and the nameless device is not announced at all.
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(kit, null, -60, 0));
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(kit, null, -58, 0));
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(adapter.getRemoteDevice("AA:BB:CC:DD:EE:02"), null, -40, 0));
        assertEquals(List.of("nativeOnDeviceFound(\"TD-17\",\"" + KIT + "\",-60);"), starting("nativeOnDeviceFound"));

        // No scan result arrives between the two sweeps. The first sweep still keeps the kit, the
        // second drops it, and three list refreshes have been sent by then.
        MidiNativeHandler.checkRemoveLostDevices();
        assertEquals(1, BLEMidiHandler.deviceList.size());
        MidiNativeHandler.checkRemoveLostDevices();
        assertTrue(BLEMidiHandler.deviceList.isEmpty());
        assertEquals(3, starting("nativeOnBLEListRefresh").size());

        MidiNativeHandler.stopScanDevice();
        // Stopping unregisters the scan callback from the scanner.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void bleAsksForPermissionsAndTheAdapter() throws Exception {
        MidiNativeHandler.configBLE();
        MidiNativeHandler.scanDevices();
        // Without the permissions, scanning requests them under REQUEST_ENABLE_BT rather than
        // starting a scan.
        assertEquals(AppActivity.REQUEST_ENABLE_BT, shadowOf(app).getLastRequestedPermission().requestCode);
        // The denial reaches the handler through AppActivity's permission callback and sets the
        // failure flag.
        app.onRequestPermissionsResult(AppActivity.REQUEST_ENABLE_BT, new String[]{Manifest.permission.BLUETOOTH}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(BLEMidiHandler.bleRequestPermissionFailed);

        grantBluetooth();
        // The permissions are granted but the adapter was never enabled. The rejection shows up
        // asynchronously, so it is polled every 10 ms, 300 times, for about 3 s at most.
        MidiNativeHandler.scanDevices();
        boolean rejected = false;
        for (int i = 0; i < 300 && !rejected; i++) {
            Thread.sleep(10);
            rejected = MidiNativeHandler.isBLEReject();
        }
        assertTrue(rejected);
        // isBLEReject reads true once and false right after, so reading it clears it.
        assertFalse(MidiNativeHandler.isBLEReject());
        // The handler has asked the user to turn Bluetooth on, through an enable request started
        // for a result.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(app).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void bleKitConnectsPlaysAndTakesCommands() throws Exception {
        grantBluetooth();
        adapter.enable();
        MidiNativeHandler.configBLE();
        MidiNativeHandler.scanDevices();
        awaitEvaluated("nativeOnBLEListRefresh();");
        BluetoothDevice kit = adapter.getRemoteDevice(KIT);
        shadowOf(kit).setName("TD-17");
        BluetoothDevice other = adapter.getRemoteDevice("AA:BB:CC:DD:EE:02");
        shadowOf(other).setName("TD-07");
        // Choosing TD-17 after TD-07 closes TD-07's GATT, so only one BLE connection stays open.
        MidiNativeHandler.connectDevice("TD-07", other.getAddress());
        MidiNativeHandler.connectDevice("TD-17", KIT);
        assertTrue(shadowOf(shadowOf(other).getBluetoothGatts().get(0)).isClosed());
        BluetoothGatt gatt = shadowOf(kit).getBluetoothGatts().get(0);
        // A primary MIDI service with a notify-and-write I/O characteristic. Service discovery
        // after connecting finds it, and notifications and writes use it.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic midi = new BluetoothGattCharacteristic(UUID.fromString(MIDI_IO),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(midi);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(kit).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // The connect report carries name, address, 1 for connected, and a trailing 1. The USB
        // tests send 0 in that last place.
        assertEquals(List.of("nativeOnDeviceConnect(\"TD-17\",\"" + KIT + "\",1,1);"), starting("nativeOnDeviceConnect"));

        // BLE MIDI packets open with header and timestamp bytes (0x80, 0x80). They hold: three
        // note-ons on channel 10 (0x99); controller 4 (0xb9 0x04) at value 10; a SysEx that starts
        // with f0 00 20 2b 69 01 02; and two continuation packets that have only a header byte
        // before their data.
        byte[][] packets = {
                {(byte) 0x80, (byte) 0x80, (byte) 0x99, 38, 100},
                {(byte) 0x80, (byte) 0x80, (byte) 0x99, 57, 90},
                {(byte) 0x80, (byte) 0x80, (byte) 0x99, 5, 10},
                {(byte) 0x80, (byte) 0x80, (byte) 0xb9, 0x04, 10},
                {(byte) 0x80, (byte) 0x80, (byte) 0xf0, 0x00, 0x20, 0x2b, 0x69, 0x01, 0x02},
                {(byte) 0x80, 0x05, 0x06},
                {(byte) 0x80, 0x07, (byte) 0xf7}};
        // Each packet is delivered as its own characteristic notification, in order, so the SysEx
        // is put back together across three notifications.
        for (byte[] packet : packets) {
            midi.setValue(packet);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, midi);
        }
        // Note-ons reach nativeOnReceiveMidi as note and velocity. Note 57 is reported as 49, and
        // 38 and 5 pass through unchanged. The controller message produces no call.
        assertEquals(List.of("nativeOnReceiveMidi(38,100,0);", "nativeOnReceiveMidi(49,90,0);", "nativeOnReceiveMidi(5,10,0);"), starting("nativeOnReceiveMidi"));
        // Each note also goes out as hex without the BLE header, with the note already changed to
        // 49 (0x31). The SysEx loses its f0 00 20 2b 69 prefix. Its payload 01 02, 05 06 and 07 f7
        // is joined into one todReceiveCmd string.
        assertEquals(List.of("nativeReceiverCallback(\"receiveMidiCallback\",\"992664\");",
                "nativeReceiverCallback(\"receiveMidiCallback\",\"99315a\");",
                "nativeReceiverCallback(\"receiveMidiCallback\",\"99050a\");",
                "nativeReceiverCallback(\"todReceiveCmd\",\"0102050607f7\");"), starting("nativeReceiverCallback"));

        // The hex string is decoded and written to the characteristic as 99 24 7f exactly, with no
        // BLE header or timestamp added.
        MidiNativeHandler.sendBLEMidi("99247f");
        assertArrayEquals(new byte[]{(byte) 0x99, 0x24, 0x7f}, shadowOf(gatt).getLatestWrittenBytes());
        MidiNativeHandler.disConnectCurrentDevice();
        // Disconnecting sends a second connect report for the same kit with 0 for connected.
        assertEquals("nativeOnDeviceConnect(\"TD-17\",\"" + KIT + "\",0,1);", starting("nativeOnDeviceConnect").get(1));
    }

    /**
     * Builds a USB device with one configuration and one interface of class 1, subclass 3 (audio,
     * MIDI streaming). The interface has a bulk IN endpoint 0x81 and a bulk OUT endpoint 0x01,
     * each with 64-byte packets, so the handler recognizes it as a MIDI kit.
     */
    private static UsbDevice usbKit(String name, String product) {
        UsbInterface midiStreaming = new UsbInterface(1, 0, "MIDI", 1, 3, 0);
        midiStreaming.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x01, 2, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0x80, 50);
        configuration.setInterfaces(new UsbInterface[]{midiStreaming});
        return new UsbDevice.Builder(name, 0x0582, 0x01d7, 0, 0, 0, "Roland", product, "1.0",
                new UsbConfiguration[]{configuration}, "serial", false, false, true, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "serial";
                    }
                });
    }

    /**
     * Reads a private field by reflection. The lookup covers only the object's own runtime class,
     * so a field declared in a superclass is not found.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void usbKitConnectsPlaysTakesCommandsAndDetaches() throws Exception {
        UsbManager usb = app.getSystemService(UsbManager.class);
        MidiNativeHandler.configBLE();
        MidiNativeHandler.configUSB();
        UsbDevice kit = usbKit("/dev/bus/usb/001/002", "EDM200 Kit");
        // The device is added with permission already granted. Idling the main looper for a second
        // lets the attach handling run. The kit is then reported under its product name, with an
        // empty address and a trailing 0.
        shadowOf(usb).addOrUpdateUsbDevice(kit, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(evaluated().contains("nativeOnDeviceConnect(\"EDM200 Kit\",\"\",1,0);"));

        // The connection sits two private fields down, midiInputDevice then connection. Renaming
        // either field breaks this lookup.
        UsbDeviceConnection connection = (UsbDeviceConnection) field(field(MidiNativeHandler.usbMidiHandler, "midiInputDevice"), "connection");
        // USB MIDI event packets are four bytes: a code index (0x09 note-on, 0x0b control change,
        // 0x04 SysEx start or continue, 0x06 SysEx ending with two bytes, 0x05 ending with one),
        // followed by three MIDI bytes.
        shadowOf(connection).writeIncomingData(new byte[]{0x09, (byte) 0x99, 46, 100});
        awaitEvaluated("nativeOnReceiveMidi(46,100,0);");
        // Controller 4 at 65, then note 46, is reported as note 42. At 64 on the next packet, note
        // 46 stays 46. The controller value seen last decides the note reported.
        shadowOf(connection).writeIncomingData(new byte[]{0x0b, (byte) 0xb9, 4, 65, 0x09, (byte) 0x99, 46, 101});
        awaitEvaluated("nativeOnReceiveMidi(42,101,0);");
        shadowOf(connection).writeIncomingData(new byte[]{0x0b, (byte) 0xb9, 4, 64, 0x09, (byte) 0x99, 46, 102});
        awaitEvaluated("nativeOnReceiveMidi(46,102,0);");
        // Three SysEx packets: f0 00 20, 2b 69 05, 06 f7 (the final 0 is padding). The five-byte
        // prefix is dropped, and the engine gets "0506f7".
        shadowOf(connection).writeIncomingData(new byte[]{0x04, (byte) 0xf0, 0x00, 0x20, 0x04, 0x2b, 0x69, 0x05, 0x06, 0x06, (byte) 0xf7, 0});
        awaitEvaluated("nativeReceiverCallback(\"todReceiveCmd\",\"0506f7\");");

        MidiNativeHandler.sendUSBMidi("99247f");
        MidiNativeHandler.sendTodCmd("f07e7ff7");
        byte[] sent = new byte[12];
        shadowOf(connection).readOutgoingData(sent);
        // Trace of the 12 bytes read from the connection. sendUSBMidi("99247f") becomes 09 99 24
        // 7f. sendTodCmd("f07e7ff7") becomes 04 f0 7e 7f, then 05 f7 00 00, where the last byte
        // goes alone in a zero-padded end packet.
        assertArrayEquals(new byte[]{0x09, (byte) 0x99, 0x24, 0x7f, 0x04, (byte) 0xf0, 0x7e, 0x7f, 0x05, (byte) 0xf7, 0, 0}, sent);

        shadowOf(usb).removeUsbDevice(kit);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the device is removed and the looper has idled, the disconnect report has an empty
        // name and address.
        assertTrue(evaluated().contains("nativeOnDeviceConnect(\"\",\"\",0,0);"));
    }

    @Test
    public void usbPermissionAnswerReportsTheDevice() {
        MidiNativeHandler.configUSB();
        UsbDevice kit = usbKit("/dev/bus/usb/001/003", "TD-1");
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(kit, false);
        // usbConnected is true once the device is attached, even before permission is granted.
        assertTrue(MidiNativeHandler.usbConnected());
        // Each permission broadcast reports the device by its path, not its product name: 1 when
        // granted, 0 when denied. These two are the only engine calls.
        for (boolean granted : new boolean[]{true, false}) {
            app.sendBroadcast(new Intent("com.soltevo.instadrum.USB_PERMISSION").setPackage(app.getPackageName())
                    .putExtra(UsbManager.EXTRA_DEVICE, kit).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        }
        assertEquals(List.of("nativeOnDeviceConnect(\"/dev/bus/usb/001/003\",\"\",1,0);", "nativeOnDeviceConnect(\"/dev/bus/usb/001/003\",\"\",0,0);"), evaluated());
    }

    @Test
    public void handleReceiveMidiTakesBothPacketForms() {
        MidiNativeHandler.handleReceiveMidi(new byte[]{(byte) 0x80, (byte) 0x80, (byte) 0x99, 36, 127}, true);
        MidiNativeHandler.handleReceiveMidi(new byte[]{(byte) 0x80, (byte) 0x80, (byte) 0xb9, 0x04, 1}, true);
        MidiNativeHandler.handleReceiveMidi(new byte[]{(byte) 0x80, (byte) 0x99, 36, 127}, true);
        MidiNativeHandler.handleReceiveMidi(new byte[]{(byte) 0x99, 38, 64}, false);
        MidiNativeHandler.handleReceiveMidi(new byte[]{(byte) 0xf0, 0x00, 0x20, 0x2b, 0x69, 0x11, (byte) 0xf7}, false);
        assertEquals(List.of("nativeOnReceiveMidi(36,127,0);", "nativeOnReceiveMidi(38,64,0);",
                "nativeReceiverCallback(\"todReceiveCmd\",\"11f7\");"), evaluated());
    }

    @Test
    public void drumSoundsPlayAtTheGivenVolume() throws Exception {
        // openMidiSound creates the player's sound pool, and marking the kick resource loaded lets
        // it play.
        MidiNativeHandler.openMidiSound();
        shadowOf(MidiSoundPlayer.soundPool).notifyResourceLoaded(R.raw.kick, true);
        // two requests queue up behind a busy worker
        CountDownLatch busy = new CountDownLatch(1);
        Field worker = MidiSoundPlayer.class.getDeclaredField("executorService");
        worker.setAccessible(true);
        ((ExecutorService) worker.get(null)).execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        // The format is notes separated by commas, then '&', then a volume in percent. The first
        // request plays kick and crash at 50 → 0.5, and the second plays snare once at 80 → 0.8.
        MidiNativeHandler.playWithMidiData("201,208&50");
        MidiNativeHandler.playWithMidiData("202&80");
        busy.countDown();
        // The snare belongs to the later request. Once it has played, the earlier sounds have
        // played too, and polling stops, after about 3 s at most.
        for (int i = 0; i < 300 && !shadowOf(MidiSoundPlayer.soundPool).wasResourcePlayed(R.raw.snare); i++) {
            Thread.sleep(10);
        }
        assertEquals(0.5f, shadowOf(MidiSoundPlayer.soundPool).getResourcePlaybacks(R.raw.kick).get(0).leftVolume, 0f);
        assertEquals(0.5f, shadowOf(MidiSoundPlayer.soundPool).getResourcePlaybacks(R.raw.crash).get(0).rightVolume, 0f);
        assertEquals(1, shadowOf(MidiSoundPlayer.soundPool).getResourcePlaybacks(R.raw.snare).size());
        assertEquals(0.8f, shadowOf(MidiSoundPlayer.soundPool).getResourcePlaybacks(R.raw.snare).get(0).leftVolume, 0f);
    }
}
