// Stand-in for the USB MIDI driver's device-detached listener (packed short name).
package jp.kshoji.driver.midi.b;

import android.hardware.usb.UsbDevice;

public interface b {
    void onDeviceDetached(UsbDevice usbDevice);

    void onMidiInputDeviceDetached(jp.kshoji.driver.midi.a.b midiInputDevice);

    void onMidiOutputDeviceDetached(jp.kshoji.driver.midi.a.c midiOutputDevice);
}
