/*
 * Receives USBMidiHandler's raw message bytes, connection state, and note-on number with velocity.
 */
package app.midi;

public interface USBConnectionListener {
    void usbOnMidiData(final byte[] sData);

    void usbConnect(String dName, boolean connect);

    void usbDriverMidiData(final int eData, final int vData);
}
