// Stand-in for the USB MIDI driver's input event listener (packed short name). The replacement
// input device calls note on, control change, system exclusive and system common.
package jp.kshoji.driver.midi.b;

import jp.kshoji.driver.midi.a.b;

public interface c {
    void onMidiSystemCommonMessage(b sender, int cable, byte[] bytes);

    void onMidiSystemExclusive(b sender, int cable, byte[] systemExclusive);

    void onMidiCableEvents(b sender, int cable, int byte1, int byte2, int byte3);

    void onMidiNoteOff(b sender, int cable, int channel, int note, int velocity);

    void onMidiNoteOn(b sender, int cable, int channel, int note, int velocity);

    void onMidiPolyphonicAftertouch(b sender, int cable, int channel, int note, int pressure);

    void onMidiControlChange(b sender, int cable, int channel, int function, int value);

    void onMidiProgramChange(b sender, int cable, int channel, int program);

    void onMidiChannelAftertouch(b sender, int cable, int channel, int pressure);

    void onMidiPitchWheel(b sender, int cable, int channel, int amount);

    void onMidiSingleByte(b sender, int cable, int byte1);

    void onMidiActiveSensing(b sender, int cable);

    void onMidiReset(b sender, int cable);

    void onMidiMiscellaneousFunctionCodes(b sender, int cable, int byte1, int byte2, int byte3);

    void onMidiTuneRequest(b sender, int cable);

    void onMidiTimingClock(b sender, int cable);

    void onMidiStart(b sender, int cable);

    void onMidiContinue(b sender, int cable);

    void onMidiStop(b sender, int cable);

    void onMidiSongPositionPointer(b sender, int cable, int position);

    void onMidiSongSelect(b sender, int cable, int song);

    void onMidiTimeCodeQuarterFrame(b sender, int cable, int timing);

    void onMidiRPNReceived(b sender, int cable, int channel, int function, int value);

    void onMidiNRPNReceived(b sender, int cable, int channel, int function, int value);

    void onMidiRPNReceived(b sender, int cable, int channel, int function, int valueMsb, int valueLsb);

    void onMidiNRPNReceived(b sender, int cable, int channel, int function, int valueMsb, int valueLsb);
}
