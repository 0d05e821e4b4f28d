/*
 * Handles USB accessory search callbacks for one SearchRunner. Found devices are forwarded on the
 * UI thread, and completion sets this source's mask bit.
 */
package app.printer;

import info.UsbDeviceInfo;

public class UsbAccessorySearchListener extends PrinterFinder.SearchListenerAdapter {

    public final SearchRunner searchRunner;

    public UsbAccessorySearchListener(SearchRunner searchRunner) {
        this.searchRunner = searchRunner;
    }

    @Override
    public void onSearchCompleted() {
        super.onSearchCompleted();
        // Bit 0 (value 1) marks the USB accessory search as done.
        searchRunner.markCompleted(1 << 0);
        searchRunner.tryFinish();
    }

    @Override
    public void onSearchUsbPrinter(UsbDeviceInfo printer) {
        super.onSearchUsbPrinter(printer);

        UiThread.post(new UsbAccessoryFoundNotifier(this, printer));
    }
}
