package app.printer;

public enum ConnectionType {

    /**
     * Bluetooth connection type.
     */
    BLUETOOTH("BLUETOOTH"),

    /**
     * USB device connection type.
     */
    USB_DEVICE("USB_DEVICE"),

    /**
     * Serial port connection type.
     */
    SERIAL_PORT("SERIAL_PORT"),

    /**
     * USB accessory connection type.
     */
    USB_ACCESSORY("USB_ACCESSORY"),

    /**
     * Wi-Fi connection type.
     */
    WIFI("WIFI");

    private String name;

    /**
     * Each label equals the constant's name, so toString() returns the same text as name().
     */
    ConnectionType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

}
