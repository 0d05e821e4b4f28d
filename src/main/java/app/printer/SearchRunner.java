/*
 * Starts five printer searches in order: USB accessory, USB device, serial port, Wi-Fi and
 * Bluetooth. Each has its own listener, which ORs one bit into completedMask when its search
 * finishes and then calls tryFinish. Once all five bits are set, the outer listener's
 * onSearchCompleted is posted to the UI thread.
 */
package app.printer;

public class SearchRunner implements Runnable {
    public final PrinterFinder printerFinder;
    public final PrinterFinder.PrinterSearchListener listener;
    public int completedMask;

    public SearchRunner(PrinterFinder printerFinder, PrinterFinder.PrinterSearchListener listener) {
        this.printerFinder = printerFinder;
        this.listener = listener;
        this.completedMask = 0;
    }

    public void markCompleted(int mask) {
        completedMask |= mask;
    }

    public void tryFinish() {
        notifyIfAllCompleted();
    }

    @Override
    public void run() {
        printerFinder.startSearch(ConnectionType.USB_ACCESSORY, new UsbAccessorySearchListener(this));
        printerFinder.startSearch(ConnectionType.USB_DEVICE, new UsbDeviceSearchListener(this));
        printerFinder.startSearch(ConnectionType.SERIAL_PORT, new SerialPortSearchListener(this));
        printerFinder.startSearch(ConnectionType.WIFI, new NetworkSearchListener(this));
        printerFinder.startSearch(ConnectionType.BLUETOOTH, new BluetoothSearchListener(this));
    }

    public final void notifyIfAllCompleted() {
        // All five bits together make 31. After the USB accessory, USB device and serial searches
        // the mask is 7, Wi-Fi makes it 15 and Bluetooth 31. A bit set twice changes nothing, but
        // each tryFinish at 31 posts the completion again.
        if (completedMask == ((1 << 0) | (1 << 1) | (1 << 2) | (1 << 3) | (1 << 4))) {
            UiThread.post(new CompletionNotifier(this));
        }
    }
}
