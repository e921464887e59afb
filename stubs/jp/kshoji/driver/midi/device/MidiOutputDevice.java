// Stand-in for the USB MIDI driver's MidiOutputDevice: encodes note on and system
// exclusive messages into 4-byte USB-MIDI event packets and writes them to the connection.
package jp.kshoji.driver.midi.device;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

public final class MidiOutputDevice {
    private static final int TIMEOUT_MS = 100;
    private final UsbDevice device;
    private final UsbDeviceConnection connection;
    private final UsbEndpoint endpoint;

    MidiOutputDevice(UsbDevice device, UsbDeviceConnection connection, UsbEndpoint endpoint) {
        this.device = device;
        this.connection = connection;
        this.endpoint = endpoint;
    }

    public String getProductName() {
        return device.getProductName();
    }

    /**
     * Note on.
     */
    public void sendMidiNoteOn(int cable, int channel, int note, int velocity) {
        send(cable, 0x9, 0x90 | (channel & 0xf), note, velocity);
    }

    /**
     * System exclusive, F0 to F7, three bytes a packet.
     */
    public void sendMidiSystemExclusive(int cable, byte[] systemExclusive) {
        for (int i = 0; i < systemExclusive.length; i += 3) {
            int left = systemExclusive.length - i;
            send(cable, left > 3 ? 0x4 : 0x4 + left, systemExclusive[i],
                    left > 1 ? systemExclusive[i + 1] : 0, left > 2 ? systemExclusive[i + 2] : 0);
        }
    }

    private synchronized void send(int cable, int codeIndex, int byte1, int byte2, int byte3) {
        byte[] packet = {(byte) (((cable & 0xf) << 4) | codeIndex), (byte) byte1, (byte) byte2, (byte) byte3};
        connection.bulkTransfer(endpoint, packet, packet.length, TIMEOUT_MS);
    }
}
