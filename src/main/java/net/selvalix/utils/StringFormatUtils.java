/*
 * Fills {key} placeholders in a template from a map, building a styled string where each inserted
 * value is scaled by a given factor while surrounding text stays plain. The single pass keeps one
 * buffer that holds either literal text or a key, and a flag that says which; braces switch
 * between the two modes. Malformed braces raise ParseException and an unknown key raises
 * RuntimeException. A private method runs sample templates and logs each outcome.
 */
package net.selvalix.utils;

import android.text.Spannable;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.ParseException;

public class StringFormatUtils {

    /*
     * Input
     *
     *  If this is the text: "Merry Christmas in {days} days"
     *  Map must have this entry: "days" -> "27"
     *  Final result: "Merry Christmas in 27 days"
     *
     *  Adds the replacements in a specified size
     *
     */
    public static Spannable formatTemplateWithReplacements(String template, Map<String, String> replacements, float textScaleFactor) {

        final char[] characters = template.toCharArray();
        StyledSpannableStringBuilder builder = new StyledSpannableStringBuilder();

        // True between '{' and its matching '}', meaning sb is collecting a key rather than
        // literal text.
        boolean isInsideInsertionSpan = false;
        StringBuilder sb = new StringBuilder();

        // Example: "a{a}a" with a -> Ananas appends plain "a", scaled "Ananas", then plain "a" at
        // the end, giving "aAnanasa".
        for (int i = 0; i < characters.length; i++) {
            char c = characters[i];
            if (c == '{') {
                // Nested braces such as "{a{b}}" are rejected here; this ParseException is
                // unchecked, so no throws clause is needed.
                if (isInsideInsertionSpan) {
                    throw new ParseException("Could not parse formatted string. '{' found but bad format");
                }
                isInsideInsertionSpan = true;
                // Flush the literal text gathered so far before starting a key; it may be empty,
                // as in a template beginning with '{'.
                builder.append(sb);
                sb = new StringBuilder();
            } else if (c == '}') {
                // A '}' with no open '{', e.g. "a}b", is rejected.
                if (!isInsideInsertionSpan) {
                    throw new ParseException("Could not parse formatted string. '}' found but bad format");
                }
                // The whole buffer is the key, with no trimming, so "{ a }" looks up " a ".
                String theReplacement = replacements.get(sb.toString());
                if (theReplacement == null) {
                    throw new RuntimeException("no replacement found for {" + sb.toString() + "}");
                }
                builder.appendScaled(theReplacement, textScaleFactor);
                // Reset so the next characters are treated as literal text again.
                sb = new StringBuilder();
                isInsideInsertionSpan = false;
            } else {
                sb.append(c);
            }
        }
        // Append trailing literal text; if a '{' was never closed, its key text lands here as
        // plain text rather than raising an error.
        builder.append(sb);
        return builder;
    }


    /*
     *  Just for testing
     */
    private void someTesting() {
        // Each block clears the shared map, formats one template with factor 2 and logs the result
        // or the caught exception, so one failing case doesn't stop later ones.
        Map<String, String> replacements = new HashMap<String, String>();
        Spannable builder;

        try {
            Log.v("x", "=====================================");
            replacements.clear();
            replacements.put("a", "Ananas");
            builder = StringFormatUtils.formatTemplateWithReplacements("{a}", replacements, 2);
            Log.v("x", "builder=  " + builder);
        } catch (Exception e) {
            Log.v("x", "exception=  " + e);
        }
        try {
            Log.v("x", "=====================================");
            replacements.clear();
            replacements.put("a", "Ananas");
            replacements.put("b", "Bananas");
            builder = StringFormatUtils.formatTemplateWithReplacements("{b}", replacements, 2);
            Log.v("x", "builder=  " + builder);
        } catch (Exception e) {
            Log.v("x", "exception=  " + e);
        }
        try {
            Log.v("x", "=====================================");
            replacements.clear();
            replacements.put("a", "Ananas");
            replacements.put("b", "Bananas");
            // "c" has no entry, so this case logs the missing-replacement RuntimeException.
            builder = StringFormatUtils.formatTemplateWithReplacements("{c}", replacements, 2);
            Log.v("x", "builder=  " + builder);
        } catch (Exception e) {
            Log.v("x", "exception=  " + e);
        }
        try {
            Log.v("x", "=====================================");
            replacements.clear();
            replacements.put("a", "Ananas");
            builder = StringFormatUtils.formatTemplateWithReplacements("{a}", replacements, 2);
            Log.v("x", "builder=  " + builder);
        } catch (Exception e) {
            Log.v("x", "exception=  " + e);
        }
        try {
            Log.v("x", "=====================================");
            replacements.clear();
            replacements.put("a", "Ananas");
            builder = StringFormatUtils.formatTemplateWithReplacements("a{a}", replacements, 2);
            Log.v("x", "builder=  " + builder);
        } catch (Exception e) {
            Log.v("x", "exception=  " + e);
        }
        try {
            Log.v("x", "=====================================");
            replacements.clear();
            replacements.put("a", "Ananas");
            builder = StringFormatUtils.formatTemplateWithReplacements("a{a}a", replacements, 2);
            Log.v("x", "builder=  " + builder);
        } catch (Exception e) {
            Log.v("x", "exception=  " + e);
        }
        try {
            Log.v("x", "=====================================");
            replacements.clear();
            replacements.put("a", "Ananas");
            builder = StringFormatUtils.formatTemplateWithReplacements("{a}a", replacements, 2);
            Log.v("x", "builder=  " + builder);
        } catch (Exception e) {
            Log.v("x", "exception=  " + e);
        }
        try {
            Log.v("x", "=====================================");
            replacements.clear();
            replacements.put("a", "Ananas");
            // Only "a" is mapped, so the key "aaa" fails lookup and throws.
            builder = StringFormatUtils.formatTemplateWithReplacements("a{aaa}a", replacements, 2);
            Log.v("x", "builder=  " + builder);
        } catch (Exception e) {
            Log.v("x", "exception=  " + e);
        }
        try {
            Log.v("x", "=====================================");
            replacements.clear();
            replacements.put("a", "Ananas");
            builder = StringFormatUtils.formatTemplateWithReplacements("aaa{aaa}aaa", replacements, 2);
            Log.v("x", "builder=  " + builder);
        } catch (Exception e) {
            Log.v("x", "exception=  " + e);
        }
        try {
            Log.v("x", "=====================================");
            replacements.clear();
            replacements.put("aaa", "Ananas");
            // Two adjacent placeholders: the buffer is empty between '}' and '{', so only an empty
            // plain part separates the two scaled values.
            builder = StringFormatUtils.formatTemplateWithReplacements("aaa{aaa}{aaa}aaa", replacements, 2);
            Log.v("x", "builder=  " + builder);
        } catch (Exception e) {
            Log.v("x", "exception=  " + e);
        }
    }

}
