/*
 * Checks StringFormatUtils.formatTemplateWithReplacements. It fills {key} placeholders from the
 * map and wraps each inserted value in a RelativeSizeSpan with the given factor, 2 here. Bad
 * braces and unknown keys raise exceptions.
 */
package net.selvalix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.text.Spannable;
import android.text.style.RelativeSizeSpan;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.ParseException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringFormatUtilsTest {

    /**
     * JUnit builds a new test instance for each test, so every test starts with an empty map.
     */
    private final Map<String, String> replacements = new HashMap<>();

    private Spannable format(String template) {
        return StringFormatUtils.formatTemplateWithReplacements(template, replacements, 2f);
    }

    @Test
    public void replacesEveryKeyAndScalesOnlyTheReplacements() {
        replacements.put("days", "27");
        Spannable result = format("In {days} days, {days}!");
        assertEquals("In 27 days, 27!", result.toString());
        RelativeSizeSpan[] spans = result.getSpans(0, result.length(), RelativeSizeSpan.class);
        assertEquals(2, spans.length);
        // The first span covers "27" at offsets 3 to 5, right after "In ", so the literal text
        // around it is not scaled.
        assertEquals(3, result.getSpanStart(spans[0]));
        assertEquals(5, result.getSpanEnd(spans[0]));
        assertEquals(2f, spans[0].getSizeChange(), 0f);
    }

    @Test
    public void anUnclosedBraceIsKeptAsText() {
        // An unclosed brace is not an error: the text after it stays, but the brace itself does
        // not appear in the output.
        assertEquals("ab", format("a{b").toString());
    }

    @Test
    public void badTemplatesAndMissingKeysAreRefused() {
        replacements.put("a", "A");
        // A brace nested inside a placeholder and a stray closing brace both raise ParseException.
        assertThrows(ParseException.class, () -> format("{a{a}}"));
        assertThrows(ParseException.class, () -> format("a}b"));
        // A key missing from the map raises a plain RuntimeException whose message names the
        // placeholder.
        RuntimeException missing = assertThrows(RuntimeException.class, () -> format("{c}"));
        assertEquals("no replacement found for {c}", missing.getMessage());
    }
}
