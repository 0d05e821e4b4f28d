package com.prideza.fimage;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Image filters for printing.
 */
public abstract class FImage {

    /**
     * A black-and-white copy split at mid grey: a pixel darker than mid grey takes the value low,
     * a lighter one high (0 is black, 1 is white); invert swaps the two. Transparent pixels count
     * as white paper.
     */
    public static Bitmap threshold(Bitmap source, float low, float high, boolean invert) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int alpha = Color.alpha(p);
            int grey = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
            grey = (grey * alpha + 255 * (255 - alpha)) / 255;
            boolean dark = grey < 128;
            int value = Math.round(255 * (dark != invert ? low : high));
            pixels[i] = Color.rgb(value, value, value);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
