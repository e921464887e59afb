// Stand-in for the USB MIDI driver's MidiDeviceConnectionWatcher: looks at UsbManager's
// devices once a second on the main thread, opens the MIDI streaming interface of each permitted
// device, and reports its input and output devices to the attach and detach listeners.
package jp.kshoji.driver.midi.device;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.kshoji.driver.midi.listener.OnMidiDeviceAttachedListener;
import jp.kshoji.driver.midi.listener.OnMidiDeviceDetachedListener;

public final class MidiDeviceConnectionWatcher implements Runnable {
    private static final long INTERVAL_MS = 1000;
    private static final int MIDI_STREAMING = 3;

    private final UsbManager usbManager;
    private final OnMidiDeviceAttachedListener attachedListener;
    private final OnMidiDeviceDetachedListener detachedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Opened> opened = new HashMap<>();

    public MidiDeviceConnectionWatcher(Context context, UsbManager usbManager, OnMidiDeviceAttachedListener attachedListener, OnMidiDeviceDetachedListener detachedListener) {
        this.usbManager = usbManager;
        this.attachedListener = attachedListener;
        this.detachedListener = detachedListener;
        handler.post(this);
    }

    @Override
    public void run() {
        Map<String, UsbDevice> devices = usbManager.getDeviceList();
        for (Iterator<Opened> it = opened.values().iterator(); it.hasNext(); ) {
            Opened device = it.next();
            if (!devices.containsKey(device.usbDevice.getDeviceName())) {
                it.remove();
                device.close();
            }
        }
        for (UsbDevice usbDevice : devices.values()) {
            // Devices without permission are skipped and never asked for, while the real watcher
            // requests USB permission itself.
            if (!opened.containsKey(usbDevice.getDeviceName()) && usbManager.hasPermission(usbDevice)) {
                open(usbDevice);
            }
        }
        handler.postDelayed(this, INTERVAL_MS);
    }

    private void open(UsbDevice usbDevice) {
        for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
            UsbInterface usbInterface = usbDevice.getInterface(i);
            if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_AUDIO || usbInterface.getInterfaceSubclass() != MIDI_STREAMING) {
                continue;
            }
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = endpoint;
                } else {
                    out = endpoint;
                }
            }
            UsbDeviceConnection connection = usbManager.openDevice(usbDevice);
            if (connection == null || !connection.claimInterface(usbInterface, true)) {
                return;
            }
            Opened device = new Opened(usbDevice, usbInterface, connection,
                    in == null ? null : new MidiInputDevice(usbDevice, connection, in),
                    out == null ? null : new MidiOutputDevice(usbDevice, connection, out));
            opened.put(usbDevice.getDeviceName(), device);
            attachedListener.onDeviceAttached(usbDevice);
            if (device.input != null) {
                attachedListener.onMidiInputDeviceAttached(device.input);
            }
            if (device.output != null) {
                attachedListener.onMidiOutputDeviceAttached(device.output);
            }
            return;
        }
    }

    private final class Opened {
        final UsbDevice usbDevice;
        final UsbInterface usbInterface;
        final UsbDeviceConnection connection;
        final MidiInputDevice input;
        final MidiOutputDevice output;

        Opened(UsbDevice usbDevice, UsbInterface usbInterface, UsbDeviceConnection connection, MidiInputDevice input, MidiOutputDevice output) {
            this.usbDevice = usbDevice;
            this.usbInterface = usbInterface;
            this.connection = connection;
            this.input = input;
            this.output = output;
        }

        void close() {
            if (input != null) {
                input.stop();
                detachedListener.onMidiInputDeviceDetached(input);
            }
            if (output != null) {
                detachedListener.onMidiOutputDeviceDetached(output);
            }
            detachedListener.onDeviceDetached(usbDevice);
            connection.releaseInterface(usbInterface);
            connection.close();
        }
    }
}
