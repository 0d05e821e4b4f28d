/*
 * Handles serial-port search callbacks for one SearchRunner. Each found printer is forwarded on
 * the UI thread, and completion sets this source's bit in the runner's mask.
 */
package app.printer;

import info.SerialPortPrinterInfo;

public class SerialPortSearchListener extends PrinterFinder.SearchListenerAdapter {

    public final SearchRunner searchRunner;

    public SerialPortSearchListener(SearchRunner searchRunner) {
        this.searchRunner = searchRunner;
    }

    @Override
    public void onSearchCompleted() {
        super.onSearchCompleted();
        // Bit 2 (value 4) marks the serial-port search as done.
        searchRunner.markCompleted(1 << 2);
        searchRunner.tryFinish();
    }

    @Override
    public void onSearchSerialPortPrinter(SerialPortPrinterInfo device) {
        super.onSearchSerialPortPrinter(device);

        UiThread.post(new SerialPortFoundNotifier(this, device));
    }
}
