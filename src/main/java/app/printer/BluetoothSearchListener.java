/*
 * Handles Bluetooth search callbacks for one SearchRunner. Each found printer is forwarded on the
 * UI thread, and completion sets this source's bit in the runner's mask.
 */
package app.printer;

import info.BluetoothPrinterInfo;

public class BluetoothSearchListener extends PrinterFinder.SearchListenerAdapter {

    public final SearchRunner searchRunner;

    public BluetoothSearchListener(SearchRunner searchRunner) {
        this.searchRunner = searchRunner;
    }

    @Override
    public void onSearchBluetoothPrinter(BluetoothPrinterInfo device) {
        super.onSearchBluetoothPrinter(device);

        UiThread.post(new BluetoothFoundNotifier(this, device));
    }

    @Override
    public void onSearchCompleted() {
        super.onSearchCompleted();
        // Bit 4 (value 16) is Bluetooth's part of the five-bit mask.
        searchRunner.markCompleted(1 << 4);
        searchRunner.tryFinish();
    }
}
