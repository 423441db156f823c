/*
 * Decides when the snow pieces count as moved out of the way. Each check measures how far every
 * piece's view sits from its parsed start point. It tells the listener when no piece is closer
 * than a per-piece minimum and the average distance is above a larger minimum. Both limits are
 * scaled to the screen.
 */
package com.tornero.elf.puzzleactivity;

import android.graphics.PointF;
import android.widget.ImageView;

import com.tornero.elf.ScreenHelper;
import com.tornero.elf.svg.PuzzlePiece;

import java.util.Map;

/**
 * Meldet dem Listener wenn die Snowflake Puzzlepieces einen Mindestabstand zum einstiegspunkt in
 * die Welt haben
 */
public class CaveSnowBoss {

    private static final int MIN_AVERAGE_DST_TO_COUNT_AS_FREIGELEGT = 300;
    private static final int MIN_DST_FOR_EACH_PIECE_TO_COUNT_AS_FREIGELEGT = 50;
    private final OnCaveFreigelegtListener onCaveFreigelegtListener;

    private float minAverageDstToCountAsFreigelegt;
    private float minDstForEachPieceToCountAsFreigelegt;


    public CaveSnowBoss(ScreenHelper screenHelper, OnCaveFreigelegtListener onCaveFreigelegtListener) {
        this.onCaveFreigelegtListener = onCaveFreigelegtListener;
        // The limits are in scaled pixels, e.g. a scale factor of 1.5 gives 450 for the average
        // and 75 per piece.
        minAverageDstToCountAsFreigelegt = MIN_AVERAGE_DST_TO_COUNT_AS_FREIGELEGT
                * screenHelper.getScaleFactor();
        minDstForEachPieceToCountAsFreigelegt = MIN_DST_FOR_EACH_PIECE_TO_COUNT_AS_FREIGELEGT
                * screenHelper.getScaleFactor();
    }

    public void checkIfSnowPiecesAllMovedAndFarEnough(Map<String, PuzzlePiece> pieces) {
        float dstToPieceTOsum = 0;
        boolean pieceFoundThatWasNotMovedFarEnough = false;
        for(PuzzlePiece piece : pieces.values()) {
            float distToOrigin = getDistanceToOrigin(piece);
            dstToPieceTOsum += distToOrigin;
            if(distToOrigin < minDstForEachPieceToCountAsFreigelegt){
                pieceFoundThatWasNotMovedFarEnough = true;
            }
        }

        // An empty map gives 0/0 = NaN, and any comparison with NaN is false, so no callback
        // fires. The callback is not latched: every passing call fires it again.
        float averageDistance = dstToPieceTOsum / pieces.values().size();
        if(!pieceFoundThatWasNotMovedFarEnough && averageDistance > minAverageDstToCountAsFreigelegt) {
            onCaveFreigelegtListener.onCaveFreigelegt();
        }
    }

    private float getDistanceToOrigin(PuzzlePiece piece) {
        int originalPositionX = piece.from.position.x;
        int originalPositionY = piece.from.position.y;

        ImageView pieceImageView = piece.getImageViewForPuzzlePiece();

        int x = pieceImageView.getLeft();
        int y = pieceImageView.getTop();

        // Straight-line distance from the start point to the view's current top-left corner, e.g.
        // (100,200) to (130,240) is 50.
        return PointF.length(originalPositionX - x, originalPositionY - y);
    }

    public static interface OnCaveFreigelegtListener {

        void onCaveFreigelegt();

    }
}
