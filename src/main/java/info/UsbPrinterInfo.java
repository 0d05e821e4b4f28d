package info;

import android.hardware.usb.UsbDevice;

/**
 * A printer on the USB host bus, connected through UsbConnection.
 */
public class UsbPrinterInfo extends PrinterInfo {

    public final UsbDevice device;

    public UsbPrinterInfo(UsbDevice device) {
        this.device = device;
        this.name = device.getProductName() != null ? device.getProductName() : device.getDeviceName();
        this.address = device.getDeviceName();
    }

    public UsbDevice getDevice() {
        return device;
    }
}
