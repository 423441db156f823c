/*
 * Adds appendScaled, which appends text and scales only that run by a relative factor, then
 * returns the builder so calls can chain.
 */
package net.selvalix.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

/**
 * A SpannableStringBuilder that can append text at a relative size.
 */
public class StyledSpannableStringBuilder extends SpannableStringBuilder {

    public StyledSpannableStringBuilder appendScaled(String text, float scaleFactor) {
        int start = length();
        append(text);
        // Exclusive bounds keep later appended text at normal size. For example, appending "abc"
        // at length 5 spans 5 to 8.
        setSpan(new RelativeSizeSpan(scaleFactor), start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}
