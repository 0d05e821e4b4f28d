/*
 * Links a PrinterView to printer search and connection. Searches go to a PrinterFinder, connects
 * go to PrinterManager.connect, and outcomes come back through the PrinterListener methods. Those
 * methods hide the loading indicator and pass the result to the view.
 */
package app.printer;

import android.content.Context;

import info.NetworkPrinterInfo;
import info.PrinterInfo;
import printer.PrinterView;

public class PrinterPresenter implements PrinterListener {

    public final PrinterView view;
    public final PrinterFinder searchManager;

    public PrinterPresenter(Context ctx, PrinterView view) {
        this.view = view;
        this.searchManager = new PrinterFinder();

        if (ctx == null) {
            throw new NullPointerException("the context cannot bu null");
        }

        if (view == null) {
            throw new NullPointerException("the view cannot be null");
        }

        // This registration is static, so the presenter hears about every PrinterManager.
        // release() is what removes it from the shared set.
        PrinterManager.addListener(this);
    }

    public void release() {
        PrinterManager.removeListener(this);
        stopSearch();
    }

    public void searchPrinters(PrinterFinder.PrinterSearchListener listener) {
        if (listener == null) {
            // A null listener starts no search.
            return;
        }
        searchManager.search(listener);
    }

    public void connectDevice(PrinterInfo device) {
        // Any running search is stopped before connecting.
        stopSearch();
        try {
            // Network devices connect without the loading indicator; other devices show it until a
            // connect result or an exception hides it.
            if (!(device instanceof NetworkPrinterInfo)) {
                view.showLoading();
            }
            PrinterManager.connect(device);
        } catch (Exception e) {
            e.printStackTrace();
            view.hideLoading();
        }
    }

    public void stopSearch() {
        searchManager.stopSearch();
    }

    @Override
    public void onPrinterConnectFail(PrinterManager pm) {
        view.hideLoading();
        view.onConnectResult(false);
    }

    @Override
    public void onPrinterConnected(PrinterManager pm) {
        view.hideLoading();
        view.onConnectResult(true);
    }

    @Override
    public void onPrinterDisconnect(PrinterManager pm) {
        view.onConnectResult(false);
    }
}
