/*
 * Runnable posted to the UI thread that passes one found UsbDeviceInfo to onSearchUsbPrinter on
 * the SearchRunner's outer listener.
 */
package app.printer;

import info.UsbDeviceInfo;

public class UsbAccessoryFoundNotifier implements Runnable {
    public final UsbAccessorySearchListener listener;
    public final UsbDeviceInfo printer;

    public UsbAccessoryFoundNotifier(UsbAccessorySearchListener listener, UsbDeviceInfo printer) {
        this.listener = listener;
        this.printer = printer;
    }

    @Override
    public void run() {
        listener.searchRunner.listener.onSearchUsbPrinter(printer);
    }
}
