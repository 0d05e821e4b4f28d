/*
 * Handles USB device search callbacks for one SearchRunner. Found printers are forwarded on the UI
 * thread, and completion sets this source's mask bit.
 */
package app.printer;

import info.UsbPrinterInfo;

public class UsbDeviceSearchListener extends PrinterFinder.SearchListenerAdapter {
    public final SearchRunner searchRunner;

    public UsbDeviceSearchListener(SearchRunner searchRunner) {
        this.searchRunner = searchRunner;
    }

    @Override
    public void onSearchCompleted() {
        super.onSearchCompleted();
        // Bit 1 (value 2) marks the USB device search as done.
        searchRunner.markCompleted(1 << 1);
        searchRunner.tryFinish();
    }

    @Override
    public void onSearchUsbPrinter(UsbPrinterInfo printer) {
        super.onSearchUsbPrinter(printer);

        UiThread.post(new UsbDeviceFoundNotifier(this, printer));
    }
}
