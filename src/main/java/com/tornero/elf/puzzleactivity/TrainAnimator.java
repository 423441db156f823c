/*
 * Plays the completion animation of the view tagged "bahn_complete". It makes one slow horizontal
 * run, then after 6 s up to six faster replay runs 3.4 s apart. The replays are chained by
 * reposting the same runnable on a Handler, and timesAnimated is the counter that ends the chain.
 * The constructor must find the tagged view before animateTrain is called.
 */
package com.tornero.elf.puzzleactivity;

import android.os.Handler;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.tornero.elf.MetricsActivity;
import com.tornero.elf.ScreenHelper;

import java.util.List;

public class TrainAnimator {

	/**
	 * Distances are in stage pixels and are multiplied by screenHelper.getScaleFactor() before
	 * use.
	 */
	private static final float DISTANCE_TO_MOVE_TRAIN_OFF_STAGE_ON_LEFT = 800;
	private Handler handler;
	protected static final int NUMBER_OF_ROUNDS = 6;
	private static final float MOVE_DISTANCE_IN_STAGEPIXELS = 2000f;
	private static final int REPLAY_TRAIN_ANIMATION_DURATION = 3000;
	private static final int TIME_BEFORE_ANOTHER_ROUND = 3400;
	private static final int TRAIN_ANIMATION_DURATION = 5000;
	private static final int TIME_BEFORE_FIRST_REPLAY_ROUND = 6000;
	private Runnable anotherTrainAnimationRunnable = new Runnable() {
		
		@Override
		public void run() {
			maybeAnimateAndThenAnimateAgain();
		}
	};
	private final ScreenHelper screenHelper;
	private int timesAnimated;
	private final List<ImageView> imageViewsToShowWhenPuzzleIsCompleted;
	private ImageView trainImageView;
	
	public TrainAnimator(List<ImageView> imageViewsToShowWhenPuzzleIsCompleted, ScreenHelper screenHelper)
	{
		this.imageViewsToShowWhenPuzzleIsCompleted = imageViewsToShowWhenPuzzleIsCompleted;
		this.screenHelper = screenHelper;
		for (ImageView imageView : this.imageViewsToShowWhenPuzzleIsCompleted) 
		{
			Object tag = imageView.getTag();
			if(tag instanceof String)
			{
				String tagString = (String) tag;
				if("bahn_complete".equals(tagString))
				{
					// If several views carry the tag, the last one in the list is used.
					trainImageView = imageView;
				}
			}
		}
		handler = new Handler();
	}
	
	void animateTrain() 
	{
		if(trainImageView == null)
		{
			throw new RuntimeException("No view found for train animation.");
		}
		doFirstTrainAnimation();
	}

	private void doFirstTrainAnimation() {
        float dstInPxToMove =  MOVE_DISTANCE_IN_STAGEPIXELS * screenHelper.getScaleFactor();
		// Moves from the current position to getLeft()+2000*scale; with scale 0.5 and left 100 the
		// end offset is 1100 px, and fillAfter keeps the view there.
		TranslateAnimation move = new TranslateAnimation(0, trainImageView.getLeft() + dstInPxToMove, 0, 0);
        move.setDuration(TRAIN_ANIMATION_DURATION);
        move.setFillAfter(true);
        trainImageView.startAnimation(move);
        handler.postDelayed(anotherTrainAnimationRunnable, TIME_BEFORE_FIRST_REPLAY_ROUND);
	}

	private void animateAgain() {
		float dstInPxToMove = MOVE_DISTANCE_IN_STAGEPIXELS * screenHelper.getScaleFactor();
		float moveOffStageDst = DISTANCE_TO_MOVE_TRAIN_OFF_STAGE_ON_LEFT * screenHelper.getScaleFactor();
		// Each replay starts 800*scale to the left of the layout position and ends the same amount
		// past the first run's end, e.g. at scale 0.5 it runs from -400 to left+1400.
		TranslateAnimation move = new TranslateAnimation((-1) * moveOffStageDst, trainImageView.getLeft() + dstInPxToMove + moveOffStageDst, 0, 0);
        move.setDuration(REPLAY_TRAIN_ANIMATION_DURATION);
        move.setFillAfter(true);
        trainImageView.startAnimation(move);
	}
	
	public void maybeAnimateAndThenAnimateAgain()
	{
		if(timesAnimated < NUMBER_OF_ROUNDS)
		{
			timesAnimated++;
			// The counter is incremented before logging, so the logged values run from 1 to 6.
			MetricsActivity.logEventWithOneParam("aboutToCallTrainAnimateAgain", "timesAnimated", String.valueOf(timesAnimated));
			animateAgain();
			// The 3400 ms gap is longer than the 3000 ms replay, so each run finishes before the
			// next starts; after the sixth replay the chain stops, giving seven runs counting the
			// first.
			handler.postDelayed(anotherTrainAnimationRunnable, TIME_BEFORE_ANOTHER_ROUND);
		}
	}
	
}
