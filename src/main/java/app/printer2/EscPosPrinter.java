/*
 * Builds printer commands as byte sequences and appends them to the inherited buffer, one method
 * per command. Text, barcode and QR data are encoded as GBK before they are written. Two flags
 * track printer state on the Java side: condensed lets setCondensed skip redundant writes, and
 * standardMode is cleared by initPrinter and read by checkStandardMode. Multi-byte numeric
 * arguments are sent low byte first. Bytes reach the buffer in call order, so setup commands must
 * be called before the content they affect.
 */
package app.printer2;

import app.printer.BitmapUtils;
import app.printer.PrinterLog;

import android.graphics.Bitmap;

import com.prideza.fimage.FImage;

import java.nio.charset.Charset;

public class EscPosPrinter extends CommandBuffer {
    private static final byte ESC = 27;
    public static final Charset charset = Charset.forName("GBK");
    public boolean condensed = true;
    public boolean standardMode = false;

    public void cutPaper() {
        writeBytes(new byte[]{29, 86, 66, 0});
    }

    public void feedLines(int lines) {
        writeBytes(new byte[]{ESC, 100, (byte) lines});
    }

    public void lineFeed() {
        writeBytes(new byte[]{10});
    }

    public void addBarcode(int type, String data) {
        // Null or empty data writes nothing, not even the command header.
        if (data == null || data.isEmpty()) {
            return;
        }
        byte[] bytes = data.getBytes(charset);
        // Lengths up to 254 fit in the one-byte count, so 12 bytes of data gives the header 29,
        // 107, type, 12 followed by the data.
        if (bytes.length < 255) {
            writeBytes(new byte[]{29, 107, (byte) type, (byte) bytes.length});
            writeBytes(bytes);
        } else {
            // Long data is terminated with a NUL byte instead of a length prefix
            writeBytes(new byte[]{29, 107, (byte) type});
            writeBytes(bytes);
            writeByte((byte) 0);
        }
    }

    public void addText(String text) {
        // Unlike printLine, a null text throws here, because getBytes is called on it directly.
        writeBytes(text.getBytes(charset));
    }

    public void initPrinter() {
        this.standardMode = false;
        // Resets the standardMode flag before the init sequence is sent.
        writeBytes(new byte[]{ESC, 64});
    }

    public void resetStyle() {
        writeBytes(new byte[]{ESC, 33, 0});
    }

    public void setAbsolutePosition(int position) {
        // Splits the position into a low byte and a high byte, so 300 becomes 44 followed by 1.
        writeBytes(new byte[]{ESC, 36, (byte) position, (byte) (position >> 8)});
    }

    public void setBarcodeHeight(int height) {
        writeBytes(new byte[]{29, 104, (byte) height});
    }

    public void setBarcodeTextPosition(int position) {
        writeBytes(new byte[]{29, 72, (byte) position});
    }

    public void setBarcodeWidth(int width) {
        // The width is forced into the range 2 to 6, so 9 sends 6 and 1 sends 2.
        writeBytes(new byte[]{29, 119, (byte) clamp(width, 2, 6)});
    }

    public void setBold(boolean bold) {
        writeBytes(new byte[]{ESC, 69, (byte) booleanToByte(bold)});
    }

    public void setCharacterSpacingDefault(int value) {
        writeBytes(new byte[]{ESC, 32, (byte) value});
    }

    public void setFont(int font) {
        // The value 100 is never sent as a font byte. Instead it switches to condensed mode
        // through setCondensed.
        if (font == 100) {
            setCondensed(true);
            return;
        }
        // If the condensed flag was set, this first writes its own font-off sequence, and the
        // requested font byte follows it.
        setCondensed(false);
        writeBytes(new byte[]{ESC, 77, (byte) font});
    }

    public void setJustification(int justification) {
        if (checkStandardMode()) {
            writeBytes(new byte[]{ESC, 97, (byte) justification});
        }
    }

    public void setLeftMargin(int margin) {
        // Uses the same low-then-high byte split as setAbsolutePosition.
        writeBytes(new byte[]{29, 76, (byte) margin, (byte) (margin >> 8)});
    }

    public void setPrintAreaWidth(int width) {
        writeBytes(new byte[]{29, 87, (byte) width, (byte) (width >> 8)});
    }

    public void setQrCodeModel(int model) {
        writeBytes(new byte[]{29, 40, 107, 4, 0, 49, 65, (byte) model, 0});
    }

    public void setQrCodeModuleSize(int size) {
        writeBytes(new byte[]{29, 40, 107, 3, 0, 49, 67, (byte) size});
    }

    public void setLineSpacing(int spacing) {
        writeBytes(new byte[]{ESC, 51, (byte) spacing});
    }

    public void setLineSpacingDefault(int value) {
        writeBytes(new byte[]{ESC, 50});
    }

    /**
     * For example, scales (2, 1) send 2*16+1 = 33, and (9, -1) are clamped to 7 and 0, which sends
     * 112.
     */
    public void setCharacterSize(int widthScale, int heightScale) {
        // Width scale goes into the high nibble, height scale into the low nibble
        writeBytes(new byte[]{29, 33, (byte) ((clamp(widthScale, 0, 7) * 16) + clamp(heightScale, 0, 7))});
    }

    public void setUnderline(int mode) {
        writeBytes(new byte[]{ESC, 45, (byte) mode});
    }

    public final int booleanToByte(boolean value) {
        return value ? 1 : 0;
    }

    public final boolean checkStandardMode() {
        if (!this.standardMode) {
            return true;
        }
        PrinterLog.log("", "This command is only enabled in standard mode.");
        return false;
    }

    /**
     * The lower bound is applied first, so if min exceeds max the result is max.
     */
    public final int clamp(int value, int min, int max) {
        if (value < min) {
            value = min;
        }
        return value > max ? max : value;
    }

    public final void setCondensed(boolean condensed) {
        // Writes only when the flag changes. Because the field starts true, an early
        // setCondensed(true) emits nothing.
        if (this.condensed == condensed) {
            return;
        }
        this.condensed = condensed;
        if (condensed) {
            writeBytes(new byte[]{ESC, 77, 1});
        } else {
            writeBytes(new byte[]{ESC, 77, 0});
        }
    }

    public void addImage(Bitmap bitmap, boolean invert) {
        // Null, recycled or zero-sized bitmaps write nothing.
        if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            // The raster width has to be a whole number of bytes
            if (bitmap.getWidth() % 8 != 0) {
                // Rounds each side down to a multiple of 8 and then adds 8. For example, 100x50
                // becomes 104x56, so the height gains rows even when it was already a multiple of
                // 8.
                bitmap = BitmapUtils.resize(bitmap, (bitmap.getWidth() / 8 * 8) + 8, (bitmap.getHeight() / 8 * 8) + 8, false);
            }
            // The width is counted in bytes, at eight pixels per byte.
            int width = bitmap.getWidth() / 8;
            int height = bitmap.getHeight();
            // Sends the width in bytes and the height in rows, each as low byte then high byte, so
            // a 104x56 image sends 13, 0, 56, 0.
            writeBytes(new byte[]{29, 118, 48, 0, (byte) width, (byte) (width >> 8), (byte) height, (byte) (height >> 8)});
            writeBytes(BitmapUtils.toRasterData(FImage.threshold(bitmap, 0.0f, 1.0f, invert), false));
        }
    }

    public void printLine(String text) {
        // Null or empty text prints nothing, not even the line feed.
        if (text == null || text.isEmpty()) {
            return;
        }
        addText(text);
        lineFeed();
    }

    public void addQrCode(String data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        byte[] bytes = data.getBytes(charset);
        byte[] header = {29, 40, 107, 0, 0, 49, 80, 48};
        // Payload length plus three, little-endian
        header[3] = (byte) ((bytes.length + 3) % 256);
        // For 300 bytes of data, 303 gives 47 and 1; for 20 bytes, 23 gives 23 and 0.
        header[4] = (byte) ((bytes.length + 3) / 256);
        writeBytes(header);
        writeBytes(bytes);
        // Because bytes are written in call order, setQrCodeModel and setQrCodeModuleSize only end
        // up before this data if they are called first.
        writeBytes(new byte[]{29, 40, 107, 3, 0, 49, 81, 48});
    }

    public void addRawBytes(byte[] data) {
        // Passes the bytes through unchanged, and writeBytes skips null or empty arrays.
        writeBytes(data);
    }
}
