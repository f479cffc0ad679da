/*
 * Turns a message into styled text. Each SpanItem names a substring and gives it an absolute size
 * in pixels, a colour and optional bold. buildSpannableText finds each item in the message and
 * lays those spans over the matching range.
 */
package com.app.quba.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.List;

public class SpanUtils {

    public static class SpanItem {
        public String text;
        public int textSize;
        public int color;
        public boolean bold;

        /**
         * @param textSize in pixels
         */
        public SpanItem(String text, int textSize, int color, boolean bold) {
            this.text = text;
            this.textSize = textSize;
            this.color = color;
            this.bold = bold;
        }
    }

    /**
     * Styles the first occurrence of each item's text inside msg; items not found are skipped.
     */
    public static CharSequence buildSpannableText(Context context, String msg, List<SpanItem> items) {
        SpannableString ss = new SpannableString(msg);
        for (SpanItem item : items) {
            // For msg "win 5 coins" and item "5", start is 4 and end is 5. If two items match the
            // same text, their spans stack on one range.
            int start = msg.indexOf(item.text);
            // indexOf("") returns 0, so only the isEmpty check keeps an empty item from styling a
            // zero-length range.
            if (start < 0 || item.text.isEmpty()) {
                continue;
            }
            int end = start + item.text.length();
            ss.setSpan(new AbsoluteSizeSpan(item.textSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(item.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (item.bold) {
                ss.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }
}
