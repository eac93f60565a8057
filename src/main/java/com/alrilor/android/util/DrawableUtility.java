/*
 * Gives a Bitmap for any Drawable: it reuses a bitmap drawable's bitmap and otherwise renders the
 * drawable onto a new ARGB canvas.
 */
package com.alrilor.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableUtility {

    /**
     * Returns a bitmap drawable's own bitmap; any other drawable (installed apps' icons are often
     * adaptive) is drawn at its intrinsic size, at least 1 x 1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, which Math.max turns into a 1 x 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without bounds the drawable would draw into an empty rectangle and leave the bitmap
        // blank.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
