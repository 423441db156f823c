/*
 * Represents one candle flame that stays hidden until it has been heated enough times in a row,
 * then shows itself and loops its animation. The heat count resets whenever the caller reports the
 * match is too far away.
 */
package com.tornero.elf.tannenbaumactivity;

import android.view.View;
import android.widget.ImageView;

import com.tornero.elf.scratchingactivity.ViewAndAnimation;
import com.tornero.elf.svg.Image;

/**
 * A candle flame that is lit once it has been heated up long enough.
 */
public class Flamme {
    private final ImageView imageView;
    private final Image image;
    private final ViewAndAnimation anim;
    private int heat;
    private boolean isLit;

    public Flamme(ImageView imageView, Image image, ViewAndAnimation anim) {
        this.imageView = imageView;
        this.image = image;
        this.anim = anim;
        isLit = false;
        imageView.setVisibility(View.INVISIBLE);
    }

    public Image getImage() {
        return image;
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Each call while unlit adds one heat; the sixth call in a row without a reset pushes heat
     * past 5, lights the flame and returns true. Every other call, including any after lighting,
     * returns false, so the caller sees true once per flame.
     */
    public boolean heatUp() {
        boolean wasJustLit = false;
        if (!isLit) {
            heat++;
            if (heat > 5) {
                lightIt();
                wasJustLit = true;
            }
        }
        return wasJustLit;
    }

    /**
     * Sets the count back to zero, so lighting needs six fresh consecutive heatUp calls.
     */
    public void resetHeat() {
        heat = 0;
    }

    private void lightIt() {
        if (!isLit) {
            isLit = true;
            imageView.setVisibility(View.VISIBLE);
            anim.playInLoop(30);
        }
    }

    public boolean isLit() {
        return isLit;
    }
}
