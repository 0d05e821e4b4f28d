/*
 * Connects a plain TCP socket to ip and port on a worker thread, hands its streams to
 * PrinterConnection and reports through notifyConnected or notifyConnectFailed. disconnect closes
 * the socket and lets the base class close the streams and report onDisconnected.
 */
package app.printer;

import android.content.Context;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP link to a network printer, connected off the main thread.
 */
public class NetworkConnection extends PrinterConnection {

    /**
     * Milliseconds the TCP connect may take before it fails with a timeout and the failure path
     * runs.
     */
    public static final int CONNECT_TIMEOUT = 5000;

    public final String ip;
    public final int port;
    public Socket socket;

    public NetworkConnection(Context ctx, String ip, int port, ConnectionStateListener stateListener) {
        super(ctx, stateListener);
        this.type = ConnectionType.WIFI;
        this.ip = ip;
        this.port = port;
    }

    @Override
    public void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket = new Socket();
                    socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
                    inputStream = socket.getInputStream();
                    outputStream = socket.getOutputStream();
                    notifyConnected();
                } catch (Exception e) {
                    PrinterLog.error("NetworkConnection", e);
                    closeQuietly(socket);
                    socket = null;
                    notifyConnectFailed();
                }
            }
        }, "network-connect").start();
    }

    @Override
    public void disconnect() {
        // Cleared before the socket closes, so read() ends without calling disconnect a second
        // time.
        connected = false;
        closeQuietly(socket);
        socket = null;
        super.disconnect();
    }
}
