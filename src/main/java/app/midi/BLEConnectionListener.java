/*
 * Callbacks for a Bluetooth MIDI connection: devices found with signal strength, connect errors,
 * refresh, system message bytes, connection state and note data.
 */
package app.midi;

public interface BLEConnectionListener {
    void bleOnDeviceFound(final String dName, final String dAddress,final double dRssi);
    void bleOnConnectError(final String errStr);
    void bleOnConnectingError(final String errStr);

    void bleOnRefresh();

    void bleOnSystemMessageData(final byte[] sData);

    void bleConnect(String dName, String dAddress, boolean connect);

    void bleOnMidiData(int note, int velocity);
}
