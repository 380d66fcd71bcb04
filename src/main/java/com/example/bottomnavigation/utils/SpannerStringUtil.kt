/*
 * Builds a new SpannableString from the text with a single span (strikethrough, foreground color
 * or image) over characters start until end, using style as the span flags. start and end must lie
 * within the text.
 */
package com.example.bottomnavigation.utils

import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan

object SpannerStringUtil {

    fun strikethroughSpan(text: String?, start: Int, end: Int, style: Int): SpannableString? {
        val spannableString = SpannableString(text)
        val span = StrikethroughSpan()
        spannableString.setSpan(span, start, end, style)
        return spannableString
    }

    fun colorSpan(text: String?, start: Int, end: Int, style: Int, color: Int): SpannableString? {
        val spannableString = SpannableString(text)
        val colorSpan = ForegroundColorSpan(color)
        spannableString.setSpan(colorSpan, start, end, style)
        return spannableString
    }

    fun ImageSpan(text: String?, start: Int, end: Int, style: Int, drawable: Drawable?): SpannableString {
        val spannableString = SpannableString(text)
        // Without a drawable the text comes back unstyled; with one, the image is drawn in place
        // of the spanned characters.
        if (drawable != null) {
            val imageSpan = android.text.style.ImageSpan(drawable)
            spannableString.setSpan(imageSpan, start, end, style)
        }
        return spannableString
    }
}
