/*
 * Runs the main advent-calendar screen of doors. The constructor loads every door's state from
 * DoorsTable, can mark the first eleven doors completed, and shows the intro narrator while door
 * one is still untouched. onResume rebuilds the scene from an SVG asset: one clickable view per
 * door, smoke, and optionally elves whose wink is replayed through a Handler. A click goes from
 * onClick to openADoor, which checks sequence, date and app-version rules and then either opens an
 * untouched door and saves it, or fades out and launches that door's activity. freeAllBitmaps
 * needs onResume to have run first, because onResume creates the handler it uses.
 */
package com.tornero.elf.doorsactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.tornero.common.BitmapLoader;
import com.tornero.elf.MetricsActivity;
import com.tornero.elf.ScreenHelper;
import com.tornero.elf.StageButtonsBoss;
import com.tornero.elf.db.DoorsTable;
import com.tornero.elf.flashlightactivity.FlashlightActivity;
import com.tornero.elf.menuactivity.Qt;
import com.tornero.elf.narrator.NarratorBoss;
import com.tornero.elf.puzzleactivity.DayActivity;
import com.tornero.elf.puzzleactivity.PuzzleActivity;
import com.tornero.elf.scratchingactivity.ScratchingActivity;
import com.tornero.elf.scratchingactivity.ViewAndAnimation;
import com.tornero.elf.svg.AssetXmlParserContainer;
import com.tornero.elf.svg.Image;
import com.tornero.elf.tannenbaumactivity.TannenbaumActivity;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.selvalix.androidshared.R;
import net.selvalix.utils.DateUtils;

import org.xmlpull.v1.XmlPullParser;

public class DoorsBoss implements View.OnClickListener, Door.OnDoorOpenedListener, PreCountdownBoss.OnDoorOneOpeningReceiver
{
    private final MetricsActivity activity;
    /**
     * Loaded once in the constructor; state changes are made on these same objects and written
     * back with doorsTable.update.
     */
    private Map<Door.Id, Door> doors;
    private final DoorsTable doorsTable;
    /**
     * Counts wink replays since the views were last built; startWinkAnimation stops rescheduling
     * at 50.
     */
    private int winkenPlayed;

    /**
     * Taken from screenHelper in onResume before generateViews hands it to every door.
     */
    private BitmapLoader bitmapLoader;
    /**
     * Assigned only when elves are shown, so it stays null on a first visit.
     */
    private Runnable winkRunnable;
    private Handler handler;
    private PreCountdownBoss preCountdownBoss;
    private String sceneRootDir;
    private ScreenHelper screenHelper;
    private NarratorBoss narratorController;

    public DoorsBoss(MetricsActivity activity, DoorsTable doorsTable, boolean shouldOpenFirstDoors)
    {
        this.activity = activity;
        this.doorsTable = doorsTable;

        sceneRootDir = "main_screen";
        screenHelper = new ScreenHelper(activity, sceneRootDir);
        StageButtonsBoss topButtonBoss = new StageButtonsBoss(activity);
        topButtonBoss.addMenuButton();
        narratorController = new NarratorBoss(activity, screenHelper.getRootView(), NarratorBoss.StoryPage.INTRO, null);
        boolean shouldShowBackButton = false;
        topButtonBoss.addButtons(narratorController, shouldShowBackButton);

        doors = doorsTable.getDoors();

        // Walks DOOR1 to DOOR11 and writes to the table only for doors not already completed, so
        // doors that are already done cause no update.
        if (shouldOpenFirstDoors)
        {
            Door.Id[] ids = new Door.Id[] {Door.Id.DOOR1, Door.Id.DOOR2, Door.Id.DOOR3, Door.Id.DOOR4, Door.Id.DOOR5, Door.Id.DOOR6, Door.Id.DOOR7, Door.Id.DOOR8, Door.Id.DOOR9, Door.Id.DOOR10, Door.Id.DOOR11 };
            for (Door.Id doorId : ids)
            {
                Door thisDoor = doors.get(doorId);
                if (!thisDoor.is(Door.State.COMPLETED))
                {
                    thisDoor.setState(Door.State.COMPLETED);
                    doorsTable.update(thisDoor);
                }
            }
        }

        // An untouched door one means a first visit, so the intro story is shown.
        if (doors.get(Door.Id.DOOR1).is(Door.State.UNTOUCHED))
        {
            narratorController.show();
        }

        // Passes this as the receiver whose openDoorOne the countdown can trigger.
        preCountdownBoss = new PreCountdownBoss(activity, this);
    }

    private void generateViews(boolean shouldDisplayWavingElves)
    {
        float scaleFactor = screenHelper.getScaleFactor();
        DoorsSvgFileLoader doorsParser = createDoorsLoader(scaleFactor, "main_screen/main_screen.svg");

        Image backgroundImage = doorsParser.getBackgroundImage();
        screenHelper.addImageView(backgroundImage);

        Map<Door.Id, Image> doorImages = doorsParser.getImagesDoors();

        // Images for doors that have left UNTOUCHED get their open version, so the picture matches
        // the saved state; the parser is created fresh on each call, so the name is never
        // converted twice.
        for (Door door : doors.values())
        {
            door.setOnOpenedListener(this);
            door.setContextAndBitmapLoader(activity.getApplicationContext(), bitmapLoader);

            Image doorImageFromSVG = doorImages.get(door.getId());
            if (!door.is(Door.State.UNTOUCHED))
            {
                doorImageFromSVG.shortFileName = convertToOpenDoorImageFileName(doorImageFromSVG.shortFileName);
            }
            door.setImage(doorImageFromSVG);
        }

        // Views are created in a second pass, after every door has its image; the tag holds the
        // door so onClick can find it from the view.
        for (Door door : doors.values())
        {
            ImageView doorImageView = screenHelper.addImageView(door.getImage());
            door.setImageView(doorImageView);
            doorImageView.setOnClickListener(this);
            doorImageView.setTag(door);
        }

        // Resets the wink limit each time the scene is rebuilt.
        winkenPlayed = 0;

        addChimneySmoke(doorsParser);
        if (shouldDisplayWavingElves)
        {
            addElves(doorsParser);
        }
    }

    private void addChimneySmoke(DoorsSvgFileLoader doorsParser)
    {
        Image smokeImage = doorsParser.getSmokeImage();
        screenHelper.addImageView(smokeImage);
    }

    /**
     * A random number seeded from the clock decides which elves appear; every elf whose image is
     * an animation is always shown.
     */
    public void addElves(DoorsSvgFileLoader doorsParser)
    {
        List<Image> elfsImages = doorsParser.getElfsImage();

        Random random = new Random(System.currentTimeMillis());
        boolean shownAnyElf = false;

        for (Image elfImage : elfsImages)
        {
            boolean showThisElf = false;

            // nextInt(5) == 0 gives a one-in-five chance for each still-image elf, but only until
            // some elf has been shown. Once an elf is shown, including an animated one, no later
            // still-image elf can appear, so at most one appears. For example, if the first elf is
            // animated, every still-image elf after it is skipped.
            if (!shownAnyElf && (random.nextInt(5) == 0))
            {
                showThisElf = true;
                shownAnyElf = true;
            }

            if (elfImage.isAnimation() == true)
            {
                showThisElf = true;
            }

            if (showThisElf == true)
            {
                screenHelper.addImageView(elfImage);
                shownAnyElf = true;
            }
        }
    }

    /**
     * Replaces every "_close" in the name, for example "door5_close" becomes "door5_open".
     */
    private String convertToOpenDoorImageFileName(String shortFileName)
    {
        return shortFileName.replace("_close", "_open");
    }

    /**
     * The DoorsSvgFileLoader constructor reads the whole parser, so closing the container in
     * finally afterwards leaves the loader's results usable.
     */
    private DoorsSvgFileLoader createDoorsLoader(float scaleFactor, String svgFile)
    {
        DoorsSvgFileLoader doorsParser;
        AssetXmlParserContainer parserContainer = null;
        try
        {
            parserContainer = new AssetXmlParserContainer(activity.getApplicationContext());
            XmlPullParser parser = parserContainer.getParser(svgFile);
            doorsParser = new DoorsSvgFileLoader(parser, scaleFactor);
        }
        finally
        {
            parserContainer.close();
        }
        return doorsParser;
    }

    @Override
    public void onClick(View v)
    {
        // Views without a door tag are ignored.
        Door door = (Door)v.getTag();
        if (door != null)
        {
            Door.Id doorId = door.getId();
            // While the pre-countdown is visible, only the first three doors get through. A click
            // on a later door shows a toast only if door three is no longer untouched; otherwise
            // it does nothing.
            if (!preCountdownBoss.isCountdownVisible() || doorId == Door.Id.DOOR1 || doorId == Door.Id.DOOR2 || doorId == Door.Id.DOOR3)
            {
                // the pre-countdown is not visible, or pre-countdown is visible and the user clicks on first three (that is special door one, two or three)
                MetricsActivity.logEventWithOneParam("onDoorClicked", "doorId", door.getId().name()); // the data of the event is the door id
                openADoor(door);
            }
            else if (!doors.get(Door.Id.DOOR3).is(Door.State.UNTOUCHED))
            {
                Toast.makeText(activity, R.string.pre_countdown_later_door_clicked, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * An untouched door is opened and its new state saved. A door already opened, viewed or
     * completed goes straight to its screen.
     */
    public void openADoor(Door door)
    {
        boolean canBeOpened = checkIfCanBeOpenedAndMaybeShowMessage(door);
        if (canBeOpened)
        {
            switch (door.getState())
            {
                case UNTOUCHED:
                    door.open();
                    doorsTable.update(door);
                    break;
                case OPENED:
                case VIEWED:
                case COMPLETED:
                    goToScreenForDoor(door.getId());
                    break;
            }
        }
    }

    /**
     * The first three doors skip the date and version checks and need only the sequence rule.
     * Every other door is checked for date, then version, then sequence. The first check that
     * fails shows its own message and logs its reason.
     */
    private boolean checkIfCanBeOpenedAndMaybeShowMessage(Door door)
    {
        boolean canBeOpened;
        Door.Id clickedDoorId = door.getId();

        // if the door is DOOR1, DOOR2 or DOOR3 then it can be opened today
        if ((clickedDoorId == Door.Id.DOOR1) || (clickedDoorId == Door.Id.DOOR2) || (clickedDoorId == Door.Id.DOOR3))
        {
            if (!isThePreviousDoorAlreadyOpened(door))
            {
                showPleaseOpenPreviousDoorFirstMessage();
                canBeOpened = false;
            }
            else
            {
                canBeOpened = true;
            }
        }
        else
        {
            boolean doorCanBeOpenedBasedOnDate = canDoorBeOpenedBasedOnDate(clickedDoorId);
            if (!doorCanBeOpenedBasedOnDate)
            {
                // The door's December day fills the "{x}" placeholder of the too-soon dialog.
                int doorIndex = door.getDecemberDay();
                showTooSoonMessage(doorIndex);
                canBeOpened = false;
            }
            else
            {
                boolean isEnabledInThisVersion = clickedDoorId.isAccessibleInThisAppVersion();
                if (!isEnabledInThisVersion)
                {
                    showLockedBecauseOfVersionMessage();
                    canBeOpened = false;
                }
                else if (!isThePreviousDoorAlreadyOpened(door))
                {
                    showPleaseOpenPreviousDoorFirstMessage();
                    canBeOpened = false;
                }
                else
                {
                    canBeOpened = true;
                }
            }
        }

        return canBeOpened;
    }

    /**
     * Before December 1 of the current year this returns false, after December 24 every door is
     * allowed, and from December 1 to 24 the door decides from today's door number. In January the
     * year read is the new one, so its December 1 still lies ahead and the answer is false.
     */
    public boolean canDoorBeOpenedBasedOnDate(Door.Id clickedDoorId)
    {
        boolean canBeOpened;

        Calendar cal = Calendar.getInstance();
        Calendar dec01 = Calendar.getInstance();
        dec01.set(cal.get(Calendar.YEAR), Calendar.DECEMBER, 1);
        if (cal.before(dec01))
        {
            // too early
            canBeOpened = false;
        }
        else
        {
            Calendar dec24 = Calendar.getInstance();
            // dec24 keeps the current time of day, so after(dec24) first holds on December 25.
            dec24.set(cal.get(Calendar.YEAR), Calendar.DECEMBER, 24);
            if (cal.after(dec24))
            {
                // too late
                canBeOpened = true;
            }
            else
            {
                int dayInDecemberCount = Door.getDoorNumberForToday();
                canBeOpened = clickedDoorId.canBeOpenedOnDecemberX(dayInDecemberCount);
            }
        }

        return canBeOpened;
    }

    /**
     * DOOR1 has no predecessor, so it always passes. Any other door passes once its previous door
     * is in any state except UNTOUCHED.
     */
    private boolean isThePreviousDoorAlreadyOpened(Door door)
    {
        boolean isOpened = true;

        if (door.getId() != Door.Id.DOOR1)
        {
            Door.Id previousDoorId = door.getPreviousDoorId();
            Door previousDoor = doors.get(previousDoorId);
            if (previousDoor.is(Door.State.UNTOUCHED))
            {
                isOpened = false;
            }
        }

        return isOpened;
    }

    private void showLockedBecauseOfVersionMessage()
    {
        MetricsActivity.logEventWithOneParam("onDoorClicked", "doorDenied", "locked4version");
        String text = activity.getResources().getString(R.string.toast_door_locked_version);
        Qt.m(activity, text);
    }

    /**
     * The dialog offers an OK button and an explain button; the explain button closes this dialog
     * and opens showMoreInfoDialog. res is final so the anonymous listener can use it.
     */
    private void showTooSoonMessage(int doorIndex)
    {
        final Resources res = activity.getResources();
        MetricsActivity.logEventWithOneParam("onDoorClicked", "doorDenied", "locked4date");
        String text = res.getString(R.string.toast_door_locked_date);
        text = text.replace("{x}", Integer.toString(doorIndex));
        String buttonText = res.getString(R.string.toast_door_locked_date_ok_button);
        DialogInterface.OnClickListener explainButtonClickedListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
                showMoreInfoDialog(res);
            }
        };
        String explainButtonLabel = res.getString(R.string.toast_door_locked_date_please_explain_button);
        Qt.dialog(activity, text, buttonText, explainButtonClickedListener, explainButtonLabel);
    }

    /**
     * The positive button opens the web page from openWikipediaScreen; the negative button only
     * closes the dialog.
     */
    protected void showMoreInfoDialog(final Resources res)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.toast_door_locked_date_more_info).setCancelable(true).setPositiveButton(R.string.toast_door_locked_date_open_wikipedia, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                openWikipediaScreen(activity);
            }
        }).setNegativeButton(R.string.toast_door_locked_date_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Static, so any Activity can open the URL held in the string resource, through an ACTION_VIEW
     * intent.
     */
    public static void openWikipediaScreen(Activity activity)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getResources().getString(R.string.toast_door_wikipedia_url)));
        activity.startActivity(intent);
    }

    private void showPleaseOpenPreviousDoorFirstMessage()
    {
        MetricsActivity.logEventWithOneParam("onDoorClicked", "doorDenied", "locked4sequence");
        String text = activity.getResources().getString(R.string.toast_door_locked_sequence);
        Qt.m(activity, text);
    }

    /**
     * Order matters here. bitmapLoader must be set before generateViews gives it to the doors, and
     * the handler must exist before playWinken posts to it. One flag, door one no longer
     * untouched, decides whether elves and winks appear and is also passed to preCountdownBoss
     * with the days until Christmas.
     */
    public void onResume()
    {
        screenHelper.onResume();
        bitmapLoader = screenHelper.getBitmapLoader();
        final boolean shouldDisplayWavingElves = !doors.get(Door.Id.DOOR1).is(Door.State.UNTOUCHED);
        generateViews(shouldDisplayWavingElves);
        int daysUntilChristmas = DateUtils.getDaysUntilChristmas();
        preCountdownBoss.updateTextViewsTexts(shouldDisplayWavingElves, daysUntilChristmas);

        screenHelper.fadeInStage();

        handler = new Handler();

        if (shouldDisplayWavingElves)
        {
            winkRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    startWinkAnimation();
                }
            };
            playWinken();
        }

        // Uses the "smoke" entry registered while addChimneySmoke added the smoke image.
        screenHelper.getAnimatedViews().get("smoke").playInLoop(300);
    }

    /**
     * Schedules a single wink 2000 ms later; startWinkAnimation calls it again to keep the cycle
     * going.
     */
    public void playWinken()
    {
        handler.postDelayed(winkRunnable, 2000);
    }

    /**
     * Each run adds one to the counter, plays the wink, and schedules the next one. The chain ends
     * after 50 runs, about 100 s at 2 s apart, or as soon as the activity is finishing or lacks
     * window focus. Once it has ended, it starts again only on the next onResume.
     */
    protected void startWinkAnimation()
    {
        if (winkenPlayed < 50)
        {
            winkenPlayed++;
            if (screenHelper != null && activity.isFinishing() == false && activity.hasWindowFocus() == true)
            {
                final ViewAndAnimation animView = screenHelper.getAnimatedViews().get("elf_five_winken");
                if (animView != null)
                {
                    animView.play();
                }
                playWinken();
            }
        }
    }

    /**
     * The pending wink is removed first, so it cannot run after the bitmaps are freed.
     */
    public void freeAllBitmaps()
    {
        handler.removeCallbacks(winkRunnable);
        screenHelper.freeAllBitmaps();
    }

    // interface OnDoorOpenedListener

    @Override
    public void onDoorOpened(Door.Id doorId)
    {
        goToScreenForDoor(doorId);
    }

    /**
     * DOOR1, DOOR21 and DOOR23 open the scratching screen, DOOR12 the flashlight, DOOR24 the tree,
     * and all the others the puzzle.
     */
    private void goToScreenForDoor(Door.Id doorId)
    {
        switch (doorId)
        {
            case DOOR1:
                launch(ScratchingActivity.class, doorId);
                break;
            case DOOR2:
                launch(PuzzleActivity.class, doorId);
                break;
            case DOOR3:
                launch(PuzzleActivity.class, doorId);
                break;
            case DOOR4:
                launch(PuzzleActivity.class, doorId);
                break;
            case DOOR5:
                launch(PuzzleActivity.class, doorId);
                break;
            case DOOR6:
                launch(PuzzleActivity.class, doorId);
                break;
            case DOOR7:
                launch(PuzzleActivity.class, doorId);
                break;
            case DOOR8:
                launch(PuzzleActivity.class, doorId);
                break;
            case DOOR9:
                launch(PuzzleActivity.class, doorId);
                break;
            case DOOR10:
                launch(PuzzleActivity.class, doorId);
                break;
            case DOOR11:
                launch(PuzzleActivity.class, doorId);
                break;
            case DOOR12:
                launch(FlashlightActivity.class, doorId);
                break;
            case DOOR13:
                launch(PuzzleActivity.class, doorId);
                break;
            case DOOR14:
                launch(PuzzleActivity.class, doorId);
                break;
            case DOOR15:
                launch(PuzzleActivity.class, doorId);
                break;
            case DOOR16:
                launch(PuzzleActivity.class, doorId);
                break;
            case DOOR17:
                launch(PuzzleActivity.class, doorId);
                break;
            case DOOR18:
                launch(PuzzleActivity.class, doorId);
                break;
            case DOOR19:
                launch(PuzzleActivity.class, doorId);
                break;
            case DOOR20:
                launch(PuzzleActivity.class, doorId);
                break;
            case DOOR21:
                launch(ScratchingActivity.class, doorId);
                break;
            case DOOR22:
                launch(PuzzleActivity.class, doorId);
                break;
            case DOOR23:
                launch(ScratchingActivity.class, doorId);
                break;
            case DOOR24:
                launch(TannenbaumActivity.class, doorId);
                break;
        }
    }

    /**
     * The activity is launched only after the fade-out finishes, from its callback.
     */
    private void launch(final Class<? extends DayActivity> classToLaunch, final Door.Id doorId)
    {
        screenHelper.fadeOutStage(new Runnable()
        {
            @Override
            public void run()
            {
                DayActivity.launch(activity, classToLaunch, doorId);
            }
        });
    }

    @Override
    public void openDoorOne()
    {
        openADoor(doors.get(Door.Id.DOOR1));
    }

}
