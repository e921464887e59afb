/*
 * Holds one device's numeric id, name and address as public mutable fields.
 */
package app.midi;

class DeviceInfo {
    public int id;
    public String name;
    public String address;
}
