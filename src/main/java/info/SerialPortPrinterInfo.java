/*
 * Describes a serial-port printer by its device path and baud rate. The name is the path's last
 * segment, so "/dev/ttyUSB0" is named "ttyUSB0", and the address is the full path.
 */
package info;

import java.io.File;

public class SerialPortPrinterInfo extends PrinterInfo {

    public final String portPath;
    public final int baudRate;

    public SerialPortPrinterInfo(String portPath, int baudRate) {
        this.portPath = portPath;
        this.baudRate = baudRate;
        this.name = new File(portPath).getName();
        this.address = portPath;
    }

    public String getPortPath() {
        return portPath;
    }

    public int getBaudRate() {
        return baudRate;
    }
}
