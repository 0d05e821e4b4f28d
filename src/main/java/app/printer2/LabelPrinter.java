/*
 * Builds text-based label commands (SIZE, GAP, CLS, TEXT, BARCODE, PRINT) by string concatenation
 * and appends them to the inherited buffer as GBK bytes. Each command string ends with a carriage
 * return and line feed, and arguments are inserted as given, without escaping or range checks.
 */
package app.printer2;

import java.io.UnsupportedEncodingException;

public class LabelPrinter extends CommandBuffer {
    public static final byte[] lineEnding = {13, 10};

    public synchronized void addBarcode(int x, int y, String codeType, int height, boolean humanReadable, int rotation, String content) {
        // For example, (10, 20, "128", 50, true, 0, "A1") produces BARCODE
        // 10,20,"128",50,1,0,2,2,"A1" followed by the line ending, and the two 2 values are fixed.
        writeCommand("BARCODE " + x + "," + y + ",\"" + codeType + "\"," + height + "," + (humanReadable ? 1 : 0) + "," + rotation + ",2,2,\"" + content + "\"\r\n");
    }

    public synchronized void writeEmptyLine() {
        writeBytes(lineEnding);
    }

    public synchronized void writeCommand(String command) {
        // Null or empty commands are dropped. If GBK encoding is unavailable, the stack trace is
        // printed and nothing is written.
        if (command != null && command.length() > 0) {
            try {
                writeBytes(command.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    public void setGap(int gap) {
        writeCommand("GAP " + gap + " mm,0 mm\r\n");
    }

    public synchronized void clearBuffer() {
        writeCommand("CLS\r\n");
    }

    public synchronized void print(int copies) {
        writeCommand("PRINT " + copies + "\r\n");
    }

    public void setSize(int width, int height) {
        writeCommand("SIZE " + width + " mm," + height + " mm\r\n");
    }

    public synchronized void addText(int x, int y, String rotate, int style, int xScale, int yScale, String text) {
        writeCommand("TEXT " + x + "," + y + ",\"" + rotate + "\"," + style + "," + xScale + "," + yScale + ",\"" + text + "\"\r\n");
    }
}
