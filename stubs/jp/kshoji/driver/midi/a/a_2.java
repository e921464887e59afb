// Stand-in for the USB MIDI driver's device watcher (packed short name): looks at UsbManager's
// devices once a second on the main thread, opens the MIDI streaming interface of each permitted
// device, and reports its input and output devices to the attach and detach listeners.
package jp.kshoji.driver.midi.a;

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

public final class a_2 implements Runnable {
    private static final long INTERVAL_MS = 1000;
    private static final int MIDI_STREAMING = 3;

    private final UsbManager usbManager;
    private final jp.kshoji.driver.midi.b.a_2 attachedListener;
    private final jp.kshoji.driver.midi.b.b detachedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Opened> opened = new HashMap<>();

    public a_2(Context context, UsbManager usbManager, jp.kshoji.driver.midi.b.a_2 attachedListener, jp.kshoji.driver.midi.b.b detachedListener) {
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
                    in == null ? null : new b(usbDevice, connection, in),
                    out == null ? null : new c(usbDevice, connection, out));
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
        final b input;
        final c output;

        Opened(UsbDevice usbDevice, UsbInterface usbInterface, UsbDeviceConnection connection, b input, c output) {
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
