/*
 * Provides a scratch-off layer. The scene image is loaded as a mutable bitmap bound to a private
 * Canvas, and touches in parent coordinates erase it with transparent strokes. Callers place it
 * with addToRoot, start a stroke with onTouchDown, extend it with drawEventOnParentView and judge
 * progress with getScratchedPercentage. freeBitmaps releases the bitmap once the layer is
 * finished.
 */
package com.tornero.elf.scratchingactivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tornero.common.BitmapLoader;
import com.tornero.elf.svg.Image;

public class ScratchView extends View {

    private static final int BRUSH_SIZE_RELATIVE_TO_DESIGN_STAGE = 40;
    private Image image;
    private Bitmap bitmap;
    private Canvas canvas;

    private Paint paint;
    private float brushSize;
    private Point lastLocation;

    public ScratchView(final Context context, final Scratchable scratchable, final String sceneRootDir,
                       BitmapLoader bitmapLoader, float scaleFactor) {
        super(context);

        image = scratchable.getImage();
        //load a mutable bitmap of the image and bind it to a canvas
        String imageFileName = sceneRootDir + "/" + scratchable.getImage().getFileName();
        bitmap = bitmapLoader.getMutableBitmapFromAsset(imageFileName);
        if (bitmap != null) {
            canvas = new Canvas(bitmap);
        }

        //paint to wipe out canvas
        paint = new Paint();
        paint.setFilterBitmap(true);
        // SRC writes the paint's color as it is, so the transparent color replaces pixels instead
        // of blending over them.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        paint.setColor(Color.TRANSPARENT);
        paint.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));

        paint.setStrokeWidth(BRUSH_SIZE_RELATIVE_TO_DESIGN_STAGE * scaleFactor);

        // Radius of the touch-down circle. With scaleFactor 1.5 the strokes are 60 px wide and the
        // circle has a 30 px radius, so both cover the same width.
        brushSize = 20 * scaleFactor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    public void addToRoot(final FrameLayout root) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int gravity = Gravity.LEFT | Gravity.TOP;
        final FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(width, height, gravity);
        frameLayoutParams.setMargins(image.position.x, image.position.y, 0, 0);
        root.addView(this, frameLayoutParams);
    }

    public void drawEventOnParentView(final float giveX, float giveY) {
        // Subtracting getLeft and getTop turns parent coordinates into bitmap coordinates, because
        // addToRoot lays the bitmap at the view's top-left at its own size.
        final float x = giveX - getLeft();
        final float y = giveY - getTop();
        // A move before any onTouchDown is ignored, since lastLocation is still null. Each segment
        // joins the previous point, which then advances, truncated to int.
        if (canvas != null && lastLocation != null && paint != null) {
            canvas.drawLine(x, y, lastLocation.x, lastLocation.y, paint);
            lastLocation.set((int) x, (int) y);
            invalidate();
        }
    }

    public void onTouchDown(final float giveX, final float giveY) {
        float x = giveX - getLeft();
        float y = giveY - getTop();
        lastLocation = new Point((int) x, (int) y);
        if (canvas != null) {
            canvas.drawCircle(x, y, brushSize, paint);
            invalidate();
        }
    }

    /**
     * Counts pixels exactly equal to 0, which is what the transparent SRC paint leaves. For
     * example, 450 such pixels in a 30×40 bitmap give 450/1200 = 0.375. Returns 0 when no bitmap
     * was loaded or it was freed.
     */
    public float getScratchedPercentage() {
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int count = width * height;
            int[] pixels = new int[count];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            int transparentColor = 0; //ARGB
            int transparentCount = 0;
            for (int i = 0; i < count; i++) {
                if (pixels[i] == transparentColor) {
                    transparentCount++;
                }
            }
            return (transparentCount / (float) count);
        } else {
            return 0;
        }
    }

    /**
     * Clears the canvas first so later touch calls skip drawing. onDraw and getScratchedPercentage
     * also skip a null bitmap.
     */
    public void freeBitmaps() {
        canvas = null;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
