/*
 * Plays the day 24 candle scene. The first touch makes the match appear, and each finger move
 * places the match's flame on a candle's wick. The test then checks the sounds played, the state
 * stored for the door and the delayed success panel.
 */
package com.tornero.elf.tannenbaumactivity;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tornero.elf.AppTest;
import com.tornero.elf.db.DoorsTable;
import com.tornero.elf.doorsactivity.Door;
import com.tornero.giant.R;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class TannenbaumActivityTest extends AppTest {

    /**
     * Moves the finger so that the centre of the match's visible flame, which lies toFlame from the
     * finger, stands on the wick of the candle, under the spot where the scene puts its flame.
     */
    private static void holdFlameOnCandle(View stage, Point toFlame, int candle, long millis) {
        View spot = stage.findViewWithTag("flame" + candle);
        // The target is the spot's bottom centre minus the finger-to-flame offset, so the flame's
        // centre, not the finger, lands there.
        touch(stage, MotionEvent.ACTION_MOVE, spot.getLeft() + spot.getWidth() / 2 - toFlame.x, spot.getBottom() - toFlame.y);
        idle(millis);
    }

    @Test
    public void lightingEveryCandleBringsChristmas() {
        TannenbaumActivity activity = startDay(TannenbaumActivity.class, Door.Id.DOOR24);
        FrameLayout stage = activity.findViewById(R.id.rootFrameLayout);
        touch(stage, MotionEvent.ACTION_DOWN, 657, 360);
        idle(100);
        // If the stage held more than one StreichholzView, the last one found would be kept.
        StreichholzView match = null;
        for (int i = 0; i < stage.getChildCount(); i++) {
            if (stage.getChildAt(i) instanceof StreichholzView) {
                match = (StreichholzView) stage.getChildAt(i);
            }
        }
        // A touch at (657, 360) puts the match 80 px left of and 140 px above the finger.
        assertEquals(577, match.getLeft());
        assertEquals(220, match.getTop());
        View flame = stage.findViewWithTag("sflamme");
        // The offset from the finger to the flame's centre is measured once, and every later move
        // reuses it.
        Point toFlame = new Point(flame.getLeft() + flame.getWidth() / 2 - 657, flame.getTop() + flame.getHeight() / 2 - 360);

        holdFlameOnCandle(stage, toFlame, 2, 600);
        holdFlameOnCandle(stage, toFlame, 3, 600);
        // Two short holds at different candles add up to 1200 ms, yet neither candle lights, so
        // the time counts per candle.
        assertEquals("half a second at each candle lights none", List.of(), sounds());
        holdFlameOnCandle(stage, toFlame, 2, 1400);
        assertEquals(List.of(R.raw.kerzean), sounds());
        // Candle 2 is already lit, so the loop adds only four more kerzean sounds.
        for (int candle = 1; candle <= 5; candle++) {
            holdFlameOnCandle(stage, toFlame, candle, 1400);
        }
        assertEquals(Collections.nCopies(5, R.raw.kerzean), sounds().subList(0, 5));
        // Once the fifth candle is lit, wewish plays right after the fifth kerzean.
        assertEquals(R.raw.wewish, (int) sounds().get(5));
        assertEquals(Door.State.COMPLETED, new DoorsTable(activity).getDoors().get(Door.Id.DOOR24).getState());

        // The success panel is still hidden 29 s later and shows by 31 s.
        idle(29000);
        assertEquals(View.GONE, activity.findViewById(R.id.successContainer).getVisibility());
        idle(2000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.successContainer).getVisibility());
        // Clicking the image container hides the success button but keeps its space in the layout.
        activity.findViewById(R.id.imageContainer).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.successButton).getVisibility());
    }

    @Test
    public void backFadesOutToTheDoors() {
        TannenbaumActivity activity = startDay(TannenbaumActivity.class, Door.Id.DOOR24);
        assertBackFadesOutToTheDoors(activity);
    }
}
