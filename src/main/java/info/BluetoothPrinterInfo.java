/*
 * Wraps a Bluetooth device as a printer entry, copying its name and hardware address when built.
 */
package info;

import android.bluetooth.BluetoothDevice;

public class BluetoothPrinterInfo extends PrinterInfo {

    public final BluetoothDevice device;

    public BluetoothPrinterInfo(BluetoothDevice device) {
        this.device = device;
        this.name = device.getName();
        this.address = device.getAddress();
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
