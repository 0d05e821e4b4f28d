package app.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

public abstract class BitmapUtils {

    public static Bitmap resize(Bitmap bitmap, int width, int height, boolean filter) {
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }

    /**
     * GS v 0 raster data: width / 8 bytes a row, the leftmost pixel in the high bit, 1 is a dot.
     * With darkIsDot a dark pixel is a dot, else a light one.
     */
    public static byte[] toRasterData(Bitmap bitmap, boolean darkIsDot) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        byte[] data = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                boolean dark = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3 < 128;
                if (dark == darkIsDot) {
                    data[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
