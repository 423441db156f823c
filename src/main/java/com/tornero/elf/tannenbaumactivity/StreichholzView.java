/*
 * Shows the match as an image view that follows the finger. It loads its bitmap from the scene
 * folder and is first placed at the position the scene gives. After that, each touch moves it
 * through its top/left layout margins, so the touch point sits at a fixed scaled offset inside the
 * image.
 */
package com.tornero.elf.tannenbaumactivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tornero.common.BitmapLoader;
import com.tornero.elf.svg.Image;

public class StreichholzView extends ImageView {
    /**
     * Unscaled position of the touch point inside the match image. The view is shifted up and left
     * by this amount.
     */
    private static final int OFFSET_X = 80;
    private static final int OFFSET_Y = 140;
    private float offsetX;
    private float offsetY;
    private Bitmap bitmap;
    private Image image;

    public StreichholzView(Context context, Image image, String sceneRootDir, BitmapLoader bitmapLoader, float scaleFactor) {
        super(context);

        this.image = image;
        String imageFileName = sceneRootDir + "/" + image.getFileName();
        bitmap = bitmapLoader.getBitmapFromAsset(imageFileName);
        setImageBitmap(bitmap);
        setAdjustViewBounds(true);
        offsetX = OFFSET_X * scaleFactor;
        offsetY = OFFSET_Y * scaleFactor;
    }

    /**
     * The view size is taken from the bitmap. The initial margins come from the scene image's
     * position, so the view must be added before any setViewPosition call casts its layout params.
     */
    public void addToRoot(FrameLayout rootView) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int gravity = Gravity.TOP | Gravity.LEFT;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, gravity);
        params.setMargins(image.position.x, image.position.y, 0, 0);
        rootView.addView(this, params);
    }

    public void drawEventOnParentView(float x, float y) {
        setViewPosition(x, y);
    }

    public void onTouchDown(float x, float y) {
        setViewPosition(x, y);
    }

    /**
     * With a scale of 1, a touch at (300, 500) gives left 220 and top 360.
     */
    private void setViewPosition(float x, float y) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        int left = (int) (x - offsetX);
        int top = (int) (y - offsetY);
        int right = left + getWidth();
        int bottom = top + getHeight();
        params.setMargins(left, top, right, bottom);
        setLayoutParams(params);
        requestLayout();
    }

    public void freeBitmaps() {
        // After this call the bitmap field is null, so addToRoot can no longer be used.
        bitmap.recycle();
        bitmap = null;
    }

    public float getOffsetX() {
        // Horizontal offset measured from the view's centre rather than its left edge.
        return offsetX - getWidth() / 2;
    }

    public float getOffsetY() {
        return offsetY;
    }
}
