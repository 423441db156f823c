/*
 * Runs the check-list step of the puzzle. createButtons puts a view on screen for each parsed
 * button and routes its clicks here. Each accepted click raises a counter, and updateViews works
 * through three stages using the pieces keyed haken01 to haken03. In the first two stages, the
 * current check mark's placed view is shown and slid down to the next mark's position. In the
 * third, the last mark is shown, the previous one hidden, and the listener told the list is done.
 */
package com.tornero.elf.puzzleactivity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.tornero.elf.ScreenHelper;
import com.tornero.elf.svg.PuzzlePiece;

import java.util.List;
import java.util.Map;

public class ListBoss {

    private final ScreenHelper screenHelper;
    private final List<ImageView> backgroundImageViews;
    private final Map<String, PuzzlePiece> pieces;
    private final OnListSuccessListener onListSuccessListener;
    private Map<String, Knopf> buttons;
    private int checkMarkCounter;
    private long timeLastCheckmarkPressed;

    /**
     * One shared listener serves every button, and it does not look at which button was pressed.
     */
    private View.OnClickListener onKnopfPressedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onCheckMarkPressed(v);
        }
    };

    public ListBoss(ScreenHelper screenHelper, PuzzleActivity puzzleActivity, List<ImageView> backgroundImageViews, Map<String, PuzzlePiece> pieces, OnListSuccessListener onListSuccessListener) {
        this.screenHelper = screenHelper;
        this.backgroundImageViews = backgroundImageViews;
        this.pieces = pieces;
        this.onListSuccessListener = onListSuccessListener;
        checkMarkCounter = 0;
        timeLastCheckmarkPressed = 0;
    }

    /**
     * Only String tags are compared; with several matches the last one wins, and with none the
     * result is null.
     */
    public View findViewWithTagFromList(List<ImageView> viewList, String tagToFind) {
        View resultView = null;
        for(ImageView imageView : viewList) {
            Object tag = imageView.getTag();
            if (tag instanceof String) {
                String tagString = (String) tag;
                if(tagToFind.equals(tagString)) {
                    resultView = imageView;
                }
            }
        }
        return resultView;
    }

    public int getYDifference(PuzzlePiece puzzlePiece, PuzzlePiece newpiece) {
        int newTop = newpiece.getImageViewToShowWhenPieceWasPlaced().getTop();
        int oldTop = puzzlePiece.getImageViewToShowWhenPieceWasPlaced().getTop();
        // Positive when the new view sits lower, e.g. tops of 420 and 300 give 120 pixels down.
        return newTop-oldTop;
    }

    public void createButtons(PuzzleSvgFileParser layersParser) {
        buttons = layersParser.getButtons();

        for(Knopf knopf : buttons.values()) {
            ImageView knopfView = screenHelper.addImageView(knopf.asImage());
            // Assumes addImageView set a BitmapDrawable, and takes the normal bitmap from it
            // instead of loading it again.
            Bitmap normalBitmap = ((BitmapDrawable) knopfView.getDrawable()).getBitmap();
            knopf.setNormalImage(normalBitmap);

            knopf.setPressedImage(screenHelper.loadImage(knopf.getPressedImage()));

            knopfView.setOnClickListener(onKnopfPressedListener);
            knopfView.setTag(knopf);
            knopf.setImageView(knopfView);
        }
    }

    private void onCheckMarkPressed(View view) {
        long now = System.currentTimeMillis();
        // Clicks within 2000 ms of the last accepted one are dropped; the starting value of 0 lets
        // the first click through. Counts above 3 change nothing in updateViews.
        if((now - timeLastCheckmarkPressed) > 2000) {
            timeLastCheckmarkPressed = System.currentTimeMillis();
            checkMarkCounter++;
            updateViews();
        }
    }

    private void updateViews() {
        boolean shouldAnimate = false;
        int animateToY = 0;
        PuzzlePiece puzzlePieceToAnimate = null;

        if(checkMarkCounter == 1) {
            // The pieces map must hold haken01, haken02 and haken03, or the stage throws.
            PuzzlePiece puzzlePiece = pieces.get("haken01");

            PuzzlePiece haken2Piece = pieces.get("haken02");
            haken2Piece.getImageViewForPuzzlePiece().setVisibility(View.VISIBLE);
            animateToY = getYDifference(puzzlePiece, haken2Piece);

            puzzlePiece.getImageViewToShowWhenPieceWasPlaced().setVisibility(View.VISIBLE);
            puzzlePieceToAnimate = puzzlePiece;
            String tagToFind = "initialList";
            // Hides the starting list image; this throws if no view tagged initialList exists.
            findViewWithTagFromList(backgroundImageViews, tagToFind).setVisibility(View.INVISIBLE);

            shouldAnimate = true;
        }

        else if(checkMarkCounter == 2) {
            PuzzlePiece puzzlePiece = pieces.get("haken02");
            puzzlePiece.getImageViewToShowWhenPieceWasPlaced().setVisibility(View.VISIBLE);

            PuzzlePiece haken3Piece = pieces.get("haken03");

            puzzlePieceToAnimate = puzzlePiece;
            haken3Piece.getImageViewForPuzzlePiece().setVisibility(View.VISIBLE);
            animateToY = getYDifference(puzzlePiece, haken3Piece);

            shouldAnimate = true;

            ImageView viewToHide = pieces.get("haken01").getImageViewToShowWhenPieceWasPlaced();
            viewToHide.setVisibility(View.GONE);
            // Stage 1 started a fill-after animation on this view; clearing it drops the held
            // offset as the view is hidden.
            viewToHide.getAnimation().setFillAfter(false);
            viewToHide.setAnimation(null);
            viewToHide.invalidate();
        }

        else if(checkMarkCounter == 3) {
            PuzzlePiece puzzlePiece = pieces.get("haken03");
            puzzlePiece.getImageViewToShowWhenPieceWasPlaced().setVisibility(View.VISIBLE);

            ImageView viewToHide = pieces.get("haken02").getImageViewToShowWhenPieceWasPlaced();
            viewToHide.setVisibility(View.GONE);
            viewToHide.getAnimation().setFillAfter(false);
            viewToHide.setAnimation(null);

            viewToHide.invalidate();

            // Stage 3 has no slide, so shouldAnimate stays false.
            onListSuccessListener.onListSuccess();
        }
        if(shouldAnimate) {
            ImageView listImageView = puzzlePieceToAnimate.getImageViewToShowWhenPieceWasPlaced();
            new CheckListAnimator(listImageView).startAnimation(animateToY);
        }

    }

    public static interface OnListSuccessListener {
        void onListSuccess();
    }
}
