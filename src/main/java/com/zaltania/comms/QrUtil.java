/*
 * Encodes text into a ZXing QR bit matrix, then copies that matrix pixel by pixel into an ARGB
 * bitmap: black where a module is set, white elsewhere.
 */
package com.zaltania.comms;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/** QR codes as bitmaps: dark modules on white. */
public final class QrUtil {
    private QrUtil() {}

    /** @return {@code text} as a px-by-px QR code, or null when it cannot be encoded. */
    public static Bitmap qr(String text, int px) {
        BitMatrix m;
        try {
            // Encoding failures and rejected arguments both come back as null, so a caller has one
            // value to check.
            m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, px, px);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        // The sizes are read back from the matrix instead of being assumed to equal px.
        int w = m.getWidth(), h = m.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The index is row-major (y * w + x), which matches setPixels with a stride of w.
                pixels[y * w + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
        return bmp;
    }
}
