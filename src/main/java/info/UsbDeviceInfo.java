package info;

import android.hardware.usb.UsbAccessory;

/**
 * A printer attached as a USB accessory, connected through UsbAccessoryConnection.
 */
public class UsbDeviceInfo extends PrinterInfo {

    public final UsbAccessory device;

    public UsbDeviceInfo(UsbAccessory device) {
        this.device = device;
        this.name = device.getModel();
        this.address = device.getManufacturer();
    }

    public UsbAccessory getDevice() {
        return device;
    }
}
