/*
 * Runs the candle-lighting scene. The constructor loads the door record and sets up layout,
 * buttons and narrator. onResume builds the scene from the parsed SVG: background images, candle
 * flames registered with a FlammenChecker, and the draggable match with its animated flame.
 * Touches move the match and its flame and start the checker. Checker callbacks play sounds, and
 * once all candles are lit onSuccess marks the door completed, swaps before/after images, starts
 * the character animations and schedules the success dialog. startFadingOut cancels that dialog,
 * recycles animations and returns to the doors screen.
 */
package com.tornero.elf.tannenbaumactivity;

import android.graphics.Point;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.tornero.elf.MetricsActivity;
import com.tornero.elf.ScreenHelper;
import com.tornero.elf.StageButtonsBoss;
import com.tornero.elf.db.DoorsTable;
import com.tornero.elf.doorsactivity.Door;
import com.tornero.elf.doorsactivity.DoorsActivity;
import com.tornero.elf.narrator.NarratorBoss;
import com.tornero.elf.puzzleactivity.DayActivity;
import com.tornero.elf.scratchingactivity.ViewAndAnimation;
import com.tornero.elf.svg.Image;

import java.util.HashMap;
import java.util.Map;

import net.selvalix.androidshared.R;

public class TannenbaumActivityBoss implements View.OnTouchListener, FlammenChecker.OnAllFlammenLightedListener {
    /**
     * Unscaled offset from the touch point to the match flame view's top-left corner. At a scale
     * of 2 it becomes (-234, -600) px.
     */
    private static final PointF sflameOffset = new PointF(-117, -300);
    private Map<String, ImageView> backgroundImages;
    private Map<String, ViewAndAnimation> animations;
    private DayActivity activity;
    private String sceneRootDir;
    private FrameLayout rootView;
    private boolean isScreenCompleted;
    private NarratorBoss narratorBoss;
    private StageButtonsBoss topButtonBoss;
    private ScreenHelper screenHelper;
    private Handler handler;
    private StreichholzView streichholzView;
    private DoorsTable doorsTable;
    private Door door;
    private Door.Id doorId;
    private MediaPlayer soundEffectNonInitial;
    private FlammenChecker flammenChecker;
    private ImageView sflammeView;
    private Point sflameOffsetPx;


    /**
     * Only the shell is built here. The scene views and the flame checker are created later in
     * onResume, so touch handling and the flame fields are unset until then.
     */
    public TannenbaumActivityBoss(DayActivity activity) {
        this.activity = activity;

        doorId = activity.getDoorId();
        sceneRootDir = doorId.getSceneRootDir();
        doorsTable = new DoorsTable(activity.getApplicationContext());
        // The door record is read from the database by id, and onSuccess later writes its new
        // state back through the same table.
        door = doorsTable.getDoors().get(doorId);

        // create the boss for the basic screen layout
        screenHelper = new ScreenHelper(activity, sceneRootDir);
        rootView = screenHelper.getRootView();

        // add the top buttons
        topButtonBoss = new StageButtonsBoss(activity);

        // add the narrator boss to display the instructions
        NarratorBoss.StoryPage storyPage = NarratorBoss.StoryPage.fromDoorId(doorId);
        narratorBoss = new NarratorBoss(activity, screenHelper.getRootView(), storyPage, doorId);
        topButtonBoss.addButtons(narratorBoss, true);

        // create a new handler
        handler = new Handler();
    }


    /**
     * Order matters here. The animations map must be fetched before the candle flames and the
     * match flame look up their animations by frame name. The checker must exist before flames and
     * the match flame are added to it.
     */
    private void generateViews(FrameLayout rootView) {
        float scaleFactor = screenHelper.getScaleFactor();

        // create a parser for the screen
        TannenbaumParser tannenbaumParser = new TannenbaumParser(activity.getApplicationContext(), scaleFactor, activity.getDoorId().getSvgFileName());

        // generate the images
        backgroundImages = new HashMap<String, ImageView>();
        for (Image image : tannenbaumParser.getBackgroundImages()) {
            String justFileName = image.getJustTheFileName();
            ImageView imageView = screenHelper.addImageView(image);
            // "_after" images and animation frames start hidden, and onSuccess reveals the ones it
            // needs.
            if (justFileName.contains("_after") || image.isAnimation()) {
                imageView.setVisibility(View.INVISIBLE);
            }
            // Keyed by file name without folder. A later image with the same name replaces the
            // earlier entry.
            backgroundImages.put(justFileName, imageView);
        }

        // generate the animations
        animations = screenHelper.getAnimatedViews();

        flammenChecker = new FlammenChecker(scaleFactor, this);
        // create flammen start images
        for (Image flammenImage : tannenbaumParser.getFlammen()) {
            ImageView imageView = screenHelper.addImageView(flammenImage);
            imageView.setVisibility(View.INVISIBLE);
            ViewAndAnimation anim = animations.get(flammenImage.getFrameName());
            flammenChecker.add(new Flamme(imageView, flammenImage, anim));
        }

        // add the streichholz view
        ImageView streichHolzFlamme = generateStreichholzView(rootView, tannenbaumParser);
        flammenChecker.addStreichHolzFlamme(streichHolzFlamme);

        // add the touch handler
        rootView.setOnTouchListener(this);

        // request layout for the rootview to calculate the positions
        rootView.requestLayout();

        // fade in after everything is set up
        screenHelper.fadeInStage();

        // force garbage collection, to free memory
        System.gc();

        // scale the flame offset to pixels
        int xS = Math.round(sflameOffset.x * scaleFactor);
        int yS = Math.round(sflameOffset.y * scaleFactor);
        sflameOffsetPx = new Point(xS, yS);

        isScreenCompleted = false;
    }


    public ImageView generateStreichholzView(FrameLayout rootView, TannenbaumParser tannenbaumParser) {
        // generate the match view
        Image streichholz = tannenbaumParser.getStreichholz();
        streichholzView = new StreichholzView(activity.getApplicationContext(), streichholz, sceneRootDir, screenHelper.getBitmapLoader(), screenHelper.getScaleFactor());
        streichholzView.addToRoot(rootView);

        // create the animated flame of the match
        Image sflamme = tannenbaumParser.getSFlamme();
        sflammeView = screenHelper.addImageView(sflamme);
        // The match flame animates from the start, independent of touches.
        animations.get(sflamme.getFrameName()).playInLoop(50);
        return sflammeView;
    }


    public void startFadingOut() {
        // The screen is being left, so a success dialog still pending is dropped.
        handler.removeCallbacksAndMessages(null);
        // Animations are recycled before the fade, and the map is cleared only once the fade has
        // finished.
        for (ViewAndAnimation viewAndAnimation : animations.values()) {
            viewAndAnimation.recycle();
        }

        screenHelper.fadeOutStage(new Runnable() {
            @Override
            public void run() {
                // allow garbage collection of the animations
                animations = null;

                // release bitmaps
                if (streichholzView != null) {
                    streichholzView.freeBitmaps();
                }

                // Leaving always goes to the doors screen after the fade completes.
                DoorsActivity.launch(activity);
            }
        });
    }


    /**
     * The narrator intro is shown before the scene views are generated.
     */
    public void onResume() {
        System.gc();

        screenHelper.onResume();

        // show the intro
        narratorBoss.show();

        // generate the views
        generateViews(rootView);

        Toast.makeText(activity, R.string.toast_audio, Toast.LENGTH_LONG).show();

        MetricsActivity.logEventWithOneParam("TannenbaumActivityResumed", "doorId", door.getId().name());
    }


    public void scheduleSuccessDialog(long delay) {
        // Posted on the boss's handler so startFadingOut can drop it if the user leaves first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSuccessDialog();
            }
        }, delay);

    }

    protected void showSuccessDialog() {
        // show the success prompt
        narratorBoss.showSuccessView(doorId, topButtonBoss);
        // show the success view again, without the success button

        narratorBoss.showSuccessViewWithoutSuccessButton(doorId, topButtonBoss);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        if (!isScreenCompleted) {
            // Any touch event can start polling; maybeStart ignores repeats.
            flammenChecker.maybeStart();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                streichholzView.onTouchDown(event.getX(), event.getY());
                updateFlammenPosition(event.getX(), event.getY());
                handled = true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                streichholzView.drawEventOnParentView(event.getX(), event.getY());
                updateFlammenPosition(event.getX(), event.getY());
                handled = true;
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                streichholzView.drawEventOnParentView(event.getX(), event.getY());
                handled = true;
            }
        }
        return handled;
    }

    /**
     * With a scale of 1, a touch at (400, 700) gives the flame view left 283 and top 400.
     */
    private void updateFlammenPosition(float x, float y) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sflammeView.getLayoutParams();
        int left = (int) (sflameOffsetPx.x + x);
        int top = (int) (sflameOffsetPx.y + y);
        int right = left + sflammeView.getWidth();
        int bottom = top + sflammeView.getHeight();
        params.setMargins(left, top, right, bottom);
        sflammeView.setLayoutParams(params);
        sflammeView.requestLayout();
    }

    private void onSuccess() {
        // The guard makes repeated success calls harmless and also stops onTouch from handling
        // further touches.
        if (!isScreenCompleted) {
            isScreenCompleted = true;

            // Persisted right away, so the door stays completed even if the user leaves before the
            // dialog shows.
            door.setState(Door.State.COMPLETED);
            doorsTable.update(door);
            long delay = 30 * 1000;  // 30 seconds
            scheduleSuccessDialog(delay);

            // show animations
            backgroundImages.get("elfboy_before").setVisibility(View.INVISIBLE);
            backgroundImages.get("opa_before").setVisibility(View.INVISIBLE);
            backgroundImages.get("elfboy_arme").setVisibility(View.INVISIBLE);
            backgroundImages.get("opa_arme").setVisibility(View.INVISIBLE);

            backgroundImages.get("opa_after").setVisibility(View.VISIBLE);
            backgroundImages.get("elfboy_after").setVisibility(View.VISIBLE);

            {
                ViewAndAnimation boyAnim = animations.get("boy");
                boyAnim.getImageView().setVisibility(View.VISIBLE);
                boyAnim.playInLoop(240);
            }

            {
                ViewAndAnimation opaAnim = animations.get("opa");
                opaAnim.getImageView().setVisibility(View.VISIBLE);
                opaAnim.playInLoop(240);
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("doorId", door.getId().name());

            MetricsActivity.logEventWithParams("onLightSwitchFound", params);
        }
    }


    /**
     * Only one effect plays at a time. Any earlier player is stopped and released first, and
     * failures there are only logged.
     */
    public void playSound(int soundFile) {
        if (soundEffectNonInitial != null) {
            try {
                soundEffectNonInitial.stop();
                soundEffectNonInitial.release();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        soundEffectNonInitial = MediaPlayer.create(activity, soundFile);
        // MediaPlayer.create returns null when the player cannot be created, so a missing sound is
        // skipped.
        if (soundEffectNonInitial != null) {
            soundEffectNonInitial.start();
        }
    }

    public void releaseMediaPlayers() {
        if (soundEffectNonInitial != null) {
            soundEffectNonInitial.release();
        }
        if (flammenChecker != null)
        {
            flammenChecker.releaseResouces();
        }
    }

    @Override
    public void onAllFlammenWereLit() {
        onSuccess();
        streichholzView.setVisibility(View.INVISIBLE);
        sflammeView.setVisibility(View.INVISIBLE);

        // This sound replaces a candle sound that is still playing.
        playSound(R.raw.wewish);
    }

    @Override
    public void onOneFlammeLit() {
        playSound(R.raw.kerzean);
    }
}
