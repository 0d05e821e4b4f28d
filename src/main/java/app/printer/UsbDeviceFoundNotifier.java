/*
 * Runnable posted to the UI thread that passes one found UsbPrinterInfo to onSearchUsbPrinter on
 * the SearchRunner's outer listener.
 */
package app.printer;

import info.UsbPrinterInfo;

public class UsbDeviceFoundNotifier implements Runnable {
    public final UsbDeviceSearchListener listener;
    public final UsbPrinterInfo printer;

    public UsbDeviceFoundNotifier(UsbDeviceSearchListener listener, UsbPrinterInfo printer) {
        this.listener = listener;
        this.printer = printer;
    }

    @Override
    public void run() {
        listener.searchRunner.listener.onSearchUsbPrinter(printer);
    }
}
