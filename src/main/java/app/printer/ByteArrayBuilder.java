/*
 * Bytes live in data, and only the first size of them are in use; toByteArray copies out just
 * those.
 */
package app.printer;

import java.util.Arrays;

/**
 * A growing byte array, for the command buffers.
 */
public class ByteArrayBuilder {

    public byte[] data;
    public int size = 0;

    public ByteArrayBuilder(int capacity) {
        data = new byte[Math.max(capacity, 16)];
    }

    public void add(byte b) {
        ensureCapacity(size + 1);
        data[size++] = b;
    }

    public void addAll(byte[] bytes) {
        ensureCapacity(size + bytes.length);
        System.arraycopy(bytes, 0, data, size, bytes.length);
        size += bytes.length;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, size);
    }

    public final void ensureCapacity(int capacity) {
        if (capacity > data.length) {
            // The array grows to at least double its length. A full 16-byte array given one more
            // byte becomes 32; adding 40 bytes to an empty 16-byte array gives 40.
            data = Arrays.copyOf(data, Math.max(capacity, data.length * 2));
        }
    }
}
