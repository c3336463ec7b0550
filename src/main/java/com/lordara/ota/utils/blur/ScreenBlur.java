/*
 * Takes a screenshot of the whole display through a platform screenshot method reached by
 * reflection. It shrinks the image to a quarter on each side and passes it to BlurUtils with a
 * tint for use as a backdrop. A failed reflective call is printed and leaves the bitmap null.
 */
package com.lordara.ota.utils.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;

import com.lordara.tvlayout.LayoutRadio;
import com.lordara.ui.blur.BlurUtils;

import java.lang.reflect.Method;

public class ScreenBlur {

    public static Bitmap captureScreen(Context activity) {
        Bitmap bitmap = null;
        try {
            //反射获取bitmap
            Class<?> refclz = Build.VERSION.SDK_INT >= 18 ? Class.forName("android.view.SurfaceControl")
                    : Class.forName("android.view.Surface");
            Method method = refclz.getMethod("screenshot", int.class, int.class);
            bitmap = (Bitmap) method.invoke(null, LayoutRadio.REAL_WIDTH, LayoutRadio.REAL_HEIGHT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (null != bitmap) {
            //修改图片大小
            Matrix matrix = new Matrix();
            // Each side is scaled by a quarter, so 1920x1080 becomes 480x270. That gives the blur
            // 16 times fewer pixels to process.
            matrix.postScale(0.25f, 0.25f);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    public static Bitmap blurScreen(Context activity) {
        return BlurUtils.blur(activity, captureScreen(activity), 45,
                Color.TRANSPARENT, Color.TRANSPARENT, Color.parseColor("#4C061C32"), 1);
    }
}
