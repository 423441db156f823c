/*
 * Holds the single scene image that a ScratchView turns into an erasable layer.
 */
package com.tornero.elf.scratchingactivity;

import com.tornero.elf.svg.Image;

public class Scratchable {

    private final Image image;

    public Scratchable(final Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }
}
