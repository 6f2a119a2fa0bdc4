package x.Studio;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * The host's part: Android copies RGB_565 pixels (two bytes each, in the machine's order) from a
 * buffer into a bitmap and moves the buffer's position past them; Robolectric's bitmaps, in their
 * default mode, take only four-byte pixels.
 */
@Implements(value = Bitmap.class, isInAndroidSdk = false)
public class ShadowRgb565Bitmap extends ShadowLegacyBitmap {
    @RealObject
    private Bitmap bitmap;

    @Implementation
    @Override
    protected void copyPixelsFromBuffer(Buffer source) {
        if (bitmap.getConfig() != Bitmap.Config.RGB_565) {
            super.copyPixelsFromBuffer(source);
            return;
        }
        ByteBuffer bytes = (ByteBuffer) source;
        int[] colors = new int[bitmap.getWidth() * bitmap.getHeight()];
        if (bytes.remaining() < colors.length * 2) {
            throw new RuntimeException("Buffer not large enough for pixels");
        }
        for (int i = 0; i < colors.length; i++) {
            int pixel = (bytes.get() & 0xff) | (bytes.get() & 0xff) << 8;
            colors[i] = Color.rgb((pixel >> 11) * 255 / 31, (pixel >> 5 & 63) * 255 / 63, (pixel & 31) * 255 / 31);
        }
        bitmap.setPixels(colors, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }
}
