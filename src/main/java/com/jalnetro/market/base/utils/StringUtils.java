/*
 * String helpers: three of them pass straight through to the shared library's versions, and
 * getSpanColor builds two-coloured text for a TextView.
 */
package com.jalnetro.market.base.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import gov.lanrario.lunzi.util.LanrarioStringUtils;

public class StringUtils {

    //null转为空字符串，数字转为其文本
    public static String nullStrToEmpty(Object value) {
        return LanrarioStringUtils.nullStrToEmpty(value);
    }

    public static boolean isEmpty(CharSequence str) {
        return LanrarioStringUtils.isEmpty(str);
    }

    public static String getPhoneNumberFromUrl(String url) {
        return LanrarioStringUtils.getPhoneNumberFromUrl(url);
    }

    /**
     * Colours text with colorRes, and highlight, which starts at index start, with
     * highlightColorRes.
     */
    public static SpannableStringBuilder getSpanColor(Context context, int start, int colorRes, int highlightColorRes,
                                                      String text, String highlight) {
        String content = nullStrToEmpty(text);
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        // The whole text gets the base colour first, and the highlight span set afterwards
        // overrides it within its range.
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), 0, content.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The highlight runs from start for the highlight's length, clipped to the text. For text
        // "Total 12", highlight "12" and start 6, end is 8 and "12" is coloured. A negative start,
        // an empty highlight or a start past the end leaves only the base colour.
        int end = Math.min(content.length(), start + nullStrToEmpty(highlight).length());
        if (start >= 0 && start < end) {
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, highlightColorRes)), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
