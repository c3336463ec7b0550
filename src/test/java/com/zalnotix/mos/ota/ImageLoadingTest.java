package com.zalnotix.mos.ota;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.lordara.base.nhttp.volley.VolleyHelper;
import com.zalnotix.mos.ota.host.DeviceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An image is loaded into an ImageView through the bitmap cache. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadingTest {

    @Test
    public void imageIsLoaded() throws Exception {
        DeviceHost host = Stage.start();
        ImageView view = new ImageView(host.app());
        VolleyHelper.INSTANCE.loadImage(view, "http://127.0.0.1:" + Stage.port + "/logo.png");
        for (int i = 0; i < 50 && ((BitmapDrawable) view.getDrawable()).getBitmap() == null; i++) {
            host.waitSeconds(0.1);
        }
        assertEquals(96, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }
}
