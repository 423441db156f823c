/*
 * Polls every 200 ms on the main thread and compares the match flame's position with each unlit
 * candle flame. A candle within a scaled distance is heated, and one that is too far away is
 * cooled back to zero. Listener callbacks report each candle as it lights. Once a pass finds no
 * unlit candle, polling stops and the all-lit callback fires. The candles and the match flame view
 * must be added before the first poll runs.
 */
package com.tornero.elf.tannenbaumactivity;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class FlammenChecker {
    /**
     * Offset, in unscaled units, from the match flame view's top-left corner to its visual centre.
     */
    private static final PointF flameCenterOffset = new PointF(80, 90);
    private static final int ANZUEND_THRESHOLD = 100;
    Handler handler;
    private boolean isRunning;
    private Runnable checkerRunnable = new Runnable() {
        @Override
        public void run() {
            checkFlamme();
        }
    };
    private ImageView streichHolzFlamme;
    private List<Flamme> flammen;
    private OnAllFlammenLightedListener onAllFlammenLightedListener;
    private float anzuendTreshold;
    private Point flameCenterOffsetPx;

    /**
     * Offset and threshold are scaled once here. For example, a scale of 1.5 gives a threshold of
     * 150 px and an offset of (120, 135).
     */
    public FlammenChecker(float scaleFactor, OnAllFlammenLightedListener listener) {
        onAllFlammenLightedListener = listener;
        flammen = new ArrayList<Flamme>();
        handler = new Handler();
        anzuendTreshold = ANZUEND_THRESHOLD * scaleFactor;

        int xS = Math.round(flameCenterOffset.x * scaleFactor);
        int yS = Math.round(flameCenterOffset.y * scaleFactor);
        flameCenterOffsetPx = new Point(xS, yS);
    }

    /**
     * The flag keeps repeated touch events from queuing parallel polling chains.
     */
    public void maybeStart() {
        if (!isRunning) {
            startChecking();
            isRunning = true;
        }
    }

    private void startChecking() {
        handler.postDelayed(checkerRunnable, 200);
    }

    /**
     * Distances are measured from the match flame's centre to each candle view's top-left corner.
     * At one heat per 200 ms pass, a candle lights after about 1.2 s of staying close.
     */
    private void checkFlamme() {
        // streichHolzFlamme must have been set through addStreichHolzFlamme, or this throws on the
        // first pass.
        int x = streichHolzFlamme.getLeft() + flameCenterOffsetPx.x;
        int y = streichHolzFlamme.getTop() + flameCenterOffsetPx.y;

        boolean foundAnyUnlitOne = false;
        for (Flamme flamme : flammen) {
            if (!flamme.isLit()) {
                foundAnyUnlitOne = true;
                ImageView imageView = flamme.getImageView();
                int fx = imageView.getLeft();
                int fy = imageView.getTop();
                float dst = PointF.length(fx - x, fy - y);
                if (dst < anzuendTreshold) {
                    boolean wasJustLit = flamme.heatUp();
                    if (wasJustLit) {
                        onAllFlammenLightedListener.onOneFlammeLit();
                    }
                } else {
                    flamme.resetHeat();
                }
            }
        }

        // A candle that lit during this pass still counted as unlit, so the all-lit report comes
        // one pass (200 ms) after the last candle lights.
        if (!foundAnyUnlitOne) {
            isRunning = false;
            onAllFlammenLightedListener.onAllFlammenWereLit();
        }

        if (isRunning) {
            // recheck shortly
            handler.postDelayed(checkerRunnable, 200);
        }
    }

    public void stopChecking() {
        // A null token removes every pending poll on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    public void releaseResouces() {
        // clear, prevent memory leaks
        handler.removeCallbacksAndMessages(null);
    }

    public void add(Flamme flamme) {
        flammen.add(flamme);
    }

    public void addStreichHolzFlamme(ImageView streichHolzFlamme) {
        this.streichHolzFlamme = streichHolzFlamme;
    }

    public interface OnAllFlammenLightedListener {
        void onAllFlammenWereLit();
        void onOneFlammeLit();
    }
}
