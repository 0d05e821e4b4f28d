package app.printer;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * One link to a printer. A subclass opens the link in connect() and sets the streams, then calls
 * notifyConnected() or notifyConnectFailed(); the state listener hears each outcome.
 */
public abstract class PrinterConnection {

    public final Context context;
    public final ConnectionStateListener stateListener;
    public ConnectionType type;
    public InputStream inputStream;
    public OutputStream outputStream;
    public volatile boolean connected = false;
    public volatile DataReceiver<byte[]> receiver;
    public Thread readThread;

    public PrinterConnection(Context context, ConnectionStateListener stateListener) {
        this.context = context;
        this.stateListener = stateListener;
    }

    public abstract void connect();

    /**
     * Closes the streams and reports onDisconnected. Subclasses clear connected and close their link
     * first, so the reader does not take the close for a drop.
     */
    public void disconnect() {
        connected = false;
        closeQuietly(inputStream);
        closeQuietly(outputStream);
        inputStream = null;
        outputStream = null;
        readThread = null;
        stateListener.onDisconnected();
    }

    public boolean isConnected() {
        return connected;
    }

    public void write(byte[] data) throws IOException {
        OutputStream out = outputStream;
        if (!connected || out == null) {
            throw new IOException("Printer not connected");
        }
        out.write(data);
        out.flush();
    }

    /**
     * Bytes read from the printer go to the receiver on a reader thread; null stops reading.
     */
    public synchronized void setReceiver(DataReceiver<byte[]> receiver) {
        this.receiver = receiver;
        final InputStream in = inputStream;
        if (receiver == null || in == null || readThread != null) {
            return;
        }
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                read(in);
            }
        }, "printer-reader");
        readThread.setDaemon(true);
        readThread.start();
    }

    public final void read(InputStream in) {
        byte[] buffer = new byte[1024];
        try {
            while (inputStream == in && this.receiver != null) {
                int count = in.read(buffer);
                DataReceiver<byte[]> current = this.receiver;
                if (count > 0 && current != null) {
                    current.onReceive(Arrays.copyOf(buffer, count));
                } else if (count < 0) {
                    if (type == ConnectionType.SERIAL_PORT || type == ConnectionType.USB_ACCESSORY) {
                        // A device file has no end: wait for more.
                        Thread.sleep(50);
                    } else {
                        break;
                    }
                }
            }
        } catch (IOException e) {
            PrinterLog.debug("PrinterConnection", "read stopped: " + e.getMessage());
        } catch (InterruptedException e) {
            return;
        }
        // The peer closed a link that is still ours: it dropped.
        if (inputStream == in && connected) {
            PrinterLog.warn("Printer connection lost.");
            disconnect();
        }
    }

    public void notifyConnected() {
        connected = true;
        if (receiver != null) {
            // A reconnect keeps reading for the receiver that the first connect set.
            setReceiver(receiver);
        }
        stateListener.onConnected();
    }

    public void notifyConnectFailed() {
        connected = false;
        stateListener.onConnectFailed();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
