package android.serialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the serial port device library, com.licheedev:android-serialport, whose native part
 * can't run here. It opens the port's file for reading and writing and sets no line parameters; a
 * path that can't be opened throws.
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
    public static Builder newBuilder(String path, int baudRate) {
        return new Builder(path, baudRate);
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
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

        public Builder parity(int parity) {
            return this;
        }

        public Builder dataBits(int dataBits) {
            return this;
        }

        public Builder stopBits(int stopBits) {
            return this;
        }

        /** Opens the port. */
        public SerialPort build() throws IOException {
            return new SerialPort(new File(path));
        }
    }
}
