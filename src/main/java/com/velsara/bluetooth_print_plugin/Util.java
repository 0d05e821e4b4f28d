/*
 * Provides static Bitmap helpers for preparing images. The brightness, contrast and saturation
 * helpers draw the source through a ColorMatrix filter onto a new bitmap of the same size and
 * config. resizeBitmap scales an image to an exact width and height.
 */
package com.velsara.bluetooth_print_plugin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Util {

    // 调整图像对比度和亮度
    public static Bitmap brightnessContrast(Bitmap source, float brightness, float contrast){
        ColorMatrix ma = new ColorMatrix();
        Paint paint = new Paint();
        Bitmap bm = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        Canvas canvas = new Canvas(bm);

        // Contrast is clamped to 0..2, so 3.5 becomes 2 and -1 becomes 0, while brightness is used
        // unclamped.
        if(contrast > 2f)
            contrast = 2f;
        else if(contrast < 0f)
            contrast = 0f;

        // In this row-major 4x5 matrix each of R, G and B becomes contrast times channel plus
        // brightness, and alpha is kept; for example contrast 1.5 with brightness 10 turns a red
        // of 100 into 160.
        ma.set(new float[] {contrast, 0f, 0f, 0f, brightness, 0f, contrast, 0f, 0f, brightness, 0f, 0f, contrast, 0f, brightness, 0f, 0f, 0f, 1f, 0f});
        paint.setColorFilter(new ColorMatrixColorFilter(ma));
        canvas.drawBitmap(source, 0, 0, paint);
        return bm;
    }

    // 调整饱和度
    public static Bitmap saturation(Bitmap source,float radioValues) {
        ColorMatrix ma = new ColorMatrix();
        Paint paint = new Paint();
        Bitmap bm = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        Canvas canvas = new Canvas(bm);

        ma.setSaturation(radioValues);
        paint.setColorFilter(new ColorMatrixColorFilter(ma));
        canvas.drawBitmap(source, 0, 0, paint);
        return bm;
    }

    // 缩放图片到指定的宽高
    public static Bitmap resizeBitmap(Bitmap input, int scaleWidth, int scaleHeight) {
        if (input == null) {
            return null;
        } else if (!(input.getWidth() == scaleWidth && input.getHeight() == scaleHeight)) {
            if (scaleWidth < 1 || scaleHeight < 1) {
                throw new IllegalArgumentException("Bitmap output width and height must greater than 1");
            }
            // Each axis is scaled on its own, so 200x100 to 384x50 gives 1.92 and 0.5 and the
            // aspect ratio is not kept; the final true enables filtering.
            float widthScale = (float) scaleWidth / (float) input.getWidth();
            float heightScale = (float) scaleHeight / (float) input.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(widthScale, heightScale);

            return Bitmap.createBitmap(input, 0, 0, input.getWidth(), input.getHeight(), matrix, true);
        } else {
            // When the size already matches, the same Bitmap object is returned.
            return input;
        }
    }

}
