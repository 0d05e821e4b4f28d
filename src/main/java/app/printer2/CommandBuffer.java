/*
 * Collects printer command bytes in a growable buffer that subclasses fill through writeByte and
 * writeBytes, which are synchronized on the instance. Connection state, output, threshold and last
 * write time are plain fields that callers read and set. Nothing here sends the bytes to the
 * printer.
 */
package app.printer2;

import app.printer.ByteArrayBuilder;
import app.printer.ByteFormatter;
import app.printer.PrinterOutput;

public abstract class CommandBuffer {

    public boolean connected = false;

    public PrinterOutput output;
    public final ByteArrayBuilder buffer = new ByteArrayBuilder(1024);
    public int threshold = 500;
    public long lastWriteTime = 0;

    public PrinterOutput getOutput() {
        return this.output;
    }

    public int getThreshold() {
        return this.threshold;
    }

    public long getLastWriteTime() {
        return lastWriteTime;
    }

    public boolean isConnected() {
        return this.connected;
    }

    public byte[] takeBytes() {
        return this.buffer.toByteArray();
    }

    /**
     * Shares the instance lock with writeBytes, so single bytes and arrays from different threads
     * are not interleaved mid-array.
     */
    public synchronized void writeByte(byte b) {
        this.buffer.add(b);
    }

    /**
     * Null and empty arrays are ignored, so callers can pass optional data without checking it
     * first.
     */
    public synchronized void writeBytes(byte[] bytes) {
        if (bytes != null) {
            if (bytes.length > 0) {
                this.buffer.addAll(bytes);
            }
        }
    }

    /**
     * Shows the bytes buffered so far, formatted by ByteFormatter.
     */
    public String toString() {
        return ByteFormatter.format(takeBytes());
    }

    public void setLastWriteTime(long lastWriteTime) {
        this.lastWriteTime = lastWriteTime;
    }
}
