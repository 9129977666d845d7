/*
 * setCount stores the text, decides from it whether anything is drawn, and invalidates. draw then
 * sizes a filled circle from the current bounds and centres the white bold count inside it.
 * Because the bounds are read on every draw, the badge follows whatever size the host drawable
 * assigns.
 */
package com.jaldevio.emelflafel.Units;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

// A red badge with the count in the corner of a toolbar icon; nothing for "0"
public class BagdeDrawable extends Drawable {

    private final Paint mBadgePaint;
    private final Paint mTextPaint;
    private final Rect mTxtRect = new Rect();
    private String mCount = "";
    private boolean mWillDraw = false;

    public BagdeDrawable(Context context) {
        // Ten scaled pixels, so the text follows both screen density and the user's font size
        // setting.
        float mTextSize = 10 * context.getResources().getDisplayMetrics().scaledDensity;

        mBadgePaint = new Paint();
        mBadgePaint.setColor(Color.RED);
        mBadgePaint.setAntiAlias(true);
        mBadgePaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mWillDraw) {
            return;
        }
        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;
        // With 48 x 48 bounds, the radius is 48 / 2 / 2 = 12 and the centre is (right - 12, top +
        // 12), so the circle fills the top-right quarter.
        float radius = ((Math.max(width, height) / 2)) / 2;
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;
        canvas.drawCircle(centerX, centerY, radius, mBadgePaint);

        mTextPaint.getTextBounds(mCount, 0, mCount.length(), mTxtRect);
        float textHeight = mTxtRect.bottom - mTxtRect.top;
        // drawText positions the baseline, so adding half the measured text height sets the text
        // vertically centred on centerY.
        canvas.drawText(mCount, centerX, centerY + (textHeight / 2f), mTextPaint);
    }

    public void setCount(String count) {
        mCount = count;
        // Any text other than "0", including "", turns drawing on; for "0" equalsIgnoreCase
        // behaves like equals.
        mWillDraw = !count.equalsIgnoreCase("0");
        invalidateSelf();
    }

    /**
     * Alpha and colour filters are ignored, so the badge is always drawn opaque red and white.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        // Translucent, because everything outside the circle is left transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
