/*
 * Runnable posted to the UI thread that hands one found network printer to the outer listener of
 * the SearchRunner behind the given NetworkSearchListener.
 */
package app.printer;

import info.NetworkPrinterInfo;

public class NetworkFoundNotifier implements Runnable {
    public final NetworkSearchListener listener;
    public final NetworkPrinterInfo printer;

    public NetworkFoundNotifier(NetworkSearchListener listener, NetworkPrinterInfo printer) {
        this.listener = listener;
        this.printer = printer;
    }

    @Override
    public void run() {
        listener.searchRunner.listener.onSearchNetworkPrinter(printer);
    }
}
