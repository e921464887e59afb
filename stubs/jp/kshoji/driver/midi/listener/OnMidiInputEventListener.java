// Stand-in for the USB MIDI driver's OnMidiInputEventListener. The replacement input device calls
// note on, control change, system exclusive and system common.
package jp.kshoji.driver.midi.listener;

import jp.kshoji.driver.midi.device.MidiInputDevice;

public interface OnMidiInputEventListener {
    void onMidiSystemCommonMessage(MidiInputDevice sender, int cable, byte[] bytes);

    void onMidiSystemExclusive(MidiInputDevice sender, int cable, byte[] systemExclusive);

    void onMidiCableEvents(MidiInputDevice sender, int cable, int byte1, int byte2, int byte3);

    void onMidiNoteOff(MidiInputDevice sender, int cable, int channel, int note, int velocity);

    void onMidiNoteOn(MidiInputDevice sender, int cable, int channel, int note, int velocity);

    void onMidiPolyphonicAftertouch(MidiInputDevice sender, int cable, int channel, int note, int pressure);

    void onMidiControlChange(MidiInputDevice sender, int cable, int channel, int function, int value);

    void onMidiProgramChange(MidiInputDevice sender, int cable, int channel, int program);

    void onMidiChannelAftertouch(MidiInputDevice sender, int cable, int channel, int pressure);

    void onMidiPitchWheel(MidiInputDevice sender, int cable, int channel, int amount);

    void onMidiSingleByte(MidiInputDevice sender, int cable, int byte1);

    void onMidiActiveSensing(MidiInputDevice sender, int cable);

    void onMidiReset(MidiInputDevice sender, int cable);

    void onMidiMiscellaneousFunctionCodes(MidiInputDevice sender, int cable, int byte1, int byte2, int byte3);

    void onMidiTuneRequest(MidiInputDevice sender, int cable);

    void onMidiTimingClock(MidiInputDevice sender, int cable);

    void onMidiStart(MidiInputDevice sender, int cable);

    void onMidiContinue(MidiInputDevice sender, int cable);

    void onMidiStop(MidiInputDevice sender, int cable);

    void onMidiSongPositionPointer(MidiInputDevice sender, int cable, int position);

    void onMidiSongSelect(MidiInputDevice sender, int cable, int song);

    void onMidiTimeCodeQuarterFrame(MidiInputDevice sender, int cable, int timing);

    void onMidiRPNReceived(MidiInputDevice sender, int cable, int channel, int function, int value);

    void onMidiNRPNReceived(MidiInputDevice sender, int cable, int channel, int function, int value);

    void onMidiRPNReceived(MidiInputDevice sender, int cable, int channel, int function, int valueMsb, int valueLsb);

    void onMidiNRPNReceived(MidiInputDevice sender, int cable, int channel, int function, int valueMsb, int valueLsb);
}
