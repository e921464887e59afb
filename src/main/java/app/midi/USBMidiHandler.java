package app.midi;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import jp.kshoji.driver.midi.b.c;

/**
 * Receives MIDI events from the USB driver and reports a connection only when both an input and an
 * output device are held.
 */
public class USBMidiHandler implements jp.kshoji.driver.midi.b.a_2, jp.kshoji.driver.midi.b.b, c {
    public USBConnectionListener listener;

    jp.kshoji.driver.midi.a.b midiInputDevice = null;
    jp.kshoji.driver.midi.a.c midiOutputDevice = null;
    // Device attached/detached area
    jp.kshoji.driver.midi.b.a_2 deviceAttachedListener = null;
    jp.kshoji.driver.midi.b.b deviceDetachedListener = null;

    // Device attached/detached watcher
    private jp.kshoji.driver.midi.a.a_2 deviceConnectionWatcher = null;
    private boolean hihatOpenControl = false;

    public void setListener(USBConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * The watcher gets the application context rather than the activity.
     */
    public USBMidiHandler(Activity activity) {
        UsbManager usbManager = (UsbManager) activity.getApplicationContext().getSystemService(Context.USB_SERVICE);

        // device attached/detached
        deviceAttachedListener = new DeviceAttachedHandler();
        deviceDetachedListener = new DeviceDetachedHandler();
        deviceConnectionWatcher = new jp.kshoji.driver.midi.a.a_2(activity.getApplicationContext(), usbManager, deviceAttachedListener, deviceDetachedListener);
    }
    /**
     * Reports a connection only when both an input and an output device are set; otherwise it
     * reports an empty name. The listener must be set first.
     */
    public void onConnectJudge(){
        if(midiInputDevice!=null&&midiOutputDevice!=null){
            listener.usbConnect(midiInputDevice.c(),true);
        }else{
            listener.usbConnect("",false);
        }
    }

    // sending MIDI data
    public void sendMidiMessage(int data2, int data3) {
        if (midiOutputDevice != null) {
            // Channel 9 is the same zero-based channel that onMidiControlChange checks.
            midiOutputDevice.a(0,9,data2, data3);
        }
    }
    public void sendTODCmdMessage(String iKitAdjust){
        if (midiOutputDevice != null) {
            midiOutputDevice.a(0,MidiTools.hexStringToByteArray(iKitAdjust));
        }
    }


    /**
     * Keeps the first input and output device seen, and ignores later ones until they are
     * detached.
     */
    final class DeviceAttachedHandler implements jp.kshoji.driver.midi.b.a_2 {

        @Override
        public void onMidiInputDeviceAttached(final jp.kshoji.driver.midi.a.b midiInputDevice) {
            if (USBMidiHandler.this.midiInputDevice != null) {
                return;
            }

            midiInputDevice.a(USBMidiHandler.this);

            USBMidiHandler.this.midiInputDevice = midiInputDevice;

            // Hands the state change to the main thread, so onConnectJudge and the listener run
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
        public void onMidiOutputDeviceAttached(final jp.kshoji.driver.midi.a.c midiOutputDevice) {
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

    final class DeviceDetachedHandler implements jp.kshoji.driver.midi.b.b {
        @Override
        public void onMidiInputDeviceDetached(final jp.kshoji.driver.midi.a.b midiInputDevice) {
            // Clears the field only if it holds this same device, so detaching a device that was
            // ignored keeps the current one.
            if (USBMidiHandler.this.midiInputDevice != null && USBMidiHandler.this.midiInputDevice == midiInputDevice) {
                USBMidiHandler.this.midiInputDevice = null;
            }

            midiInputDevice.a(null);

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    USBMidiHandler.this.onMidiInputDeviceDetached(midiInputDevice);
                }
            });
        }

        @Override
        public void onMidiOutputDeviceDetached(final jp.kshoji.driver.midi.a.c midiOutputDevice) {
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
     * These two overrides only log; attach and detach are handled by the inner handler classes.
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
    public void onMidiInputDeviceAttached(final jp.kshoji.driver.midi.a.b midiInputDevice) {
        this.midiInputDevice = midiInputDevice;
        onConnectJudge();
    }

    @Override
    public void onMidiInputDeviceDetached(final jp.kshoji.driver.midi.a.b midiInputDevice) {
        // only the device held; an ignored second device leaves it in place
        if (this.midiInputDevice == midiInputDevice) this.midiInputDevice = null;
        onConnectJudge();
    }

    @Override
    public void onMidiOutputDeviceAttached(jp.kshoji.driver.midi.a.c midiOutputDevice) {
        this.midiOutputDevice = midiOutputDevice;
        onConnectJudge();
    }

    @Override
    public void onMidiOutputDeviceDetached(jp.kshoji.driver.midi.a.c midiOutputDevice) {
        if (this.midiOutputDevice == midiOutputDevice) this.midiOutputDevice = null;
        onConnectJudge();
    }

    @Override
    public void onMidiSystemCommonMessage(final jp.kshoji.driver.midi.a.b midiInputDevice, int cable, byte[] bytes) {
        Log.w("!!!!!!","onMidiSystemCommonMessage"+ MidiTools.bytesToHexString(bytes));
        listener.usbOnMidiData(bytes);
    }

    @Override
    public void onMidiSystemExclusive(final jp.kshoji.driver.midi.a.b midiInputDevice, int cable, byte[] systemExclusive) {
        Log.w("!!!!!!","onMidiSystemExclusive:"+MidiTools.bytesToHexString(systemExclusive));
        listener.usbOnMidiData(systemExclusive);
    }

    @Override
    public void onMidiCableEvents(final jp.kshoji.driver.midi.a.b midiInputDevice, int cable, int i1, int i2, int i3) {
    }
    @Override
    public void onMidiNoteOff(final jp.kshoji.driver.midi.a.b midiInputDevice, int cable, int channel, int note, int velocity) {
    }

    /**
     * Notes are forwarded whatever the cable or channel. Only 46 is remapped, to 42, and only
     * while hihatOpenControl is true.
     */
    @Override
    public void onMidiNoteOn(final jp.kshoji.driver.midi.a.b midiInputDevice, int cable, int channel, int note, int velocity) {
        // while the hi-hat is closed, open hi-hat notes play as closed
        if(hihatOpenControl) {
            if(note==46) note = 42;
        }
        listener.usbDriverMidiData(note,velocity);
    }

    @Override
    public void onMidiPolyphonicAftertouch(final jp.kshoji.driver.midi.a.b midiInputDevice, int cable, int channel, int note, int pressure) {
    }

    @Override
    public void onMidiControlChange(final jp.kshoji.driver.midi.a.b midiInputDevice, int cable, int channel, int function, int value) {
        // For a device whose c() contains "EDM200", controller 4 works as a threshold: 0 to 64
        // clears the flag and 65 to 127 sets it. Other devices change the flag only at exactly 0
        // or 127, and values in between keep the previous state.
        if(midiInputDevice.c().contains("EDM200")) {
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
    public void onMidiProgramChange(final jp.kshoji.driver.midi.a.b midiInputDevice, int cable, int channel, int program) {
    }

    @Override
    public void onMidiChannelAftertouch(final jp.kshoji.driver.midi.a.b midiInputDevice, int cable, int channel, int pressure) {
    }

    @Override
    public void onMidiPitchWheel(final jp.kshoji.driver.midi.a.b midiInputDevice, int cable, int channel, int amount) {
    }

    @Override
    public void onMidiSingleByte(final jp.kshoji.driver.midi.a.b midiInputDevice, int cable, int byte1) {
    }

    @Override
    public void onMidiActiveSensing(final jp.kshoji.driver.midi.a.b midiInputDevice, int cable) {
    }

    @Override
    public void onMidiReset(final jp.kshoji.driver.midi.a.b midiInputDevice, int cable) {
    }

    @Override
    public void onMidiMiscellaneousFunctionCodes(final jp.kshoji.driver.midi.a.b midiInputDevice, int cable, int byte1, int byte2, int byte3) {
    }

    @Override
    public void onMidiTuneRequest(final jp.kshoji.driver.midi.a.b midiInputDevice, int cable) {
    }

    @Override
    public void onMidiTimingClock(final jp.kshoji.driver.midi.a.b midiInputDevice, int cable) {
    }

    @Override
    public void onMidiStart(final jp.kshoji.driver.midi.a.b midiInputDevice, int cable) {
    }

    @Override
    public void onMidiContinue(final jp.kshoji.driver.midi.a.b midiInputDevice, int cable) {
    }

    @Override
    public void onMidiStop(final jp.kshoji.driver.midi.a.b midiInputDevice, int cable) {
    }

    @Override
    public void onMidiSongPositionPointer(final jp.kshoji.driver.midi.a.b midiInputDevice, int cable, int position) {
    }

    @Override
    public void onMidiSongSelect(final jp.kshoji.driver.midi.a.b midiInputDevice, int cable, int song) {
    }

    @Override
    public void onMidiTimeCodeQuarterFrame(final jp.kshoji.driver.midi.a.b sender, final int cable, final int timing) {
    }

    @Override
    public void onMidiRPNReceived(final jp.kshoji.driver.midi.a.b midiInputDevice, int cable, int channel, int function, int value) {
    }

    @Override
    public void onMidiNRPNReceived(final jp.kshoji.driver.midi.a.b midiInputDevice, int cable, int channel, int function, int value) {
    }

    @Override
    public void onMidiRPNReceived(final jp.kshoji.driver.midi.a.b midiInputDevice, int cable, int channel, int function, int valueMsb, int valueLsb) {
    }

    @Override
    public void onMidiNRPNReceived(final jp.kshoji.driver.midi.a.b midiInputDevice, int cable, int channel, int function, int valueMsb, int valueLsb) {
    }
}
