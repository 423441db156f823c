/*
 * Drives a scratch-off scene. Each resume parses the door's SVG and builds views, and the root's
 * touch listener feeds gestures into the ScratchView. When a gesture ends with over 45% of the
 * layer transparent, onSuccess hides the layer and marks the door completed in DoorsTable. It then
 * schedules the success dialog after 3 seconds, or for DOOR16 makes the screen a clickable sell
 * screen. Door-specific extras are a writing loop (DOOR1), a propeller (DOOR21) and snow (DOOR23).
 */
package com.tornero.elf.scratchingactivity;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tornero.elf.MetricsActivity;
import com.tornero.elf.PromoUtils;
import com.tornero.elf.ScreenHelper;
import com.tornero.elf.StageButtonsBoss;
import com.tornero.elf.db.DoorsTable;
import com.tornero.elf.doorsactivity.Door;
import com.tornero.elf.doorsactivity.DoorsActivity;
import com.tornero.elf.narrator.NarratorBoss;
import com.tornero.elf.puzzleactivity.DayActivity;
import com.tornero.elf.puzzleactivity.DropMover;
import com.tornero.elf.svg.Image;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.selvalix.androidshared.R;

public class ScratchingActivityBoss implements View.OnTouchListener {

    /**
     * The comparison is strictly greater-than, so exactly 0.45 does not win and 0.46 does.
     */
    private static final float PRECENTAGE_TO_SCRATCH_FREE_TO_WIN = 0.45f;
    private DayActivity activity;
    private Door.Id doorId;
    private String sceneRootDir;
    private DoorsTable doorsTable;
    private Door door;
    private ScreenHelper screenHelper;
    private FrameLayout rootView;
    private StageButtonsBoss topButtonBoss;
    /**
     * Set only by onSuccess and never cleared. Later resumes therefore skip the scratch layer and
     * the foreground, and touches are ignored.
     */
    private boolean successfullyUncovered;
    private boolean didAlreadyStartWritingAnimation;
    private Map<String, ViewAndAnimation> animations;
    private ScratchView scratchableView;
    private Handler handler;
    private boolean didSnowAlreadyStart;
    private MediaPlayer soundEffectNonInitial;
    private NarratorBoss narratorBoss;
    /**
     * Wall-clock time of success. It keeps the dialog 3 seconds after success across a pause, and
     * it gates sell-screen clicks for 4 seconds.
     */
    private long successTime;
    private boolean didShowSuccessDialog;

    public ScratchingActivityBoss(final DayActivity activity) {
        this.activity = activity;
        this.doorId = activity.getDoorId();
        sceneRootDir = doorId.getSceneRootDir();
        doorsTable = new DoorsTable(activity.getApplicationContext());
        door = doorsTable.getDoors().get(doorId);
        screenHelper = new ScreenHelper(activity, sceneRootDir);
        rootView = screenHelper.getRootView();
        topButtonBoss = new StageButtonsBoss(activity);
        final NarratorBoss.StoryPage storyPage = NarratorBoss.StoryPage.fromDoorId(doorId);
        narratorBoss = new NarratorBoss(activity, screenHelper.getRootView(), storyPage, doorId);

        topButtonBoss.addButtons(narratorBoss, true);
        handler = new Handler();
    }

    /**
     * Runs on every onResume. Views are added in this order: backgrounds, behind-scratch images,
     * the scratch layer, then the foreground. For DOOR16, only the background whose file name
     * equals the sellscreen_filename string is added.
     */
    private void generateViews(FrameLayout rootView) {
        float scaleFactor = screenHelper.getScaleFactor();
        ScratchablesParser scratchablesParser = new ScratchablesParser(activity.getApplicationContext(), scaleFactor,
                activity.getDoorId().getSvgFileName());

        final String sellScreenFileName = activity.getResources().getString(R.string.sellscreen_filename);

        final List<Image> backgroundImages = scratchablesParser.getBackgroundImages();
        for (final Image currentImage : backgroundImages) {
            if (doorId == Door.Id.DOOR16) {
                final String justFileName = currentImage.getJustTheFileName();
                if (sellScreenFileName.equals(justFileName)) {
                    screenHelper.addImageView(currentImage);
                }
            } else {
                screenHelper.addImageView(currentImage);
            }
        }

        final List<Image> backgroundAnimImages = scratchablesParser.getBehindScratchImages();
        for (final Image currentImage : backgroundAnimImages) {
            screenHelper.addImageView(currentImage);
        }

        if (!successfullyUncovered) {
            generateScratchableView(rootView, scratchablesParser);

            final List<Image> foregroundImages = scratchablesParser.getForegroundImages();
            for (final Image currentImage : foregroundImages) {
                screenHelper.addImageView(currentImage);
            }
            animations = screenHelper.getAnimatedViews();
        }

        if (doorId == Door.Id.DOOR1) {
            showWritingAnimation();
        }

        screenHelper.fadeInStage();
        System.gc();
    }

    /**
     * One ScratchView is made per scratchable image, but scratchableView keeps only the last one,
     * so touches and progress checks go to that view. The root listener is set inside the loop, so
     * it is set only when at least one scratchable exists.
     */
    public void generateScratchableView(final FrameLayout rootView, ScratchablesParser scratchablesParser) {

        final List<Scratchable> scratchables = scratchablesParser.getScratchables();

        for (final Scratchable scratchable : scratchables) {
            scratchableView = new ScratchView(activity.getApplicationContext(), scratchable, sceneRootDir,
                    screenHelper.getBitmapLoader(), screenHelper.getScaleFactor());
            scratchableView.addToRoot(rootView);
            rootView.setOnTouchListener(this);
        }
    }

    /**
     * Coordinates come from the root view, which is why ScratchView offsets them by its own
     * position. While unsolved, down, move, up and cancel return true so the gesture keeps
     * arriving. Completion is checked only when a gesture ends.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean handled = false;
        if (!successfullyUncovered) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                scratchableView.onTouchDown(event.getX(), event.getY());
                if (door.getId() == Door.Id.DOOR23) {
                    letItSnow();
                }
                handled = true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                scratchableView.drawEventOnParentView(event.getX(), event.getY());
                handled = true;
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                checkForCompletion();
                handled = true;
            }
        }

        return handled;
    }

    /**
     * The flag lets the 40-run "feder" loop start at most once per boss, even though generateViews
     * runs on every resume.
     */
    private void showWritingAnimation() {
        if (!didAlreadyStartWritingAnimation) {
            didAlreadyStartWritingAnimation = true;
            animations.get("feder").playInLoop(40);
        }
    }

    public void checkForCompletion() {
        if (!successfullyUncovered) {
            float scratchedPercentage = scratchableView.getScratchedPercentage();
            if (scratchedPercentage > PRECENTAGE_TO_SCRATCH_FREE_TO_WIN) {
                onSuccess(scratchedPercentage);
            }
        }
    }

    /**
     * The runnable given to fadeOutStage drops the animation map, frees the scratch bitmap and
     * then opens the doors screen.
     */
    public void startFadingOut() {
        screenHelper.fadeOutStage(new Runnable() {
            @Override
            public void run() {
                animations = null;

                if (scratchableView != null) { //might be null if no scratchable view was created
                    scratchableView.freeBitmaps();
                }

                DoorsActivity.launch(activity);
            }
        });
    }

    public void onResume() {
        System.gc();
        screenHelper.onResume();
        narratorBoss.show();
        generateViews(rootView);
        if (door.getId() == Door.Id.DOOR21) {
            playPropellerAnim();
        }
        // A success dialog that the pause removed before it was due comes when it was due.
        if (successfullyUncovered && doorId != Door.Id.DOOR16 && !didShowSuccessDialog) {
            // The remaining delay is derived from successTime. For example, resuming 1200 ms after
            // success gives 1800 ms. Once 3 seconds have passed the delay is negative, and Handler
            // treats that as 0.
            scheduleSuccessDialog(successTime + 3000 - System.currentTimeMillis());
        }
        // Reset so that on DOOR23 the first touch-down after each resume starts the snow again.
        didSnowAlreadyStart = false;
        MetricsActivity.logEventWithOneParam("ScratchingActivityResumed", "doorId", door.getId().name());
    }

    /**
     * Treats every animation in the map as a snowflake. Each is made visible, dropped by a
     * DropMover over 200 steps after a random start of 0 to 999, and looped 50 times.
     */
    private void letItSnow() {
        if (!didSnowAlreadyStart) {
            didSnowAlreadyStart = true;
            Random r = new Random();
            for (ViewAndAnimation anim : animations.values()) {
                anim.getImageView().setVisibility(View.VISIBLE);

                final int loops = 50;
                final int steps = 200;
                new DropMover(anim, handler, steps).startDropping(r.nextInt(1000));
                anim.playInLoop(loops);
            }
        }
    }

    /**
     * bringToFront makes the propeller draw above its siblings. The takeoff sound starts together
     * with a 40-run loop.
     */
    private void playPropellerAnim() {
        final ViewAndAnimation propellerAnim = animations.get("propeller");
        final ImageView propImageView = propellerAnim.getImageView();
        propImageView.bringToFront();
        playSound(R.raw.takeoff);
        propellerAnim.playInLoop(40);
    }

    /**
     * Releases any earlier player before creating the next one. MediaPlayer.create returns null
     * when the resource cannot be played, and then nothing starts.
     */
    public void playSound(final int soundFile) {
        if (soundEffectNonInitial != null) {
            soundEffectNonInitial.release();
        }

        soundEffectNonInitial = MediaPlayer.create(activity, soundFile);
        if (soundEffectNonInitial != null) {
            soundEffectNonInitial.start();
        }
    }

    /**
     * successTime is stored first because both the resumed dialog delay and the sell-screen gate
     * measure from it. Metrics record the percentage as a whole number, so 0.4732 becomes "47".
     */
    private void onSuccess(final float scratchedPercentage) {
        successTime = System.currentTimeMillis();
        successfullyUncovered = true;
        scratchableView.setVisibility(View.GONE);
        playSuccessAnimation();
        door.setState(Door.State.COMPLETED);
        doorsTable.update(door);

        // DOOR16 gets no dialog. The story button is hidden and the whole root becomes the click
        // target for the sell screen.
        if (doorId == Door.Id.DOOR16) {
            topButtonBoss.hideStoryButton();
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onSellScreenClicked();
                }
            });
        } else {
            final long delay = 3000;
            scheduleSuccessDialog(delay);
        }

        //Record Metrics
        Map<String, String> params = new HashMap<>();
        params.put("doorId", door.getId().name());
        params.put("scratchedPercentage", String.valueOf((int) (100 * scratchedPercentage)));
        MetricsActivity.logEventWithParams("onScratchedSuccess", params);
    }

    /**
     * Clicks within 4000 ms of success do nothing. For example, a click at 3500 ms is dropped,
     * while one at 4500 ms logs 4500, opens the full-app market page and leaves through
     * onBackPressed.
     */
    protected void onSellScreenClicked() {
        final long timePassedSinceSuccess = System.currentTimeMillis() - successTime;
        if (timePassedSinceSuccess > 4000) {
            //For metrics
            MetricsActivity.logEventWithOneParam("onSellScreenClicked", "timePassedSinceSuccess",
                    String.valueOf(timePassedSinceSuccess));
            PromoUtils.openMarketForFullApp(activity);
            activity.onBackPressed();
        }
    }

    private void playSuccessAnimation() {
        if (doorId != Door.Id.DOOR21 && doorId != Door.Id.DOOR23) {
            animations.get("ol").playAndRecycle(null);
        }
    }

    /**
     * Posts on the boss's handler so that releaseSounds can remove it on pause. The run sets
     * didShowSuccessDialog, which stops onResume from scheduling it again.
     */
    public void scheduleSuccessDialog(final long delay) {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSuccessDialog();
                }
            }, delay);
        }
    }

    protected void showSuccessDialog() {
        didShowSuccessDialog = true;
        narratorBoss.showSuccessView(doorId, topButtonBoss);
        topButtonBoss.showSuccessButton(doorId);
    }

    public void releaseSounds() {
        if (handler != null) {
            // A null token removes every pending callback, including a scheduled success dialog,
            // which onResume schedules again.
            handler.removeCallbacksAndMessages(null);
        }
        if (soundEffectNonInitial != null) {
            soundEffectNonInitial.release();
        }
    }
}
