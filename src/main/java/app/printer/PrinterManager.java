/*
 * Owns one printer connection and tracks its state through a small state machine driven by
 * callbacks on stateListener. The static connect picks a connection class from the device's
 * runtime type and passes it to connectWith, which sets state 1 and starts it. onConnected,
 * onConnectFailed and onDisconnected then move between the four states, retry dropped connections
 * when autoReconnect is set, keep connectedPrinters current and post results to the registered
 * PrinterListeners on the UI thread. The listener set and the connected list are static, so every
 * manager shares them.
 */
package app.printer;

import android.content.Context;

import com.prideza.sdk2.PrinterContentProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import info.BluetoothPrinterInfo;
import info.NetworkPrinterInfo;
import info.PrinterInfo;
import info.SerialPortPrinterInfo;
import info.UsbDeviceInfo;
import info.UsbPrinterInfo;

public class PrinterManager {

    /**
     * Each registered listener hears about the connects, failures and disconnects of every
     * manager. Because it is a HashSet, adding the same listener twice keeps only one entry.
     */
    public static final Set<PrinterListener> listeners = new HashSet<>();
    /**
     * A manager is added on its first successful connect and removed only when a disconnect
     * becomes final; a manager that is reconnecting stays in the list.
     */
    public static final List<PrinterManager> connectedPrinters = new ArrayList<>();

    public final Context context;
    public PrinterConnection connection;
    public PrinterInfo device;

    /**
     * When this is on, a dropped connection (state 3) is retried up to maxRetries times before the
     * disconnect is reported.
     */
    public boolean autoReconnect = false;
    public int maxRetries = 3; // auto reconnect count;

    /**
     * Creates a new manager on every call and returns nothing; callers learn the outcome only
     * through PrinterListener callbacks.
     */
    public static void connect(PrinterInfo device) {
        PrinterManager manager = new PrinterManager();
        Context context = manager.context;

        manager.device = device;

        PrinterConnection connection;
        if (device instanceof BluetoothPrinterInfo) {
            PrinterLog.debug("Printer", "connectByBlueTooth " + device.getName());
            connection = new BluetoothConnection(context, ((BluetoothPrinterInfo) device).getDevice().getAddress(), manager.stateListener);
        } else if (device instanceof UsbPrinterInfo) {
            // UsbPrinterInfo is served by UsbConnection, while UsbDeviceInfo below gets a
            // UsbAccessoryConnection.
            PrinterLog.debug("Printer", "connectByUsb " + device.getName());
            connection = new UsbConnection(context, ((UsbPrinterInfo) device).getDevice(), manager.stateListener);
        } else if (device instanceof UsbDeviceInfo) {
            PrinterLog.debug("Printer", "connectByUsb " + device.getName());
            connection = new UsbAccessoryConnection(context, ((UsbDeviceInfo) device).getDevice(), manager.stateListener);
        } else if (device instanceof NetworkPrinterInfo) {
            NetworkPrinterInfo printerServer = (NetworkPrinterInfo) device;
            PrinterLog.debug("Printer", "connectByTcp " + printerServer.getIp() + ":" + printerServer.getPort());
            connection = new NetworkConnection(context, printerServer.getIp(), printerServer.getPort(), manager.stateListener);
        } else if (device instanceof SerialPortPrinterInfo) {
            SerialPortPrinterInfo serialPort = (SerialPortPrinterInfo) device;
            PrinterLog.debug("Printer", "connectBySerial " + serialPort.getPortPath() + "  " + serialPort.getBaudRate());
            connection = new SerialPortConnection(context, serialPort.getPortPath(), serialPort.getBaudRate(), manager.stateListener);
        } else {
            // A null or unrecognised device also lands here. state is still 0, so onConnectFailed
            // takes its non-retry branch and reports a connect failure.
            PrinterLog.error("Printer", "invalid device");
            manager.stateListener.onConnectFailed();
            return;
        }

        manager.connectWith(connection);
    }

    // 0 = disconnected, 1 = connecting, 2 = reconnecting, 3 = connected
    public int state = 0;

    /**
     * One callback object is handed to the connection this manager creates. Apart from connectWith
     * and disconnect, only these three methods change state.
     */
    public final ConnectionStateListener stateListener = new ConnectionStateListener() {

        // Counts the reconnect attempts during the current outage; any successful connect resets
        // it to 0.
        public int retryCount = 0;

        @Override
        public void onConnectFailed() {
            // Only a failure while reconnecting (state 2) can retry; a failed first attempt goes
            // straight to the failure report.
            if (state == 2) {
                if (autoReconnect && maxRetries > retryCount && connection != null) {
                    retryCount++;
                    connection.connect();
                } else {
                    // Retries are used up, so this counts as a final disconnect. state is 2, not
                    // 3, so onDisconnected skips its retry branch, sets state 0 and posts
                    // onPrinterDisconnect instead of onPrinterConnectFail. With maxRetries 3, the
                    // failure of the third reconnect attempt ends up here.
                    this.onDisconnected();
                }
            } else {
                applyState(0);
                if (!listeners.isEmpty()) {
                    // isEmpty is checked on the calling thread, and the set is read again when the
                    // runnable runs on the UI thread.
                    UiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            final Set<PrinterListener> listeners = getListeners();
                            // Iterates over a copy, so a listener can add or remove listeners from
                            // inside its own callback.
                            for (PrinterListener listener : listeners.toArray(new PrinterListener[0])) {
                                listener.onPrinterConnectFail(PrinterManager.this);
                            }
                        }
                    });
                }
            }

        }

        @Override
        public void onConnected() {
            retryCount = 0;
            // After a successful reconnect (state 2), the else branch only restores state 3. The
            // receiver, the connectedPrinters entry and the listeners stay as they were, so
            // listeners never see a drop that recovered.
            if (state != 2) {
                applyState(3);
                PrinterLog.info("connected " + device.getName());
                // The receiver is installed only on a first connect and is cleared on a final
                // disconnect.
                connection.setReceiver(new DataReceiver<byte[]>() {
                    @Override
                    public void onReceive(byte[] data) {
                        getPendingTask();
                    }
                });
                getConnectedPrinters().add(PrinterManager.this);
                if (!listeners.isEmpty()) {
                    UiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            final Set<PrinterListener> listeners = getListeners();
                            for (PrinterListener listener : listeners.toArray(new PrinterListener[0])) {
                                listener.onPrinterConnected(PrinterManager.this);
                            }
                        }
                    });
                }
            } else {
                applyState(3);
            }

        }

        @Override
        public void onDisconnected() {
            // Retries start only from state 3. disconnect() sets state 0 before it closes the
            // connection, and the path where retries are used up arrives in state 2, so neither of
            // them loops back into a reconnect.
            if (state == 3
                    && autoReconnect
                    && maxRetries > retryCount && connection != null) {
                // State 2 is set before connect(), so the connection's next callback goes to the
                // reconnect branches of onConnectFailed and onConnected.
                applyState(2);
                retryCount++;
                connection.connect();
            } else {
                applyState(0);
                connection.setReceiver(null);
                getConnectedPrinters().remove(PrinterManager.this);
                if (!listeners.isEmpty()) {
                    UiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            final Set<PrinterListener> listeners = getListeners();
                            for (PrinterListener listener : listeners.toArray(new PrinterListener[0])) {
                                listener.onPrinterDisconnect(PrinterManager.this);
                            }
                        }
                    });
                }
            }
        }
    };

    public PrinterManager() {
        context = PrinterContentProvider.context;
    }

    /**
     * Synchronized on this manager, so two threads cannot start connections on it at the same
     * time. Each rejection below calls onConnectFailed, which reports a connect failure and resets
     * to 0 unless the state is 2.
     */
    public final synchronized void connectWith(PrinterConnection connection) {
        if (connection == null) {
            PrinterLog.warn("Printer Connection is null.");
            stateListener.onConnectFailed();
            return;
        }

        // A connection that is already open is rejected, not taken over.
        if (connection.isConnected()) {
            PrinterLog.info("Printer is already connected, cancel connect.");
            stateListener.onConnectFailed();
            return;
        }

        // Rejects this manager while it is still listed as connected. contains compares by
        // identity, because PrinterManager does not override equals.
        if (connectedPrinters.contains(this)) {
            PrinterLog.info(String.format(Locale.US, "This printer (%s) is already connected.", device.getName()));
            stateListener.onConnectFailed();
            return;
        }

        try {
            PrinterLog.debug("Printer", "connect");
            // State 1 and the field are set before connect(), so callbacks that arrive during or
            // right after connect() see this connection.
            applyState(1);
            this.connection = connection;
            this.connection.connect();
        } catch (Exception e) {
            PrinterLog.error("Printer", e);
            this.stateListener.onConnectFailed();
            applyState(0);
        }
    }

    /**
     * Disconnect printer
     */
    public void disconnect() {
        if (isConnected()) {
            PrinterLog.info("Manual disconnect printer.");
            // Leaving state 3 first makes the disconnect final, even with autoReconnect on.
            applyState(0);
            connection.disconnect();
        }
    }

    /**
     * Get {@link PrinterInfo}
     *
     * @return {@link PrinterInfo}
     */
    public PrinterInfo getDeviceInfo() {
        return device;
    }

    /**
     * Add {@link PrinterListener}.
     *
     * @param listener {@link PrinterListener}
     */
    public static void addListener(PrinterListener listener) {
        if (listener != null) {
            getListeners().add(listener);
        }
    }

    /**
     * Removes all listeners
     */
    public static void clearListeners() {
        getListeners().clear();
    }

    /**
     * To determine if the application is connected to a printer.
     *
     * @return true to indicate a connection
     */
    public boolean isConnected() {
        if (connection == null) {
            return false;
        }
        return connection.isConnected();
    }

    /**
     * Remove {@link PrinterListener}.
     *
     * @param listener {@link PrinterListener}
     */
    public static void removeListener(PrinterListener listener) {
        if (listener != null) {
            try {
                getListeners().remove(listener);
            } catch (Exception e) {
                PrinterLog.error("Printer", e);
            }
        }
    }

    /**
     * Sends data to the currently connected printer
     *
     * @param data Data to be sent
     */
    public void write(byte[] data) throws IOException {
        // Null or empty data does nothing and is checked before the connection, so it never
        // throws.
        if (data == null || data.length == 0) {
            return;
        }

        // Writing while disconnected, unlike empty data, raises an IOException.
        if (!isConnected()) {
            throw new IOException("Printer not connected");
        }
        connection.write(data);
    }

    /**
     * Get {@link PendingTask}.
     *
     * @return {@link PendingTask}
     */
    public PendingTask getPendingTask() {
        return null;
    }

    /**
     * Get all connected printers
     *
     * @return {@link List}<{@link PrinterManager}>
     */
    public static List<PrinterManager> getConnectedDevices() {
        return getConnectedPrinters();
    }

    public static Set<PrinterListener> getListeners() {
        return listeners;
    }

    public static List<PrinterManager> getConnectedPrinters() {
        return connectedPrinters;
    }

    /**
     * Every transition outside field initialisation goes through here and is logged; stateListener
     * reads the field directly to choose its branch.
     */
    public final void applyState(int state) {
        this.state = state;
        PrinterLog.info("STATE = " + state);
    }
}
