/*
 * Runnable posted to the UI thread that hands one found Bluetooth printer to the outer listener of
 * the SearchRunner behind the given BluetoothSearchListener.
 */
package app.printer;

import info.BluetoothPrinterInfo;

public class BluetoothFoundNotifier implements Runnable {
    public final BluetoothSearchListener listener;
    public final BluetoothPrinterInfo printer;

    public BluetoothFoundNotifier(BluetoothSearchListener listener, BluetoothPrinterInfo printer) {
        this.listener = listener;
        this.printer = printer;
    }

    @Override
    public void run() {
        listener.searchRunner.listener.onSearchBluetoothPrinter(printer);
    }
}
