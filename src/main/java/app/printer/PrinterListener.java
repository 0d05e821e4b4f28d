package app.printer;

/**
 * PrinterManager posts these callbacks on the UI thread to every listener registered through
 * addListener.
 */
public interface PrinterListener {

    /**
     * Called when the printer is unable to connect
     *
     * @param manager The PrinterManager object
     */
    void onPrinterConnectFail(PrinterManager manager);

    /**
     * Called when the printer connection is successful
     *
     * @param manager The PrinterManager object
     */
    void onPrinterConnected(PrinterManager manager);

    /**
     * Called when the printer has been disconnected
     *
     * @param manager The PrinterManager object
     */
    void onPrinterDisconnect(PrinterManager manager);

}
