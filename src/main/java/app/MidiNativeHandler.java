/*
 * Bridges USB and BLE MIDI handlers to the Cocos2d-x JavaScript layer through static methods. The
 * script side configures the handlers, requests USB permission, scans for and connects BLE
 * devices, and sends MIDI. Device events and incoming MIDI come back through the handlers'
 * listeners and become JavaScript calls run with evalString on the GL thread. Shared static state
 * is curActivity, currentDevice (the USB device awaiting permission) and the two handlers, each
 * created once by configUSB or configBLE. Device text passes through jsString before it goes
 * inside a JavaScript string literal.
 */
package app;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;

import app.midi.BLEConnectionListener;
import app.midi.BLEMidiHandler;
import app.midi.MidiSoundPlayer;
import app.midi.MidiTools;
import app.midi.USBConnectionListener;
import app.midi.USBMidiHandler;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppCfg;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class MidiNativeHandler {

    /**
     * Used both for the receiver's filter and for the permission request's broadcast, which
     * setPackage limits to this app.
     */
    private static final String ACTION_USB_PERMISSION = "com.soltevo.instadrum.USB_PERMISSION";
    public static UsbDevice currentDevice;
    /**
     * Assigned during class initialisation from AppActivity.getAppActivity(); the shown code never
     * reassigns it.
     */
    public static Activity curActivity = AppActivity.getAppActivity();
     static USBMidiHandler usbMidiHandler=null;
    // usb设备授权结果广播
    private static BroadcastReceiver mUsbReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.soltevo.instadrum.USB_PERMISSION".equals(action)) {
                synchronized (this) {
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                    //用户是否同意授权，并且该设备是否为我们需要打开的设备
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                            && currentDevice.equals(usbDevice)) {
                        // the MIDI driver opens its own connection; this one is closed at once
                        UsbDeviceConnection connection = manager.openDevice(currentDevice);
                        if (connection != null) connection.close();
                        onDeviceConnect(usbDevice.getDeviceName(), "", 1, false);
                    }
                    else{
                        onDeviceConnect(usbDevice.getDeviceName(), "", 0, false);
                    }
                }
            }
        }
    };

    static BLEMidiHandler bleMidiHandler = null;
    /**
     * The handler is created and the receiver registered with curActivity only on the first call,
     * while every call installs a fresh listener.
     */
    static public void configUSB(){
       // midi设备初始化，将自身activity传入即可使用
        if (usbMidiHandler==null){
            usbMidiHandler = new USBMidiHandler(curActivity);
            curActivity.registerReceiver(mUsbReceiver, new IntentFilter(ACTION_USB_PERMISSION));
        }

        USBConnectionListener listener = new USBConnectionListener() {
            @Override
            public void usbConnect(String deviceName, boolean connected) {
                Log.w("!!USB", "usbConnect"+deviceName);
                // connected is sent to the script as 1 or 0.
                onDeviceConnect(deviceName,"",connected==true?1:0,false);
                //usb与蓝牙二选一
                if (connected == true) {
                    bleMidiHandler.disconnectMidi();
                }
            }
            @Override
            public void usbOnMidiData(byte[] data) {
                Log.w("!!USB", "usbOnMidiData"+MidiTools.bytesToHexString(data));
                MidiNativeHandler.handleReceiveMidi(data,false);
            }

            @Override
            public void usbDriverMidiData(int pitch, int velocity) {
                MidiNativeHandler.onReceiveMidi(pitch,velocity);
            }
        };

        usbMidiHandler.setListener(listener);
    }
    /**
     * Returns true after asking permission for the first listed device that lacks it, storing that
     * device in currentDevice. Returns false when no device is attached or all already have
     * permission. The answer arrives later in mUsbReceiver.
     */
    static public boolean usbConnected(){
        boolean ret =false;
        Log.w("!!!", "usbConnected");
        UsbManager mUsbManager = (UsbManager) curActivity.getApplicationContext().getSystemService(Context.USB_SERVICE);
        //得到已连接设备列表
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        //遍历设备
        for (Map.Entry<String, UsbDevice> entry : deviceList.entrySet()) {
            String key = entry.getKey();
            UsbDevice device = entry.getValue();
            //判断该设备是否尚未获得授权
            if (!mUsbManager.hasPermission(device)) {
                //设置当前设备
                currentDevice  = device;
                // FLAG_MUTABLE lets the system fill in the permission extras that the receiver
                // reads from the broadcast intent.
                mUsbManager.requestPermission(device, PendingIntent.getBroadcast(curActivity, 0, new Intent(ACTION_USB_PERMISSION).setPackage(curActivity.getPackageName()), PendingIntent.FLAG_MUTABLE));
                ret =true;
                break;
            }

        }
        return ret;
    }
    //=========================callback to cocos2d-x js===============

    private static String jsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '"' || c == '\'') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == 0x7f || c == '\u2028' || c == '\u2029' || c == '<' || c == '>') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    static public void onDeviceFound(final String deviceId, final String deviceName,final int rssi)
    {
        // Every callback below posts through runOnGLThread, so the script call is made on the GL
        // thread rather than on the caller's thread.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // rssi is written as a whole number; the BLE listener truncates its double, so
                // -67.8 arrives as -67.
                Cocos2dxJavascriptJavaBridge.evalString(String.format("nativeOnDeviceFound(\"%s\",\"%s\",%d);",jsString(deviceId),jsString(deviceName),rssi));
            }
        });
    }
    //连接失败
    static public void onConnectError(final String message)
    {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("nativeOnBLEConnectFailed(\"%s\");",jsString(message)));
            }
        });
    }
    //等待授权
    static public void onConnectingError(final String message)
    {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("nativeOnBLEUnauthorized(\"%s\");",jsString(message)));
            }
        });
    }
    static public void onDeviceConnect(final String deviceName,final String address,final int connected,final boolean isble)
    {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // isble is sent as 1 or 0 after connected.
                Cocos2dxJavascriptJavaBridge.evalString(String.format("nativeOnDeviceConnect(\"%s\",\"%s\",%d,%d);",jsString(deviceName),jsString(address),connected,isble?1:0));
            }
        });
    }
    static public void onBleRefresh()
    {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("nativeOnBLEListRefresh();"));
            }
        });
    }

    //接收到外部Midi数据
    static public void onReceiveMidi(final int pitch, final int velocity){
        // Posts two script calls: the note with a trailing 0, and the same note as a hex string
        // for receiveMidiCallback.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("nativeOnReceiveMidi(%d,%d,%d);",pitch,velocity,0));
            }
        });

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Two hex digits a byte: pitch 36 with velocity 127 gives "99247f", pitch 5 with
                // velocity 100 gives "990564".
                String str =  String.format("99%02x%02x", pitch, velocity);
                Log.w("RECEIVE_---->", str);
                Cocos2dxJavascriptJavaBridge.evalString(String.format("nativeReceiverCallback(\"%s\",\"%s\");", "receiveMidiCallback", str));
            }
        });
    }
    /**
     * BLE packets must be exactly 5 bytes, with pitch at index 3 and velocity at index 4. USB
     * messages must be exactly 3 bytes, with pitch at index 1 and velocity at index 2. The & 0xff
     * turns a signed byte into 0 to 255, e.g. byte -1 becomes 255.
     */
    static public void handleReceiveMidi(final byte[] data,boolean isBLE){
        int pitch = 0;
        int velocity =0;
        if(isBLE){
            // BLE packets of any other length are dropped; only those shorter than 3 bytes are
            // logged.
            if (data.length != 5) {
                if (data.length < 3) {
                    Log.w("!!!!", "Invalid ble data>>>>" + MidiTools.bytesToHexString(data));
                }
                return;
            }

            // A BLE packet with 0xb9 at index 2 and 0x04 at index 3 is dropped without reaching
            // the script.
            if((data[2] & 0xff)==0xb9&&(data[3] & 0xff)==0x04) {
                return;
            }else {
                pitch = data[3] & 0xff;
                velocity = data[4] & 0xff;
                Log.w("Receive Pitch---->", String.valueOf(pitch));
                Log.w("Receive Velocity---->",String.valueOf(velocity));
            }
        }else{
            // Any USB message that is not 3 bytes goes to the exclusive-message path instead.
            if(data.length != 3){
                Log.w("!!!!","Invalid usb data>>>>"+MidiTools.bytesToHexString(data));
                handleReceiveExclusive(data);
                return;
            }

            Log.w("Native Receive USB MIDI:", MidiTools.bytesToHexString(data));

            // The first byte is not checked, so any 3-byte message is forwarded as pitch and
            // velocity.
            pitch = data[1] & 0xff;
            velocity = data[2] & 0xff;
        }

        // Final copies let the Runnable capture the values.
        final int finalPitch =pitch;
        final int finalVelocity =velocity;
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Unlike onReceiveMidi, this path sends no receiveMidiCallback string.
                Cocos2dxJavascriptJavaBridge.evalString(String.format("nativeOnReceiveMidi(%d,%d,%d);", finalPitch, finalVelocity,0));
            }
        });
    }

    /**
     * Forwards the part of a message's hex text after the marker f000202b69 to todReceiveCmd; text
     * without the marker is only logged.
     */
    static public void handleReceiveExclusive(final byte[] data) {
        String ret = MidiTools.bytesToHexString(data);
        Log.w("Receive----->", ret);
        if (ret.contains("f000202b69")) {
            // The limit -1 keeps trailing empty pieces. Hex text f000202b690102f7 gives 0102f7,
            // and text ending in the marker gives an empty string. With two markers, only the text
            // between them is sent.
            String[] sArray = ret.split("f000202b69", -1);
            final String str = sArray[1];
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(String.format("nativeReceiverCallback(\"%s\",\"%s\");", "todReceiveCmd", str));
                }
            });
        }
    }

    //==========================================================================
    static public void configBLE(){
        if (bleMidiHandler==null){
            bleMidiHandler = new BLEMidiHandler(curActivity);
        }
        BLEConnectionListener listener = new BLEConnectionListener() {
            // ble新设备发现
            @Override
            public void bleOnDeviceFound(String deviceId, String deviceName, double rssi) {
                MidiNativeHandler.onDeviceFound(deviceId,deviceName,(int)rssi);
            }
            // ble设备连接状态回调
            @Override
            public void bleConnect(String deviceName, String deviceAddress, boolean connected) {
                MidiNativeHandler.onDeviceConnect(deviceName,deviceAddress,connected?1:0,true);
            }
            //连接失败
            @Override
            public void bleOnConnectError(String message){
                MidiNativeHandler.onConnectError(message);
            }
            //等待授权
            @Override
            public void bleOnConnectingError(String message) {
                MidiNativeHandler.onConnectingError(message);
            }

            //midi data：pitch , velocity
            @Override
            public void bleOnMidiData(int pitch, int velocity) {
                MidiNativeHandler.onReceiveMidi(pitch, velocity);
            }
            @Override
            public void bleOnRefresh() {
                MidiNativeHandler.onBleRefresh();
            }
            @Override
            public void bleOnSystemMessageData(byte[] data) {
                // System messages from BLE go through the same marker filter as USB messages that
                // are not 3 bytes long.
                MidiNativeHandler.handleReceiveExclusive(data);
            }
        };

        bleMidiHandler.setListener(listener);
    }

    /**
     * These delegations do nothing before configBLE has created the handler; isBLEReject then
     * returns false.
     */
    static public void scanDevices(){
        if(bleMidiHandler !=null){
            bleMidiHandler.scanDevices();
        }
    }

    static public void stopScanDevice(){
        if(bleMidiHandler !=null){
            bleMidiHandler.stopScanBLE();
        }
    }

    static public void checkRemoveLostDevices(){
        if(bleMidiHandler !=null){
            bleMidiHandler.checkShouldRemoveItem();
        }
    }

    static public void connectDevice(String index,String name){
        if(bleMidiHandler !=null){
            bleMidiHandler.connectDevice(index,name);
        }
    }
    static public void disConnectCurrentDevice(){
        if(bleMidiHandler !=null){
            bleMidiHandler.disconnectMidi();
        }
    }

    static public boolean isBLEReject(){
        if(bleMidiHandler !=null){
            return bleMidiHandler.rejectBLE();
        }
        else{
            return false;
        }
    }

    //发送Midi数据
    static public void sendUSBMidi(String data){
       // Only the bytes at index 1 and 2 of the parsed data are passed on, so the first byte is
       // not sent. The parse runs even when no USB handler exists.
       byte[] midi = MidiTools.hexStringToByteArray(data);
       if(usbMidiHandler!=null) {
           usbMidiHandler.sendMidiMessage(midi[1], midi[2]);
           Log.w("!!!!","SendUSB data>>>>"+midi[1]+"=="+midi[2]);
       }
    }

    static public void sendTodCmd(String data){
        if(usbMidiHandler!=null) {
            Log.w("Java sendTodCmd", "" + data);
            Log.w("Cable", "(cable & 15)----->4");
            usbMidiHandler.sendTODCmdMessage(data);
        }
    }


    static public void sendBLEMidi(String data){
        // Unlike the USB path, the whole parsed array goes to the BLE handler.
        byte[] midi = MidiTools.hexStringToByteArray(data);
        bleMidiHandler.sendBytesByBLE(midi);
    }

    /**
     * Opens the sound pool on first use, when soundPoolReady is false, then plays the given data.
     */
    static public void playWithMidiData(String midiData){
        if(MidiSoundPlayer.soundPoolReady ==false) {
            MidiSoundPlayer.openSoundPool(AppCfg.getAppContext());
        }
        MidiSoundPlayer.playMidiSound(midiData);
    }

    /**
     * Opens the sound pool in the same way as playWithMidiData, without playing anything.
     */
    static public void openMidiSound(){
        if(MidiSoundPlayer.soundPoolReady ==false) {
            MidiSoundPlayer.openSoundPool(AppCfg.getAppContext());
        }
    }
}
