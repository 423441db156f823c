package com.tornero.elf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that draws nothing once its bitmap has been recycled.
 */
public class SafeBitmapDrawable extends BitmapDrawable {

    public SafeBitmapDrawable(Bitmap bitmap) {
        super(bitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bitmap = getBitmap();
        // Drawing a recycled bitmap throws. A missing or recycled bitmap leaves the canvas
        // untouched instead.
        if (bitmap != null && !bitmap.isRecycled()) {
            super.draw(canvas);
        }
    }
}
