/*
 * Shows one door's scene as stacked image views with a narrator. onCreate keeps the screen on,
 * builds the screen helper for the door's scene directory, and adds the top buttons wired to the
 * narrator. Each onResume parses the door's SVG file at the helper's scale factor, adds the
 * background and then the foreground images as views, and fades the stage in. onStop frees all
 * bitmaps, and the next resume adds the views again. onResume needs screenHelper, which onCreate
 * always sets first.
 */
package com.tornero.elf.simpledayactivity;

import android.os.Bundle;
import android.view.WindowManager;

import com.tornero.elf.ScreenHelper;
import com.tornero.elf.StageButtonsBoss;
import com.tornero.elf.doorsactivity.Door;
import com.tornero.elf.narrator.NarratorBoss;
import com.tornero.elf.puzzleactivity.DayActivity;
import com.tornero.elf.svg.Image;

import java.util.List;

public class SimpleDayActivity extends DayActivity {

    private ScreenHelper screenHelper;
    private NarratorBoss narratorController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag only holds while this window is shown, so the screen can stay on during the
        // scene.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Door.Id doorId = getDoorId();
        screenHelper = new ScreenHelper(this, doorId.getSceneRootDir());

        StageButtonsBoss topButtonBoss = new StageButtonsBoss(this);
        // The story page is chosen from the same door id, so the narrator matches the scene being
        // shown.
        NarratorBoss.StoryPage storyPage = NarratorBoss.StoryPage.fromDoorId(doorId);
        this.narratorController = new NarratorBoss(this, screenHelper.getRootView(), storyPage, doorId);
        topButtonBoss.addButtons(narratorController, true);
    }

    /**
     * Throws a RuntimeException through the parser when the SVG file has no background images.
     * Views are added in list order, which follows their order in the file.
     */
    private void generateViews(float scaleFactor) {
        SimpleSvgFileParser layersParser = new SimpleSvgFileParser(getApplicationContext(), scaleFactor, getDoorId().getSvgFileName());
        List<Image> foregroundImages = layersParser.getForeground();
        List<Image> backgroundImages = layersParser.getBackground();

        // background first so the foreground views end up on top
        for (Image image : backgroundImages) {
            screenHelper.addImageView(image);
        }

        for (Image image : foregroundImages) {
            screenHelper.addImageView(image);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        screenHelper.onResume();
        // The scale factor is read after screenHelper.onResume, so the parsed positions and sizes
        // use the helper's current value.
        generateViews(screenHelper.getScaleFactor());
        screenHelper.fadeInStage();
        System.gc();
    }

    @Override
    protected void onStop() {
        // Bitmaps are released before the superclass stops, and onResume builds them again from
        // the SVG file.
        screenHelper.freeAllBitmaps();
        super.onStop();
    }

    @Override
    protected void startFadingOut() {
        super.startFadingOut();
        screenHelper.fadeOutStage(new Runnable() {
            @Override
            public void run() {

            }
        });
    }


}
