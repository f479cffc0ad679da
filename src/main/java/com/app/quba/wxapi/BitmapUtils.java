/*
 * Compresses a bitmap to JPEG at quality 90 and, while the bytes exceed MAX_THUMB_BYTES, halves
 * its size and tries again. Each intermediate copy is recycled, and the source is recycled only
 * when recycle is true.
 */
package com.app.quba.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Thumbnail bytes for WeChat share messages, which accept at most 32 KB of thumb data.
 */
public class BitmapUtils {
    private static final int MAX_THUMB_BYTES = 32 * 1024;

    public static byte[] toThumbData(Bitmap bmp, boolean recycle) {
        Bitmap thumb = bmp;
        byte[] data;
        int quality = 90;
        while (true) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            data = out.toByteArray();
            // Stopping at width 1 even when still too big guarantees the loop ends; a 1600-wide
            // image is tried at 1600, 800, 400 and so on.
            if (data.length <= MAX_THUMB_BYTES || thumb.getWidth() <= 1) {
                break;
            }
            // Halve the picture until the bytes fit.
            Bitmap smaller = Bitmap.createScaledBitmap(thumb, thumb.getWidth() / 2, Math.max(1, thumb.getHeight() / 2), true);
            if (thumb != bmp) {
                thumb.recycle();
            }
            thumb = smaller;
        }
        if (thumb != bmp) {
            thumb.recycle();
        }
        if (recycle) {
            bmp.recycle();
        }
        return data;
    }
}
