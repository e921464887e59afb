// Stand-in for the USB MIDI driver's device-attached listener (packed short name).
package jp.kshoji.driver.midi.b;

import android.hardware.usb.UsbDevice;

public interface a_2 {
    void onDeviceAttached(UsbDevice usbDevice);

    void onMidiInputDeviceAttached(jp.kshoji.driver.midi.a.b midiInputDevice);

    void onMidiOutputDeviceAttached(jp.kshoji.driver.midi.a.c midiOutputDevice);
}
