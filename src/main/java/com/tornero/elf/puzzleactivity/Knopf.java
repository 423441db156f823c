/*
 * Holds one on-screen button: the parsed images for its normal and pressed look, the bitmaps
 * loaded from them, and the view that shows it. ListBoss fills these in stages, so each getter
 * returns null until its matching setter has run.
 */
package com.tornero.elf.puzzleactivity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tornero.elf.svg.Image;

public class Knopf {


    private ImageView buttonImageView;
    private Image normalImage;
    private Image pressedImage;

    public Knopf(String name) {
        this.name = name;
    }

    private final String name;
    private Bitmap normalBitmap;
    private Bitmap pressedBitmap;


    public void setNormal(Image image) {
        this.normalImage = image;
    }

    public void setPressed(Image image) {
        this.pressedImage = image;
    }

    public Image asImage() {
        // Requires setNormal first; copies the normal image's file name, position and extension
        // into a new Image for ScreenHelper to add as a view.
        return new Image(normalImage.shortFileName, null, normalImage.position.x, normalImage.position.y, 0,0,normalImage.getExtension());
    }

    public void setImageView(ImageView imageView) {
        this.buttonImageView = imageView;
    }

    public Image getPressedImage() {
        return pressedImage;
    }

    public void setPressedImage(Bitmap pressedImage) {
        this.pressedBitmap = pressedImage;
    }

    public void setNormalImage(Bitmap normalBitmap) {
        this.normalBitmap = normalBitmap;
    }

    public Bitmap getPressedBitmap() {
        return pressedBitmap;
    }

    public Bitmap getNormalBitmap() {
        return normalBitmap;
    }

    public String getName() {
        return name;
    }

    public ImageView getImageView() {
        return buttonImageView;
    }
}
