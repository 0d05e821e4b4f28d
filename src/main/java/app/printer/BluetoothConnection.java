/*
 * The link opens on a thread of its own, which cancels discovery, connects an RFCOMM socket to the
 * address and hands the socket's streams to PrinterConnection before notifyConnected; any failure
 * closes the socket and calls notifyConnectFailed.
 */
package app.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.util.UUID;

/**
 * An RFCOMM link to a Bluetooth printer over the Serial Port Profile, connected off the main
 * thread.
 */
public class BluetoothConnection extends PrinterConnection {

    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public final String address;
    public BluetoothSocket socket;

    public BluetoothConnection(Context ctx, String address, ConnectionStateListener stateListener) {
        super(ctx, stateListener);
        this.type = ConnectionType.BLUETOOTH;
        this.address = address;
    }

    @Override
    public void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    // A discovery running alongside slows an RFCOMM connect, so it is stopped
                    // first.
                    adapter.cancelDiscovery();
                    socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                    inputStream = socket.getInputStream();
                    outputStream = socket.getOutputStream();
                    // The listener hears the outcome on this worker thread, not on the main
                    // thread.
                    notifyConnected();
                } catch (Exception e) {
                    PrinterLog.error("BluetoothConnection", e);
                    // socket is still null if the failure came before it was created; closeQuietly
                    // accepts null.
                    closeQuietly(socket);
                    socket = null;
                    notifyConnectFailed();
                }
            }
        }, "bluetooth-connect").start();
    }

    @Override
    public void disconnect() {
        connected = false;
        closeQuietly(socket);
        socket = null;
        super.disconnect();
    }
}
