/*
 * Pairs an ImageView with a frame animation and plays it either once through playAndRecycle or a
 * set number of times through playInLoop. playInLoop reposts itself on a Handler after each run.
 * After a one-shot run, or on recycle, recycleAnimation stops the loop, may remove the view and
 * recycles the frames' bitmaps. The last frame is kept when the view stays visible.
 */
package com.tornero.elf.scratchingactivity;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tornero.elf.svg.Image;

public class ViewAndAnimation {

    public Image image;
    private final ImageView imageView;
    private final AnimationDrawable animDrawable;
    private final long totalDuration;
    private final int frameCount;
    /**
     * When true, the view is removed and every frame is freed. When false, the last frame stays on
     * screen and its bitmap is kept.
     */
    private boolean shouldHideAfterPlay;

    private int repetitions;
    private int repetitionCount;
    private Handler handler;

    private Runnable looperRunnable = new Runnable() {
        @Override
        public void run() {
            loop();
        }
    };

    public ViewAndAnimation(ImageView imageView, AnimationDrawable animDrawable, long totalDuration, int frameCount,
                            boolean hideAfterPlay, Image image) {
        this.imageView = imageView;
        this.animDrawable = animDrawable;
        this.totalDuration = totalDuration;
        this.frameCount = frameCount;
        this.shouldHideAfterPlay = hideAfterPlay;
        this.image = image;
        handler = new Handler();
    }

    public ImageView getImageView() {
        return imageView;
    }

    public AnimationDrawable getAnimDrawable() { return animDrawable; }

    /**
     * setVisible(true, true) restarts an AnimationDrawable from frame 0. This path never recycles
     * anything.
     */
    public void play() {
        imageView.setImageDrawable(animDrawable);
        animDrawable.setVisible(true, true);
    }

    public void playAndRecycle(final Runnable runnableToRunAfterAnim) {
        if (handler != null && imageView != null && animDrawable != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (runnableToRunAfterAnim != null) {
                        runnableToRunAfterAnim.run();
                    }
                    recycleAnimation();
                }
            }, totalDuration + 100);

            imageView.setImageDrawable(animDrawable);
            // One run only: it stops on the last frame, whose bitmap the recycling keeps.
            animDrawable.setOneShot(true);
            animDrawable.setVisible(true, true);
        }
    }

    protected void recycleAnimation() {
        imageView.setAnimation(null);

        if (handler != null) {
            handler.removeCallbacks(looperRunnable);
            handler = null;
        }

        if (shouldHideAfterPlay) {
            final ViewGroup parent = (ViewGroup) imageView.getParent();
            if (parent != null) {
                parent.removeView(imageView);
            }

            imageView.setImageDrawable(null);
        }

        // For example, with 12 frames and the view kept visible, frames 0 to 10 are freed and
        // frame 11 stays, the one a one-shot run stops on.
        int lastFrameToFree = frameCount;

        if (!shouldHideAfterPlay) {
            lastFrameToFree--; //if still visible -> dont free its bmp
        }

        for (int i = 0; i < lastFrameToFree; i++) {
            final BitmapDrawable d = (BitmapDrawable) animDrawable.getFrame(i);
            d.getBitmap().recycle();
        }
    }

    public void playInLoop(int repetitions) {
        this.repetitions = repetitions;
        repetitionCount = 0;
        loopStep();
    }

    /**
     * repetitionCount counts runs started. For example, playInLoop(40) shows runs 1 to 40, and the
     * 41st step does nothing, which ends the chain.
     */
    private void loopStep() {
        repetitionCount++;

        if (repetitionCount <= repetitions) {
            imageView.setImageDrawable(animDrawable);
            animDrawable.setVisible(true, true);

            if (handler != null) {
                // Each step is posted totalDuration + 2 ms after the previous one. Once
                // recycleAnimation has nulled the handler, no further step is posted.
                handler.postDelayed(looperRunnable, totalDuration + 2);
            }
        }
    }

    protected void loop() {
        loopStep();
    }

    /**
     * Forces the remove-and-free-all path, whatever hideAfterPlay the constructor received.
     */
    public void recycle() {
        shouldHideAfterPlay = true;
        recycleAnimation();
    }
}
