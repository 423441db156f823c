/*
 * Holds the state of one named puzzle piece. It keeps the image the piece starts from, the image
 * marking its target, an image and view to show once it is placed, another pair to hide then, the
 * view of the piece itself, and a placed flag. The holder has no logic beyond asImage. Callers
 * fill each part through setters or the public fields and read it back later, so each object
 * getter returns null until its setter has run.
 */
package com.tornero.elf.svg;

import android.widget.ImageView;

public class PuzzlePiece {

    public final String name;
    public Image from;
    public Image to;

    private Image imageToShowWhenPieceWasPlaced;
    private Image imageToHideWhenPieceWasPlaced;
    private boolean isSuccessFullyPlaced;
    private ImageView imageViewToShowWhenPieceWasPlaced;
    private ImageView imageViewToHideWhenPieceWasPlaced;
    private ImageView pieceImageView;

    public PuzzlePiece(String name) {
        this.name = name;
        isSuccessFullyPlaced = false;
    }

    /**
     * Builds a fresh Image from the start image's name, position and extension, with a zero size,
     * a null tag and a depth of 0. The start image must be set first.
     */
    public Image asImage() {
        return new Image(from.shortFileName, null, from.position.x, from.position.y, 0, 0, from.getExtension());
    }

    public boolean isSuccessFullyPlaced() {
        return isSuccessFullyPlaced;
    }

    public void setSuccessFullyPlaced(boolean isSuccessFullyPlaced) {
        this.isSuccessFullyPlaced = isSuccessFullyPlaced;
    }

    public void setFrom(Image from) {
        this.from = from;
    }

    public void setTo(Image toImage) {
        this.to = toImage;
    }

    /**
     * Writes the same field as setImageToShowWhenPieceWasPlaced.
     */
    public void setImageToShowWhenThePieceWasPlaced(Image placedImage) {
        this.imageToShowWhenPieceWasPlaced = placedImage;
    }

    public void setImageViewToShowWhenPieceWasPlaced(ImageView imageView) {
        this.imageViewToShowWhenPieceWasPlaced = imageView;
    }

    public void setImageToHideWhenPieceWasPlaced(Image replacedImage) {
        imageToHideWhenPieceWasPlaced = replacedImage;
    }

    public void setImageViewToHideWhenPieceWasPlaced(ImageView imageView) {
        this.imageViewToHideWhenPieceWasPlaced = imageView;
    }

    public ImageView getImageViewToShowWhenPieceWasPlaced() {
        return imageViewToShowWhenPieceWasPlaced;
    }

    public ImageView getImageViewToHideWhenPieceWasPlaced() {
        return imageViewToHideWhenPieceWasPlaced;
    }

    public Image getImageToShowWhenPieceWasPlaced() {
        return imageToShowWhenPieceWasPlaced;
    }

    /**
     * Writes the same field as setImageToShowWhenThePieceWasPlaced.
     */
    public void setImageToShowWhenPieceWasPlaced(Image imageToShowWhenPieceWasPlaced) {
        this.imageToShowWhenPieceWasPlaced = imageToShowWhenPieceWasPlaced;
    }

    public Image getImageToHideWhenPieceWasPlaced() {
        return imageToHideWhenPieceWasPlaced;
    }

    public void setImageViewForPuzzlePiece(ImageView pieceView) {
        this.pieceImageView = pieceView;
    }

    public ImageView getImageViewForPuzzlePiece() {
        return this.pieceImageView;
    }


}
