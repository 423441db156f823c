/*
 * Shows a scene image that follows the finger, with four black strips around it so the rest of the
 * root layout stays dark. The constructor loads the bitmap and scales the touch offsets. addToRoot
 * then adds the image and the strips to a FrameLayout and keeps that layout in rootView. Touch and
 * draw events both go through setViewPosition, which moves the image and resizes each strip around
 * it. addToRoot must run first, because the strips, rootView and the image's FrameLayout params
 * only exist after it.
 */
package com.tornero.elf.flashlightactivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tornero.common.BitmapLoader;
import com.tornero.elf.svg.Image;

public class FlashlightView extends ImageView {

    /**
     * Base offsets between the touch point and the image's top-left corner, before scaling. The
     * constructor multiplies them by scaleFactor: with 0.5 they become 200 and 225.
     */
    private static final int OFFSET_X = 400;
    private static final int OFFSET_Y = 450;
    private Image image;
    private Bitmap bitmap;
    private final Context context;
    private FrameLayout rootView;
    private float offsetX;
    private float offsetY;
    private View topView, bottomView, leftView, rightView;

    public FlashlightView(Context context, Image image, String sceneRootDir, BitmapLoader bitmapLoader, float scaleFactor) {
        super(context);
        this.context = context;
        this.image = image;
        String imageFileName = sceneRootDir + "/" + image.getFileName();
        // A null result leaves the view empty, and addToRoot then adds nothing, neither the image
        // nor the strips.
        bitmap = bitmapLoader.getMutableBitmapFromAsset(imageFileName);
        if (bitmap != null) {
            setImageBitmap(bitmap);
            setAdjustViewBounds(true);
        }
        offsetX = OFFSET_X * scaleFactor;
        offsetY = OFFSET_Y * scaleFactor;
    }

    public void addToRoot(FrameLayout rootView) {
        if (bitmap != null) {
            this.rootView = rootView;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The view is sized to the bitmap's pixel size, and its first position comes from
            // image.position.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.LEFT);
            params.setMargins(image.position.x, image.position.y, 0, 0);
            rootView.addView(this, params);
            addFrameViews(rootView);
        }
    }

    private void addFrameViews(FrameLayout rootView) {
        topView = new View(context);
        topView.setBackgroundColor(Color.BLACK);
        // The 100x100 size is only a starting value; each setViewPosition call replaces every
        // strip's width, height and margins.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 100, Gravity.TOP | Gravity.LEFT);
        params.setMargins(0, 0, 0, 0);
        rootView.addView(topView, params);

        bottomView = new View(context);
        bottomView.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(100, 100, Gravity.TOP | Gravity.LEFT);
        params2.setMargins(0, 0, 0, 0);
        rootView.addView(bottomView, params2);

        leftView = new View(context);
        leftView.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(100, 100, Gravity.TOP | Gravity.LEFT);
        params.setMargins(0, 0, 0, 0);
        rootView.addView(leftView, params3);

        rightView = new View(context);
        rightView.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(100, 100, Gravity.TOP | Gravity.LEFT);
        params.setMargins(0, 0, 0, 0);
        rootView.addView(rightView, params4);
    }

    public void drawEventOnParentView(float x, float y) {
        setViewPosition(x, y);
    }

    public void onTouchDown(float x, float y) {
        setViewPosition(x, y);
    }

    /**
     * The touch point sits offsetX right and offsetY below the image's top-left corner. With
     * offsets 200/225, a touch at (500, 600) gives left 300 and top 375. With a laid-out width of
     * 400, right is 700. Before the first layout, getWidth and getHeight are 0, so right equals
     * left and bottom equals top.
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
        // The strips use the same rectangle the image was just given. Each one reads rootView's
        // current size, so together they cover everything outside the image.
        updateTopViewPosition(left, top, right, bottom);
        updateBottomViewPosition(left, top, right, bottom);
        updateLeftViewPosition(left, top, right, bottom);
        updateRightViewPosition(left, top, right, bottom);
    }

    private void updateLeftViewPosition(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) leftView.getLayoutParams();
        // Left strip: from 0 up to the view's left edge, full root height. A view past the left
        // edge gives it no width, since -1 and -2 would mean match and wrap the parent.
        int rightMargin = rootView.getWidth() - right;
        params.setMargins(0, 0, rightMargin, 0);
        params.width = Math.max(0, left);
        params.height = rootView.getHeight();
        leftView.setLayoutParams(params);
        leftView.requestLayout();
    }

    private void updateRightViewPosition(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rightView.getLayoutParams();
        // The right strip runs from the image's right edge to the root's right edge. With root
        // width 1080 and right 700, that is 380 px wide.
        int leftMargin = right;
        params.setMargins(leftMargin, 0, 0, 0);
        params.width = rootView.getWidth() - right;
        params.height = rootView.getHeight();
        rightView.setLayoutParams(params);
        rightView.requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    private void updateTopViewPosition(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topView.getLayoutParams();
        int rootHeight = rootView.getHeight();
        // The top strip spans the full root width with a height equal to top. With top 375, it
        // covers rows 0 through 374.
        params.setMargins(0, 0, 0, rootHeight - top);
        params.width = rootView.getWidth();
        params.height = top;
        topView.setLayoutParams(params);
        topView.requestLayout();
    }

    private void updateBottomViewPosition(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bottomView.getLayoutParams();
        // The bottom strip starts at the image's bottom edge and fills the remaining root height.
        int topMargin = bottom;
        params.setMargins(0, topMargin, 0, 0);
        params.width = rootView.getWidth();
        params.height = rootView.getHeight() - bottom;
        bottomView.setLayoutParams(params);
        bottomView.requestLayout();
    }

    public void freeBitmaps() {
        // The null check makes repeat calls do nothing. After recycling, the bitmap must not be
        // drawn again.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public float getOffsetX() {
        // Subtracts half the view's width, using integer division. With offsetX 400 and width 401,
        // the result is 400 - 200 = 200.
        return offsetX - getWidth() / 2;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void makeBlack() {
        // Replaces the image with solid black. Together with the black strips, the whole root then
        // shows black.
        setImageDrawable(new ColorDrawable(Color.BLACK));
    }
}
