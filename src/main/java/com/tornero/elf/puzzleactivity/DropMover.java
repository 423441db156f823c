/*
 * Moves an image view down in small steps posted on a Handler every 120 ms. When the step count
 * runs out, it hides the view and recycles its animation holder.
 */
package com.tornero.elf.puzzleactivity;

import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tornero.elf.scratchingactivity.ViewAndAnimation;

import java.util.Random;

public class DropMover implements Runnable {

    private final Handler handler;
    private final int steps;
    private int step;
    private ViewAndAnimation anim;

    private Random random;


    public DropMover(ViewAndAnimation anim, Handler handler, int steps) {
        this.anim = anim;
        this.handler = handler;
        this.steps = steps;
    }

    public void startDropping(){
        step = 0;
        nextStep();
    }

    @Override
    public void run() {
        nextStep();
    }

    private void nextStep(){

        ImageView imageView = anim.getImageView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();

        int left = imageView.getLeft();
        // Each step lowers the top by height/10, or by height/5 up to height/10 when the random
        // offset is on. E.g. a 100 px view moves 10 px, or up to 20 px.
        int top = imageView.getTop() +imageView.getHeight()/(10+maybeRandomOffset());
        int right = imageView.getRight();
        int bottom = imageView.getBottom();

        params.setMargins(left, top, right, bottom);
        imageView.setLayoutParams(params);
        imageView.requestLayout();
        step++;

        // Posting continues until step reaches steps, so a steps value of 0 or 1 stops after the
        // first move.
        if(step < steps){
            handler.postDelayed(this, 120);
        }
        else{
            imageView.setVisibility(View.INVISIBLE);
            anim.recycle();
        }
    }

    private int maybeRandomOffset() {
        return random == null ? 0 : random.nextInt(6) * -1;

    }

    public void startDropping(int delay) {
        // Only this entry point turns on the random offset, which then stays on for this mover. It
        // does not reset step.
        random = new Random(System.currentTimeMillis());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                nextStep();
            }
        }, delay);
    }

    public static interface OnDroppedListener{}

}
