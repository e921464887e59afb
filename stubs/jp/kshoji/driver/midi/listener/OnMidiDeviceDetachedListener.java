// Stand-in for the USB MIDI driver's OnMidiDeviceDetachedListener.
package jp.kshoji.driver.midi.listener;

import android.hardware.usb.UsbDevice;

import jp.kshoji.driver.midi.device.MidiInputDevice;
import jp.kshoji.driver.midi.device.MidiOutputDevice;

public interface OnMidiDeviceDetachedListener {
    void onDeviceDetached(UsbDevice usbDevice);

    void onMidiInputDeviceDetached(MidiInputDevice midiInputDevice);

    void onMidiOutputDeviceDetached(MidiOutputDevice midiOutputDevice);
}
