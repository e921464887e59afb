package app.midi;

/**
 * A BLE device as found by a scan.
 */
public class BLEDeviceModel {
    public String name;
    public String address;
    public int rssi;
}
