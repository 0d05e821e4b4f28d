package android.serialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the serial port device library (a device, not rebuilt here). It opens the port's
 * file for reading and writing and sets no line parameters; a path that can't be opened throws.
 */
public class SerialPort {

    public final FileInputStream input;
    public final FileOutputStream output;

    public SerialPort(File file) throws IOException {
        input = new FileInputStream(file);
        try {
            output = new FileOutputStream(file, true);
        } catch (IOException e) {
            input.close();
            throw e;
        }
    }

    /**
     * A builder for the port at path with the given baud rate; a file takes no line parameters.
     */
    public static Builder c(String path, int baudRate) {
        return new Builder(path, baudRate);
    }

    /**
     * The input stream.
     */
    public InputStream a() {
        return input;
    }

    /**
     * The output stream.
     */
    public OutputStream b() {
        return output;
    }

    public void close() {
        try {
            input.close();
            output.close();
        } catch (IOException ignored) {
        }
    }

    public static class Builder {
        public final String path;
        public final int baudRate;

        public Builder(String path, int baudRate) {
            this.path = path;
            this.baudRate = baudRate;
        }

        /** Parity. */
        public Builder c(int parity) {
            return this;
        }

        /** Data bits. */
        public Builder b(int dataBits) {
            return this;
        }

        /** Stop bits. */
        public Builder d(int stopBits) {
            return this;
        }

        /** Opens the port. */
        public SerialPort a() throws IOException {
            return new SerialPort(new File(path));
        }
    }
}
