package com.tornero.elf.tannenbaumactivity;

import static org.junit.Assert.assertEquals;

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

    private static final int[][] CANDLES = {{620, 150}, {540, 300}, {700, 300}, {480, 450}, {760, 450}};

    /** Holds the match's flame at the candle whose top left corner is given. */
    private static void holdFlameAt(View stage, int[] candle, long millis) {
        touch(stage, MotionEvent.ACTION_MOVE, candle[0] + 37, candle[1] + 210);
        idle(millis);
    }

    @Test
    public void lightingEveryCandleBringsChristmas() {
        TannenbaumActivity activity = startDay(TannenbaumActivity.class, Door.Id.DOOR24);
        FrameLayout stage = activity.findViewById(R.id.rootFrameLayout);
        touch(stage, MotionEvent.ACTION_DOWN, 657, 360);
        idle(100);
        StreichholzView match = null;
        for (int i = 0; i < stage.getChildCount(); i++) {
            if (stage.getChildAt(i) instanceof StreichholzView) {
                match = (StreichholzView) stage.getChildAt(i);
            }
        }
        assertEquals(577, match.getLeft());
        assertEquals(220, match.getTop());

        holdFlameAt(stage, CANDLES[1], 600);
        holdFlameAt(stage, CANDLES[2], 600);
        assertEquals("half a second at each candle lights none", List.of(), sounds());
        holdFlameAt(stage, CANDLES[1], 1400);
        assertEquals(List.of(R.raw.kerzean), sounds());
        for (int[] candle : CANDLES) {
            holdFlameAt(stage, candle, 1400);
        }
        assertEquals(Collections.nCopies(5, R.raw.kerzean), sounds().subList(0, 5));
        assertEquals(R.raw.wewish, (int) sounds().get(5));
        assertEquals(Door.State.COMPLETED, new DoorsTable(activity).getDoors().get(Door.Id.DOOR24).getState());

        idle(29000);
        assertEquals(View.GONE, activity.findViewById(R.id.successContainer).getVisibility());
        idle(2000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.successContainer).getVisibility());
        activity.findViewById(R.id.imageContainer).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.successButton).getVisibility());
    }

    @Test
    public void backFadesOutToTheDoors() {
        TannenbaumActivity activity = startDay(TannenbaumActivity.class, Door.Id.DOOR24);
        assertBackFadesOutToTheDoors(activity);
    }
}
