/*
 * Runnable posted to the UI thread that hands one found serial-port printer to the outer listener
 * of the SearchRunner behind the given SerialPortSearchListener.
 */
package app.printer;

import info.SerialPortPrinterInfo;

public class SerialPortFoundNotifier implements Runnable {
    public final SerialPortSearchListener listener;
    public final SerialPortPrinterInfo printer;

    public SerialPortFoundNotifier(SerialPortSearchListener listener, SerialPortPrinterInfo printer) {
        this.listener = listener;
        this.printer = printer;
    }

    @Override
    public void run() {
        listener.searchRunner.listener.onSearchSerialPortPrinter(printer);
    }
}
