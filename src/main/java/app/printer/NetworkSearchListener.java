/*
 * Handles Wi-Fi search callbacks for one SearchRunner. Found printers are forwarded on the UI
 * thread, and completion sets this source's mask bit.
 */
package app.printer;

import info.NetworkPrinterInfo;

public class NetworkSearchListener extends PrinterFinder.SearchListenerAdapter {
    public final SearchRunner searchRunner;

    public NetworkSearchListener(SearchRunner searchRunner) {
        this.searchRunner = searchRunner;
    }

    @Override
    public void onSearchCompleted() {
        super.onSearchCompleted();
        // Bit 3 (value 8) marks the Wi-Fi search as done.
        searchRunner.markCompleted(1 << 3);
        searchRunner.tryFinish();
    }

    @Override
    public void onSearchNetworkPrinter(NetworkPrinterInfo device) {
        super.onSearchNetworkPrinter(device);

        UiThread.post(new NetworkFoundNotifier(this, device));
    }
}
