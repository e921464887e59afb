// Stand-in for the USB MIDI driver's MidiInputDevice: a thread reads 4-byte
// USB-MIDI event packets from the connection and calls the listener for note on, control change,
// system exclusive and system common messages.
package jp.kshoji.driver.midi.device;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import jp.kshoji.driver.midi.listener.OnMidiInputEventListener;

public final class MidiInputDevice {
    private final UsbDevice device;
    private final UsbDeviceConnection connection;
    private final UsbRequest request = new UsbRequest();
    private final Thread reader;
    private final ByteArrayOutputStream systemExclusive = new ByteArrayOutputStream();
    private volatile OnMidiInputEventListener listener;
    private volatile boolean running = true;

    MidiInputDevice(UsbDevice device, UsbDeviceConnection connection, UsbEndpoint endpoint) {
        this.device = device;
        this.connection = connection;
        request.initialize(connection, endpoint);
        reader = new Thread(this::read, "MidiInputDevice");
        reader.setDaemon(true);
        reader.start();
    }

    public void setMidiEventListener(OnMidiInputEventListener listener) {
        this.listener = listener;
    }

    public String getProductName() {
        return device.getProductName();
    }

    void stop() {
        running = false;
        reader.interrupt();
    }

    private void read() {
        ByteBuffer packet = ByteBuffer.allocate(4);
        try {
            while (running) {
                packet.clear();
                if (!request.queue(packet, 4) || connection.requestWait() != request) {
                    continue;
                }
                OnMidiInputEventListener l = listener;
                if (l != null) {
                    dispatch(l, packet.array());
                }
            }
        } catch (RuntimeException e) {
            // the connection went away
        } finally {
            request.close();
        }
    }

    private void dispatch(OnMidiInputEventListener l, byte[] p) {
        int cable = (p[0] >> 4) & 0xf;
        int codeIndex = p[0] & 0xf;
        int status = p[1] & 0xff;
        switch (codeIndex) {
            case 0x2:
            case 0x3:
                l.onMidiSystemCommonMessage(this, cable, Arrays.copyOfRange(p, 1, codeIndex + 1));
                break;
            case 0x4:
                systemExclusive.write(p, 1, 3);
                break;
            case 0x5:
                if (systemExclusive.size() == 0 && status != 0xf7) {
                    l.onMidiSystemCommonMessage(this, cable, Arrays.copyOfRange(p, 1, 2));
                    break;
                }
                // a system exclusive message ending with one byte
            case 0x6:
            case 0x7:
                systemExclusive.write(p, 1, codeIndex - 4);
                l.onMidiSystemExclusive(this, cable, systemExclusive.toByteArray());
                systemExclusive.reset();
                break;
            case 0x9:
                l.onMidiNoteOn(this, cable, status & 0xf, p[2] & 0x7f, p[3] & 0x7f);
                break;
            case 0xb:
                l.onMidiControlChange(this, cable, status & 0xf, p[2] & 0x7f, p[3] & 0x7f);
                break;
            // Note off, program change, pitch wheel and the other code indexes are dropped here;
            // the real driver calls their listener methods.
            default:
                break;
        }
    }
}
