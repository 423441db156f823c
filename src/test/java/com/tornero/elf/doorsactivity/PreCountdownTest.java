package com.tornero.elf.doorsactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tornero.elf.AppTest;
import com.tornero.elf.Today;
import com.tornero.giant.R;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PreCountdownTest extends AppTest {

    @Test
    public void countdownShowsBothNumbersBeforeTheCalendarStarts() {
        try (Today today = Today.is(Calendar.NOVEMBER, 20, 10)) {
            DoorsActivity activity = Robolectric.buildActivity(DoorsActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.preCountdownRoot).getVisibility());
            String text = ((TextView) activity.findViewById(R.id.preCountdownCountdownTextView)).getText().toString();
            assertTrue(text, text.contains("starts in 11 days") && text.contains("Christmas is in 34 days"));
        }
    }
}
