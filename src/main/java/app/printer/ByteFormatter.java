package app.printer;

public abstract class ByteFormatter {

    /**
     * The bytes as hex text, two digits each, separated by spaces: "1B 40".
     */
    public static String format(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
