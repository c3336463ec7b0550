package com.lordara.ui.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Box blur of a bitmap, tinted with a vertical gradient and an overlay colour.
 */
public class BlurUtils {

    /**
     * The bitmap is scaled by scale, blurred over radius pixels, shaded from startColor at the top
     * to endColor at the bottom, then covered with overlayColor. A null bitmap gives null.
     */
    public static Bitmap blur(Context context, Bitmap source, int radius, int startColor, int endColor,
                              int overlayColor, float scale) {
        if (source == null) {
            return null;
        }
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        boxBlur(pixels, width, height, radius, true);
        boxBlur(pixels, width, height, radius, false);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, 0, 0, height, startColor, endColor, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);
        canvas.drawColor(overlayColor);
        return bitmap;
    }

    /**
     * One pass of a moving-average blur along rows (horizontal) or columns.
     */
    private static void boxBlur(int[] pixels, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int[] out = new int[length];
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int color = pixels[horizontal ? line * width + k : k * width + line];
                    a += color >>> 24;
                    r += (color >> 16) & 0xff;
                    g += (color >> 8) & 0xff;
                    b += color & 0xff;
                    count++;
                }
                out[i] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
            for (int i = 0; i < length; i++) {
                pixels[horizontal ? line * width + i : i * width + line] = out[i];
            }
        }
    }
}
