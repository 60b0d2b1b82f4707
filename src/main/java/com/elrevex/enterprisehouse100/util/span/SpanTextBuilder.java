/*
 * Wraps one string in a SpannableString and lets the caller lay colour and absolute-size spans
 * over index ranges, start inclusive and end exclusive. build returns that same spannable, so a
 * later setColor or setSize also changes text that was already built.
 */
package com.elrevex.enterprisehouse100.util.span;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * A text with coloured and sized ranges.
 */
public class SpanTextBuilder {

    public static class Builder {
        private final SpannableString text;

        public Builder(String text) {
            this.text = new SpannableString(text);
        }

        public Builder setColor(int start, int end, int color) {
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range out of the
            // span.
            text.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public Builder setColor(int color) {
            return setColor(0, text.length(), color);
        }

        /** Text size in pixels. */
        public Builder setSize(int start, int end, int px) {
            text.setSpan(new AbsoluteSizeSpan(px), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public CharSequence build() {
            return text;
        }
    }
}
