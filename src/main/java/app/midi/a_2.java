package app.midi;

/**
 * A BLE device as found by a scan: name a, address b, rssi c.
 */
public class a_2 {
    public String a;
    public String b;
    public int c;
}
