/*
 * Opens a USB host-bus printer for writing. connect checks permission, picks the first bulk OUT
 * endpoint across the device's interfaces, and opens the device and claims that interface. It then
 * sets an OutputStream whose writes become bulk transfers. Each outcome is reported through
 * notifyConnected or notifyConnectFailed. disconnect releases the claimed interface and closes the
 * device connection before the inherited teardown runs; deviceConnection and usbInterface carry
 * that state from connect to disconnect.
 */
package app.printer;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A printer on the USB host bus: data goes by bulk transfer to its bulk OUT endpoint. Without
 * permission for the device, or without such an endpoint, the connect fails.
 */
public class UsbConnection extends PrinterConnection {

    /**
     * Milliseconds each bulk transfer may take before bulkTransfer gives up and returns a negative
     * count.
     */
    public static final int TIMEOUT = 3000;

    public final UsbDevice device;
    public UsbDeviceConnection deviceConnection;
    public UsbInterface usbInterface;

    public UsbConnection(Context ctx, UsbDevice device, ConnectionStateListener stateListener) {
        super(ctx, stateListener);
        this.type = ConnectionType.USB_DEVICE;
        this.device = device;
    }

    @Override
    public void connect() {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (!manager.hasPermission(device)) {
            PrinterLog.warn("no permission for usb device " + device.getDeviceName());
            notifyConnectFailed();
            return;
        }
        UsbEndpoint endpoint = null;
        // The outer loop stops once an endpoint is found and the inner break stops at the first
        // match, so the first bulk OUT endpoint of the lowest-numbered matching interface wins.
        for (int i = 0; i < device.getInterfaceCount() && endpoint == null; i++) {
            UsbInterface candidate = device.getInterface(i);
            for (int j = 0; j < candidate.getEndpointCount(); j++) {
                UsbEndpoint e = candidate.getEndpoint(j);
                if (e.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && e.getDirection() == UsbConstants.USB_DIR_OUT) {
                    usbInterface = candidate;
                    endpoint = e;
                    break;
                }
            }
        }
        if (endpoint == null) {
            PrinterLog.warn("usb device has no bulk out endpoint");
            notifyConnectFailed();
            return;
        }
        deviceConnection = manager.openDevice(device);
        // Claiming with force set lets the interface be taken even from a kernel driver; a null
        // open or a refused claim both end as a failed connect.
        if (deviceConnection == null || !deviceConnection.claimInterface(usbInterface, true)) {
            notifyConnectFailed();
            return;
        }
        // The stream captures these locals, not the fields, so it keeps the link and endpoint it
        // was made with even after disconnect sets deviceConnection to null.
        final UsbDeviceConnection link = deviceConnection;
        final UsbEndpoint out = endpoint;
        outputStream = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                // A single byte goes through the array path, so each such write is its own bulk
                // transfer.
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] data, int offset, int length) throws IOException {
                // A negative return, which bulkTransfer also gives when TIMEOUT expires, becomes
                // an IOException for the writer.
                if (link.bulkTransfer(out, data, offset, length, TIMEOUT) < 0) {
                    throw new IOException("usb bulk transfer failed");
                }
            }
        };
        notifyConnected();
    }

    @Override
    public void disconnect() {
        if (deviceConnection != null) {
            // The interface is released before the connection closes, and nulling the field makes
            // a second disconnect go straight to the superclass.
            deviceConnection.releaseInterface(usbInterface);
            deviceConnection.close();
            deviceConnection = null;
        }
        super.disconnect();
    }
}
