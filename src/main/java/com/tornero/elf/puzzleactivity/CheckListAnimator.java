/*
 * Slides a list image down or up by a given number of pixels over 1400 ms.
 */
package com.tornero.elf.puzzleactivity;

import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class CheckListAnimator {

    private static final long ANIMATION_DURATION = 1400;
    private ImageView listImageView;

    public CheckListAnimator(ImageView listImageView) {
        this.listImageView = listImageView;
    }

    public void startAnimation(int animateToY) {
        float dstInPxToMove = animateToY;
        TranslateAnimation move = new TranslateAnimation(0, 0, 0, dstInPxToMove);
        move.setDuration(ANIMATION_DURATION);
        // Fill-after keeps the image drawn at its end offset, while its layout position stays
        // where it was.
        move.setFillAfter(true);
        listImageView.startAnimation(move);
    }
}
