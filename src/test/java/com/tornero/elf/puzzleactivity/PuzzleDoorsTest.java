/*
 * Plays through the doors that each finish in their own way: dropped pieces that hide views or
 * start animations, Knopf buttons pressed in order, snow moved far enough, and timed scenes.
 * Helpers read the stage's children. placedView gives a piece's image shown on placing,
 * animationsShown lists the visible animated images, knopf finds a button by name, and numberShown
 * reads a corner pixel of the phone-number picture. Each test checks views, played sounds and the
 * stored door state, and ends with the success overlay after the remaining time.
 */
package com.tornero.elf.puzzleactivity;

import static com.tornero.elf.puzzleactivity.PuzzleActivityTest.drag;
import static com.tornero.elf.puzzleactivity.PuzzleActivityTest.piece;
import static com.tornero.elf.puzzleactivity.PuzzleActivityTest.stateOf;
import static com.tornero.elf.puzzleactivity.PuzzleActivityTest.tagged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornero.elf.AppTest;
import com.tornero.elf.doorsactivity.Door;
import com.tornero.elf.svg.PuzzlePiece;
import com.tornero.giant.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The puzzle clocks its fades by the time of day, which here follows the host's clock. */
@Config(instrumentedPackages = "com.tornero.elf.puzzleactivity")
public class PuzzleDoorsTest extends AppTest {

    private static ImageView placedView(PuzzleActivity activity, String piece) {
        // The image comes from the PuzzlePiece held as the dragged view's tag.
        return ((PuzzlePiece) piece(activity, piece).getTag()).getImageViewToShowWhenPieceWasPlaced();
    }

    private static List<ImageView> animationsShown(PuzzleActivity activity) {
        List<ImageView> shown = new ArrayList<>();
        ViewGroup stage = activity.findViewById(R.id.rootFrameLayout);
        for (int i = 0; i < stage.getChildCount(); i++) {
            View child = stage.getChildAt(i);
            // Only visible ImageViews holding an AnimationDrawable count, so a count going from 0
            // to 1 marks an animation appearing.
            if (child instanceof ImageView && ((ImageView) child).getDrawable() instanceof AnimationDrawable
                    && child.getVisibility() == View.VISIBLE) {
                shown.add((ImageView) child);
            }
        }
        return shown;
    }

    private static Knopf knopf(PuzzleActivity activity, String name) {
        return (Knopf) onStage(activity, tag -> tag instanceof Knopf && ((Knopf) tag).getName().equals(name)).getTag();
    }

    /** The corner colour of the one phone number picture that shows. */
    private static int numberShown(PuzzleActivity activity) {
        ViewGroup stage = activity.findViewById(R.id.rootFrameLayout);
        Integer colour = null;
        for (int i = 0; i < stage.getChildCount(); i++) {
            View child = stage.getChildAt(i);
            // The picture is found by its position (380, 140). The null check fails if two visible
            // children sit there. If none does, the null Integer fails when unboxed on return.
            if (child.getLeft() == 380 && child.getTop() == 140 && child.getVisibility() == View.VISIBLE) {
                assertEquals(null, colour);
                // getPixel returns the colour at (2, 2) as an ARGB int, which tests compare with
                // hex constants.
                colour = ((BitmapDrawable) ((ImageView) child).getDrawable()).getBitmap().getPixel(2, 2);
            }
        }
        return colour;
    }

    @Test
    public void doorTwoTheCookiesVanishOnceEaten() {
        PuzzleActivity activity = startDay(PuzzleActivity.class, Door.Id.DOOR2);
        ImageView cookies = placedView(activity, "cookies");
        drag(activity, "cookies", 580, 300);
        assertEquals(View.INVISIBLE, cookies.getVisibility());
        assertEquals(Door.State.COMPLETED, stateOf(Door.Id.DOOR2));
        assertSuccessAfter(activity, 2000);
    }

    @Test
    public void doorFourTheTrainRunsOnTheFinishedTrack() {
        PuzzleActivity activity = startDay(PuzzleActivity.class, Door.Id.DOOR4);
        // The rail view is fetched before the drags because it is hidden once the track is
        // complete.
        View rail = piece(activity, "rail1");
        drag(activity, "rail1", 300, 420);
        drag(activity, "rail2", 700, 420);
        View train = tagged(activity, "bahn_complete");
        assertEquals(View.VISIBLE, train.getVisibility());
        assertNotNull(train.getAnimation());
        assertEquals(View.INVISIBLE, rail.getVisibility());
        assertEquals(Door.State.COMPLETED, stateOf(Door.Id.DOOR4));
        idle(11100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.successContainer).getVisibility());
    }

    @Test
    public void doorSevenThreePressesTickTheList() {
        PuzzleActivity activity = startDay(PuzzleActivity.class, Door.Id.DOOR7);
        View check = knopf(activity, "check").getImageView();
        ImageView tick1 = placedView(activity, "haken01");
        ImageView tick2 = placedView(activity, "haken02");
        ImageView tick3 = placedView(activity, "haken03");
        // The first 2100 ms passes before the first press is accepted. After each accepted press,
        // another 2100 ms must pass before the next one counts.
        idle(2100);
        check.performClick();
        assertEquals(View.VISIBLE, tick1.getVisibility());
        assertEquals(View.INVISIBLE, tagged(activity, "initialList").getVisibility());
        check.performClick();
        assertEquals("a press during the animation is ignored", View.INVISIBLE, tick2.getVisibility());
        idle(2100);
        check.performClick();
        assertEquals(View.VISIBLE, tick2.getVisibility());
        // Each new tick replaces the previous one, which becomes GONE rather than INVISIBLE.
        assertEquals(View.GONE, tick1.getVisibility());
        idle(2100);
        check.performClick();
        assertEquals(View.VISIBLE, tick3.getVisibility());
        assertEquals(Door.State.COMPLETED, stateOf(Door.Id.DOOR7));
        assertSuccessAfter(activity, 8000);
    }

    @Test
    public void doorEightAWrongSymbolShowsTheWrongNumberAndSantaAnswersTheRightOne() {
        PuzzleActivity activity = startDay(PuzzleActivity.class, Door.Id.DOOR8);
        // A wrong symbol shows the red picture first, and 800 ms later the picture changes back.
        knopf(activity, "heart").getImageView().performClick();
        assertEquals("the wrong-number picture is red", 0xFFE03030, numberShown(activity));
        idle(800);
        assertEquals(0xFFE0F0E0, numberShown(activity));

        // These nine presses plus the heart below make a ten-symbol sequence. Santa's text appears
        // only on the tenth press.
        String[] number = {"hat", "tannenbaum", "tannenbaum", "heart", "star", "hat", "tannenbaum", "star", "heart"};
        for (String symbol : number) {
            knopf(activity, symbol).getImageView().performClick();
        }
        TextView santa = activity.findViewById(R.id.santaPhoneTextView);
        assertEquals(View.GONE, santa.getVisibility());
        knopf(activity, "heart").getImageView().performClick();
        assertEquals(View.VISIBLE, santa.getVisibility());
        assertTrue(santa.getText().toString().startsWith("Ho ho ho! Hello little elf!"));
        // The text view's parent must be the stage root itself.
        assertSame(activity.findViewById(R.id.rootFrameLayout), santa.getParent());
        assertEquals(Door.State.COMPLETED, stateOf(Door.Id.DOOR8));
        assertSuccessAfter(activity, 8000);
    }

    @Test
    public void doorTenThePathAppearsStepByStep() {
        PuzzleActivity activity = startDay(PuzzleActivity.class, Door.Id.DOOR10);
        drag(activity, "map1", 400, 300);
        drag(activity, "map2", 640, 300);
        // Step 01 shows by 500 ms and step 10 by 5000 ms. The door stays UNTOUCHED until some
        // point before 10500 ms.
        idle(500);
        assertEquals(View.VISIBLE, tagged(activity, "step01").getVisibility());
        assertEquals(View.INVISIBLE, tagged(activity, "step02").getVisibility());
        idle(4500);
        assertEquals(View.VISIBLE, tagged(activity, "step10").getVisibility());
        assertEquals(Door.State.UNTOUCHED, stateOf(Door.Id.DOOR10));
        idle(5500);
        assertEquals(Door.State.COMPLETED, stateOf(Door.Id.DOOR10));
        assertSuccessAfter(activity, 200);
    }

    @Test
    public void doorElevenSnowMovedFarEnoughRevealsTheDoorKnock() {
        PuzzleActivity activity = startDay(PuzzleActivity.class, Door.Id.DOOR11);
        View knock = tagged(activity, "doorKnock");
        // Each piece is dragged 60 px right of its spot in at.
        int[][] at = {{440, 260}, {640, 260}, {440, 410}, {640, 410}};
        for (int i = 0; i < 4; i++) {
            drag(activity, "snow" + (i + 1), at[i][0] + 60, at[i][1]);
        }
        // Moving all four pieces by 60 px does not reveal the knock.
        assertEquals("every piece moved, but not far on average", View.INVISIBLE, knock.getVisibility());
        drag(activity, "snow4", 640, 410);
        drag(activity, "snow1", 0, 0);
        drag(activity, "snow2", 1080, 0);
        drag(activity, "snow3", 0, 600);
        assertEquals("one piece was not moved", View.INVISIBLE, knock.getVisibility());
        // Three pieces moved far plus snow4 moved 60 px is enough.
        drag(activity, "snow4", 700, 410);
        assertEquals(View.VISIBLE, knock.getVisibility());
        assertEquals(Door.State.COMPLETED, stateOf(Door.Id.DOOR11));

        knock.performClick();
        assertEquals(View.GONE, knock.getVisibility());
        assertEquals(List.of(R.raw.outsidewind, R.raw.enter_cave), sounds());
        idle(3000);
        // After 3000 ms the stage foreground's alpha is within 30 of 255.
        assertEquals(255, ((ViewGroup) activity.findViewById(R.id.rootFrameLayout)).getForeground().getAlpha(), 30);
        assertSuccessAfter(activity, 18000);
    }

    @Test
    public void doorsThirteenAndFourteenWakeTheElfLater() {
        PuzzleActivity clock = startDay(PuzzleActivity.class, Door.Id.DOOR13);
        drag(clock, "pieceA", 500, 300);
        drag(clock, "pieceB", 700, 300);
        assertEquals(List.of(R.raw.snore_and_tick, R.raw.alarm_then_snore), sounds());
        // The wake-up animation appears between 7900 and 8100 ms after the drop. Success comes
        // 24000 ms after the drop, so 24000 - 8100 remains.
        idle(7900);
        assertEquals(0, animationsShown(clock).size());
        idle(200);
        assertEquals(1, animationsShown(clock).size());
        assertSuccessAfter(clock, 24000 - 8100);

        PuzzleActivity water = startDay(PuzzleActivity.class, Door.Id.DOOR14);
        drag(water, "pieceA", 500, 300);
        drag(water, "pieceB", 700, 300);
        assertEquals(R.raw.water_then_snore, (int) sounds().get(sounds().size() - 1));
        // For door 14 the animation shows by 1100 ms, and success comes 18000 ms after the drop.
        idle(1100);
        assertEquals(1, animationsShown(water).size());
        assertSuccessAfter(water, 18000 - 1100);
    }

    @Test
    public void doorFifteenTheRocketsExplodeAfterTheFuse() {
        PuzzleActivity activity = startDay(PuzzleActivity.class, Door.Id.DOOR15);
        drag(activity, "rocket1", 480, 300);
        drag(activity, "rocket2", 700, 300);
        // Placing both rockets shows the explosive scene and the press target but does not finish
        // the door; only the press and the explosion that follows finish it.
        assertEquals(View.VISIBLE, tagged(activity, "bgExplosive").getVisibility());
        View press = tagged(activity, "pressTnt");
        assertEquals(View.VISIBLE, press.getVisibility());
        assertEquals(Door.State.UNTOUCHED, stateOf(Door.Id.DOOR15));

        press.performClick();
        assertEquals(View.VISIBLE, tagged(activity, "triggerDown").getVisibility());
        assertEquals(1, animationsShown(activity).size());
        // Within 500 ms the trigger image is replaced by the explosion, and three sounds have
        // played.
        idle(500);
        assertEquals(View.VISIBLE, tagged(activity, "exploded").getVisibility());
        assertEquals(View.GONE, tagged(activity, "triggerDown").getVisibility());
        assertEquals(List.of(R.raw.outside_and_snore, R.raw.tntswitch, R.raw.boom), sounds());
        idle(10000);
        assertEquals(Door.State.COMPLETED, stateOf(Door.Id.DOOR15));
        // Index 3 is the fourth sound, played by 10500 ms after the press.
        assertEquals(R.raw.sadtrombone_then_snore, (int) sounds().get(3));
        assertSuccessAfter(activity, 8000);
    }

    @Test
    public void doorsSixteenAndTwentyTwoEachDroppedTearFalls() {
        for (Door.Id door : new Door.Id[] {Door.Id.DOOR16, Door.Id.DOOR22}) {
            PuzzleActivity activity = startDay(PuzzleActivity.class, door);
            assertEquals(0, animationsShown(activity).size());
            // Each dropped tear starts one falling animation, whose top grows over 600 ms.
            drag(activity, "traene1", 300, 300);
            List<ImageView> falling = animationsShown(activity);
            assertEquals(1, falling.size());
            int top = falling.get(0).getTop();
            idle(600);
            assertTrue(falling.get(0).getTop() > top);
            drag(activity, "traene2", 300, 300);
            assertEquals(Door.State.COMPLETED, stateOf(door));
            if (door == Door.Id.DOOR16) {
                assertEquals(View.INVISIBLE, tagged(activity, "heulElf").getVisibility());
                assertEquals(R.raw.schulterzucken, (int) sounds().get(sounds().size() - 1));
                assertEquals(View.VISIBLE, tagged(activity, "elf").getVisibility());
            }
            // The door == DOOR16 condition in the loop skips it for door 22. The idles add up to
            // 3000 + 9 × 100 = 3900 ms, so 6000 - 3900 is left before success.
            for (int i = 0; door == Door.Id.DOOR16 && i < 10; i++) {
                idle(i == 0 ? 3000 : 100);
                BitmapDrawable shown = (BitmapDrawable) ((ImageView) tagged(activity, "elf")).getDrawable().getCurrent();
                assertFalse("the elf stays drawn once it has played", shown.getBitmap().isRecycled());
            }
            assertSuccessAfter(activity, door == Door.Id.DOOR16 ? 6000 - 3900 : 10000);
        }
    }

    @Test
    public void doorNineteenShowsTheCompletionAfterThreeSeconds() {
        PuzzleActivity activity = startDay(PuzzleActivity.class, Door.Id.DOOR19);
        ImageView ball = placedView(activity, "ball1");
        drag(activity, "ball1", 480, 300);
        drag(activity, "ball2", 700, 300);
        assertEquals(View.VISIBLE, ball.getVisibility());
        assertEquals(View.INVISIBLE, tagged(activity, "done").getVisibility());
        idle(3000);
        assertEquals(View.VISIBLE, tagged(activity, "done").getVisibility());
        assertEquals(View.INVISIBLE, ball.getVisibility());
        assertSuccessAfter(activity, 3000);
    }

    @Test
    public void doorTwentyEachBucketFillsTheTankAndThenTheHelicopterTakesOff() {
        PuzzleActivity activity = startDay(PuzzleActivity.class, Door.Id.DOOR20);
        // Dropping a bucket shows the next bucket's placed image, in the order bucket3, bucket1,
        // bucket2. Only the third drop starts the helicopter animation.
        ImageView level1 = placedView(activity, "bucket3");
        ImageView level2 = placedView(activity, "bucket1");
        drag(activity, "bucket3", 560, 200);
        assertEquals(View.VISIBLE, placedView(activity, "bucket1").getVisibility());
        drag(activity, "bucket1", 560, 200);
        assertEquals(View.VISIBLE, placedView(activity, "bucket2").getVisibility());
        assertEquals(View.INVISIBLE, level2.getVisibility());
        assertEquals(0, animationsShown(activity).size());
        drag(activity, "bucket2", 560, 200);
        assertEquals(1, animationsShown(activity).size());
        // Each drop plays a water splash, and the takeoff sound plays last.
        assertEquals(List.of(R.raw.outsidewind, R.raw.water_splash, R.raw.water_splash, R.raw.water_splash, R.raw.takeoff), sounds());
        assertSuccessAfter(activity, 10000);
    }
}
