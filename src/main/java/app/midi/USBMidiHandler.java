/*
 * Connects to USB MIDI devices through the kshoji MIDI driver and relays their traffic to one
 * USBConnectionListener. A MidiDeviceConnectionWatcher built in the constructor calls the inner
 * attach and detach handlers. Those handlers keep at most one input and one output device and post
 * the outer callbacks to the main looper, where onConnectJudge reports a connection only while
 * both devices are held. The held input device delivers its events to this object: SysEx and
 * system common bytes go to usbOnMidiData, and note-ons go to usbDriverMidiData. Controller 4 sets
 * a flag that turns open hi-hat note 46 into 42. The listener must be set before any device
 * attaches or sends data.
 */
package app.midi;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import jp.kshoji.driver.midi.device.MidiDeviceConnectionWatcher;
import jp.kshoji.driver.midi.device.MidiInputDevice;
import jp.kshoji.driver.midi.device.MidiOutputDevice;
import jp.kshoji.driver.midi.listener.OnMidiDeviceAttachedListener;
import jp.kshoji.driver.midi.listener.OnMidiDeviceDetachedListener;
import jp.kshoji.driver.midi.listener.OnMidiInputEventListener;

public class USBMidiHandler implements OnMidiDeviceAttachedListener, OnMidiDeviceDetachedListener, OnMidiInputEventListener {
    public USBConnectionListener listener;

    /**
     * Both are written first by the inner handlers and again by the outer callbacks;
     * onConnectJudge treats the link as up only when both are non-null.
     */
    MidiInputDevice midiInputDevice = null;
    MidiOutputDevice midiOutputDevice = null;
    // Device attached/detached area
    OnMidiDeviceAttachedListener deviceAttachedListener = null;
    OnMidiDeviceDetachedListener deviceDetachedListener = null;

    // Device attached/detached watcher
    private MidiDeviceConnectionWatcher deviceConnectionWatcher = null;
    /**
     * Set by controller 4 in onMidiControlChange and read by onMidiNoteOn; it starts false, so
     * notes pass unchanged until the device sends that controller.
     */
    private boolean hihatOpenControl = false;

    public void setListener(USBConnectionListener listener) {
        this.listener = listener;
    }

    public USBMidiHandler(Activity activity) {
        // The watcher gets the application context rather than the activity, plus the USB manager
        // and the two inner handlers that receive attach and detach events.
        UsbManager usbManager = (UsbManager) activity.getApplicationContext().getSystemService(Context.USB_SERVICE);

        // device attached/detached
        deviceAttachedListener = new DeviceAttachedHandler();
        deviceDetachedListener = new DeviceDetachedHandler();
        deviceConnectionWatcher = new MidiDeviceConnectionWatcher(activity.getApplicationContext(), usbManager, deviceAttachedListener, deviceDetachedListener);
    }
    /**
     * Reports the input device's product name with true while both devices are held, else an empty
     * name with false. It runs after every attach and detach, so the listener may get repeated
     * reports of the same state.
     */
    public void onConnectJudge(){
        if(midiInputDevice!=null&&midiOutputDevice!=null){
            listener.usbConnect(midiInputDevice.getProductName(),true);
        }else{
            listener.usbConnect("",false);
        }
    }

    // sending MIDI data
    public void sendMidiMessage(int data2, int data3) {
        // Sends a note-on on cable 0, channel 9, with data2 as note and data3 as velocity; with no
        // output device held the message is dropped silently.
        if (midiOutputDevice != null) {
            midiOutputDevice.sendMidiNoteOn(0,9,data2, data3);
        }
    }
    public void sendTODCmdMessage(String iKitAdjust){
        // The hex string is converted by MidiTools.hexStringToByteArray and sent as one System
        // Exclusive message on cable 0, or dropped when no output device is held.
        if (midiOutputDevice != null) {
            midiOutputDevice.sendMidiSystemExclusive(0,MidiTools.hexStringToByteArray(iKitAdjust));
        }
    }


    /**
     * Keeps the first input and output device that attach and ignores later ones until the held
     * one detaches.
     */
    final class DeviceAttachedHandler implements OnMidiDeviceAttachedListener {

        @Override
        public void onMidiInputDeviceAttached(final MidiInputDevice midiInputDevice) {
            // A second input device is ignored entirely: it gets no event listener, so its notes
            // never reach this handler.
            if (USBMidiHandler.this.midiInputDevice != null) {
                return;
            }

            // Registering this object is what routes the device's notes, controllers and SysEx to
            // the onMidi callbacks below.
            midiInputDevice.setMidiEventListener(USBMidiHandler.this);

            // Stored before the post so the field is set at once; the posted outer callback stores
            // the same device and then reports.
            USBMidiHandler.this.midiInputDevice = midiInputDevice;

            // The report is posted to the main thread's looper, so listener.usbConnect is called
            // there.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    USBMidiHandler.this.onMidiInputDeviceAttached(midiInputDevice);
                }
            });
        }

        @Override
        public void onMidiOutputDeviceAttached(final MidiOutputDevice midiOutputDevice) {
            // Same first-device rule as for input; an output device gets no event listener because
            // it is only written to.
            if (USBMidiHandler.this.midiOutputDevice != null) {
                return;
            }

            USBMidiHandler.this.midiOutputDevice = midiOutputDevice;

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    USBMidiHandler.this.onMidiOutputDeviceAttached(midiOutputDevice);
                }
            });
        }

        @Override
        public void onDeviceAttached(UsbDevice usbDevice) {
            // do nothing;
        }
    }

    /**
     * Clears a held device only if it is the one detaching, then posts the outer callback so the
     * listener hears the new state.
     */
    final class DeviceDetachedHandler implements OnMidiDeviceDetachedListener {
        @Override
        public void onMidiInputDeviceDetached(final MidiInputDevice midiInputDevice) {
            // The identity check keeps the held device when an ignored second device detaches.
            if (USBMidiHandler.this.midiInputDevice != null && USBMidiHandler.this.midiInputDevice == midiInputDevice) {
                USBMidiHandler.this.midiInputDevice = null;
            }

            // Unhooks this object so the detached device sends no further events here.
            midiInputDevice.setMidiEventListener(null);

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    USBMidiHandler.this.onMidiInputDeviceDetached(midiInputDevice);
                }
            });
        }

        @Override
        public void onMidiOutputDeviceDetached(final MidiOutputDevice midiOutputDevice) {
            if (USBMidiHandler.this.midiOutputDevice != null && USBMidiHandler.this.midiOutputDevice == midiOutputDevice) {
                USBMidiHandler.this.midiOutputDevice = null;
            }

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    USBMidiHandler.this.onMidiOutputDeviceDetached(midiOutputDevice);
                }
            });
        }

        @Override
        public void onDeviceDetached(UsbDevice usbDevice) {
            // do nothing;
        }
    }

    /**
     * These outer USB-level callbacks only log; the watcher is given the inner handlers, whose
     * versions of them do nothing.
     */
    @Override
    public void onDeviceAttached(UsbDevice usbDevice) {
        Log.w("111====>A","====<");
    }
    @Override
    public void onDeviceDetached(UsbDevice usbDevice) {
        Log.w("111====>D","====<");
    }

    @Override
    public void onMidiInputDeviceAttached(final MidiInputDevice midiInputDevice) {
        // Reached only through the inner handler's post, on the main thread; the write repeats the
        // value already stored before reporting.
        this.midiInputDevice = midiInputDevice;
        onConnectJudge();
    }

    @Override
    public void onMidiInputDeviceDetached(final MidiInputDevice midiInputDevice) {
        // only the device held; an ignored second device leaves it in place
        if (this.midiInputDevice == midiInputDevice) this.midiInputDevice = null;
        onConnectJudge();
    }

    @Override
    public void onMidiOutputDeviceAttached(MidiOutputDevice midiOutputDevice) {
        // Same pattern as input: repeat the stored value, then report the combined state.
        this.midiOutputDevice = midiOutputDevice;
        onConnectJudge();
    }

    @Override
    public void onMidiOutputDeviceDetached(MidiOutputDevice midiOutputDevice) {
        if (this.midiOutputDevice == midiOutputDevice) this.midiOutputDevice = null;
        onConnectJudge();
    }

    @Override
    public void onMidiSystemCommonMessage(final MidiInputDevice midiInputDevice, int cable, byte[] bytes) {
        // System common bytes are passed on as received, through the same usbOnMidiData callback
        // as SysEx.
        Log.w("!!!!!!","onMidiSystemCommonMessage"+ MidiTools.bytesToHexString(bytes));
        listener.usbOnMidiData(bytes);
    }

    @Override
    public void onMidiSystemExclusive(final MidiInputDevice midiInputDevice, int cable, byte[] systemExclusive) {
        Log.w("!!!!!!","onMidiSystemExclusive:"+MidiTools.bytesToHexString(systemExclusive));
        listener.usbOnMidiData(systemExclusive);
    }

    /**
     * Ignored, like every empty callback from here down: note-off, aftertouch, program change,
     * pitch wheel, realtime, song and RPN/NRPN events reach no listener.
     */
    @Override
    public void onMidiCableEvents(final MidiInputDevice midiInputDevice, int cable, int byte1, int byte2, int byte3) {
    }
    @Override
    public void onMidiNoteOff(final MidiInputDevice midiInputDevice, int cable, int channel, int note, int velocity) {
    }

    @Override
    public void onMidiNoteOn(final MidiInputDevice midiInputDevice, int cable, int channel, int note, int velocity) {
        // while the hi-hat is closed, open hi-hat notes play as closed
        if(hihatOpenControl) {
            // Example: note 46 with velocity 100 arrives as usbDriverMidiData(42, 100); every
            // other note, and note 46 while the flag is false, passes unchanged.
            if(note==46) note = 42;
        }
        // Cable and channel are not checked here, so note-ons on every channel reach the listener,
        // unlike controller 4, which counts only on cable 0, channel 9.
        listener.usbDriverMidiData(note,velocity);
    }

    @Override
    public void onMidiPolyphonicAftertouch(final MidiInputDevice midiInputDevice, int cable, int channel, int note, int pressure) {
    }

    @Override
    public void onMidiControlChange(final MidiInputDevice midiInputDevice, int cable, int channel, int function, int value) {
        // For a device whose product name contains "EDM200", controller 4 works as a threshold: 0 to 64
        // clears the flag and 65 to 127 sets it. Other devices change the flag only at exactly 0
        // or 127, and values in between keep the previous state.
        if(midiInputDevice.getProductName().contains("EDM200")) {
            // Only controller 4 on cable 0, channel 9 (the channel sendMidiMessage writes to)
            // changes the flag; every other controller is ignored.
            if (cable == 0 && channel == 9) {
                if (function == 4) {
                    if (value <= 64) {
                        hihatOpenControl = false;
                    } else {
                        hihatOpenControl = true;
                    }
                }
            }
        } else {
            if (cable == 0 && channel == 9) {
                if (function == 4) {
                    // Example: a sweep of 0, 30, 127, 90 leaves the flag false, false, true, true.
                    if (value == 0) {
                        hihatOpenControl = false;
                    } else if (value == 127) {
                        hihatOpenControl = true;
                    }
                }
            }
        }
    }

    @Override
    public void onMidiProgramChange(final MidiInputDevice midiInputDevice, int cable, int channel, int program) {
    }

    @Override
    public void onMidiChannelAftertouch(final MidiInputDevice midiInputDevice, int cable, int channel, int pressure) {
    }

    @Override
    public void onMidiPitchWheel(final MidiInputDevice midiInputDevice, int cable, int channel, int amount) {
    }

    @Override
    public void onMidiSingleByte(final MidiInputDevice midiInputDevice, int cable, int byte1) {
    }

    @Override
    public void onMidiActiveSensing(final MidiInputDevice midiInputDevice, int cable) {
    }

    @Override
    public void onMidiReset(final MidiInputDevice midiInputDevice, int cable) {
    }

    @Override
    public void onMidiMiscellaneousFunctionCodes(final MidiInputDevice midiInputDevice, int cable, int byte1, int byte2, int byte3) {
    }

    @Override
    public void onMidiTuneRequest(final MidiInputDevice midiInputDevice, int cable) {
    }

    @Override
    public void onMidiTimingClock(final MidiInputDevice midiInputDevice, int cable) {
    }

    @Override
    public void onMidiStart(final MidiInputDevice midiInputDevice, int cable) {
    }

    @Override
    public void onMidiContinue(final MidiInputDevice midiInputDevice, int cable) {
    }

    @Override
    public void onMidiStop(final MidiInputDevice midiInputDevice, int cable) {
    }

    @Override
    public void onMidiSongPositionPointer(final MidiInputDevice midiInputDevice, int cable, int position) {
    }

    @Override
    public void onMidiSongSelect(final MidiInputDevice midiInputDevice, int cable, int song) {
    }

    @Override
    public void onMidiTimeCodeQuarterFrame(final MidiInputDevice sender, final int cable, final int timing) {
    }

    @Override
    public void onMidiRPNReceived(final MidiInputDevice midiInputDevice, int cable, int channel, int function, int value) {
    }

    @Override
    public void onMidiNRPNReceived(final MidiInputDevice midiInputDevice, int cable, int channel, int function, int value) {
    }

    /**
     * The six-argument overloads carry the value as separate MSB and LSB and are ignored as well.
     */
    @Override
    public void onMidiRPNReceived(final MidiInputDevice midiInputDevice, int cable, int channel, int function, int valueMsb, int valueLsb) {
    }

    @Override
    public void onMidiNRPNReceived(final MidiInputDevice midiInputDevice, int cable, int channel, int function, int valueMsb, int valueLsb) {
    }
}
