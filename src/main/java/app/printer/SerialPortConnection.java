/*
 * Serial-port connection that opens portPath at baudRate and exposes the port's streams as the
 * inherited inputStream and outputStream. connect reports its result through notifyConnected or
 * notifyConnectFailed, and disconnect closes the port before the base class runs.
 */
package app.printer;

import android.content.Context;
import android.serialport.SerialPort;
import android.text.TextUtils;

public class SerialPortConnection extends PrinterConnection {

    public SerialPort serialPort;

    public String portPath;
    public int baudRate;

    public SerialPortConnection(Context ctx, String portPath, int baudRate, ConnectionStateListener stateListener) {
        super(ctx, stateListener);
        this.type = ConnectionType.SERIAL_PORT;
        this.portPath = portPath;
        this.baudRate = baudRate;
    }

    @Override
    public void connect() {
        // An open connection reports success again without reopening the port.
        if (isConnected()) {
            notifyConnected();
            return;
        }
        if (TextUtils.isEmpty(portPath)) {
            PrinterLog.warn("serial file path is null or empty");
            notifyConnectFailed();
            return;
        }
        if (baudRate <= 0) {
            PrinterLog.warn("boundRate is invalid");
            notifyConnectFailed();
            return;
        }
        try {
            // The streams are cleared first, so only streams from this attempt can count as
            // success.
            inputStream = null;
            outputStream = null;
            serialPort = SerialPort.newBuilder(portPath, baudRate)
                    .parity(0)
                    .dataBits(8)
                    .stopBits(1)
                    .build();
            inputStream = serialPort.getInputStream();
            outputStream = serialPort.getOutputStream();
        } catch (Exception e) {
            PrinterLog.error("SerialPortConnection", e);
        } finally {
            // Success is judged here by both streams being set, so an exception from the builder
            // or from either getter ends in notifyConnectFailed.
            if (inputStream != null && outputStream != null) {
                notifyConnected();
            } else {
                notifyConnectFailed();
            }
        }
    }

    @Override
    public void disconnect() {
        // connected is cleared before the port is closed and the streams are dropped, and the base
        // class's disconnect runs last.
        connected = false;
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }

        inputStream = null;
        outputStream = null;

        super.disconnect();
    }

}
