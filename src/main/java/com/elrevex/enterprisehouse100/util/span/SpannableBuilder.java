/*
 * Appends parts in order to one SpannableStringBuilder, keeping each part's spans. build returns
 * that builder itself, not a copy.
 */
package com.elrevex.enterprisehouse100.util.span;

import android.text.SpannableStringBuilder;

/**
 * Joins styled texts one after another.
 */
public class SpannableBuilder {

    public static class Builder {
        private final SpannableStringBuilder text = new SpannableStringBuilder();

        public Builder append(CharSequence part) {
            text.append(part);
            return this;
        }

        public CharSequence build() {
            return text;
        }
    }
}
