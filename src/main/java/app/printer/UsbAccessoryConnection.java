/*
 * Unlike the Bluetooth and network links, connect runs on the caller's thread: it opens the
 * accessory, wraps one file descriptor in both streams and reports the outcome at once.
 */
package app.printer;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * A printer attached as a USB accessory: streams on the descriptor that openAccessory gives.
 */
public class UsbAccessoryConnection extends PrinterConnection {

    public final UsbAccessory accessory;
    public ParcelFileDescriptor descriptor;

    public UsbAccessoryConnection(Context ctx, UsbAccessory accessory, ConnectionStateListener stateListener) {
        super(ctx, stateListener);
        // With this type, PrinterConnection.read sleeps 50 ms and retries when the stream reports
        // its end, instead of treating that as a dropped link.
        this.type = ConnectionType.USB_ACCESSORY;
        this.accessory = accessory;
    }

    @Override
    public void connect() {
        try {
            UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            descriptor = manager.openAccessory(accessory);
        } catch (Exception e) {
            PrinterLog.error("UsbAccessoryConnection", e);
            descriptor = null;
        }
        // A null descriptor, whether openAccessory returned null or the catch cleared it, ends in
        // notifyConnectFailed.
        if (descriptor == null) {
            notifyConnectFailed();
            return;
        }
        FileDescriptor fd = descriptor.getFileDescriptor();
        inputStream = new FileInputStream(fd);
        outputStream = new FileOutputStream(fd);
        notifyConnected();
    }

    @Override
    public void disconnect() {
        connected = false;
        // Closing the descriptor closes the file descriptor that both streams share.
        closeQuietly(descriptor);
        descriptor = null;
        super.disconnect();
    }
}
