// Stand-in for the USB MIDI driver's OnMidiDeviceAttachedListener.
package jp.kshoji.driver.midi.listener;

import android.hardware.usb.UsbDevice;

import jp.kshoji.driver.midi.device.MidiInputDevice;
import jp.kshoji.driver.midi.device.MidiOutputDevice;

public interface OnMidiDeviceAttachedListener {
    void onDeviceAttached(UsbDevice usbDevice);

    void onMidiInputDeviceAttached(MidiInputDevice midiInputDevice);

    void onMidiOutputDeviceAttached(MidiOutputDevice midiOutputDevice);
}
