/*
 * Makes a circular bitmap by drawing a white circle onto a blank transparent ARGB_8888 bitmap,
 * then drawing the scaled source with SRC_IN, which keeps source pixels only where the circle is.
 */
package com.jaldevio.emelflafel.Units;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class ImageRound {

    // The bitmap scaled to size x size and cropped to a circle
    public static Bitmap getRoundedCroppedBitmap(Bitmap bitmap, int size) {
        Bitmap scaled = bitmap;
        // Scaling is skipped when the bitmap is already size x size; any other shape is stretched
        // to a square.
        if (bitmap.getWidth() != size || bitmap.getHeight() != size) {
            scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
        }
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        // For size 100, the circle has centre (50, 50) and radius 50, touching all four edges.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect rect = new Rect(0, 0, size, size);
        // The source and destination rectangles are equal, so the scaled bitmap is copied without
        // further scaling.
        canvas.drawBitmap(scaled, rect, rect, paint);
        return output;
    }
}
