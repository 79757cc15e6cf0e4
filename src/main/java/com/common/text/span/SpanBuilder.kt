/*
 * Builds styled text for one TextView. append records where each new piece begins, and each style
 * call spans from that start to the current end. So a style must come after the append it belongs
 * to and before the next one. create puts the text on the view and returns the same builder.
 */
package com.common.text.span

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/**
 * Builds a TextView's text piece by piece; each style applies to the piece appended last.
 */
class SpanBuilder private constructor(private val view: TextView) {
    private val text = SpannableStringBuilder()
    /**
     * Example: appending "ab" then "cd" leaves start at 2, so a colour set next covers only "cd".
     */
    private var start = 0

    fun append(piece: CharSequence): SpanBuilder {
        start = text.length
        text.append(piece)
        return this
    }

    fun setForegroundColor(color: Int): SpanBuilder {
        text.setSpan(ForegroundColorSpan(color), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun setClickSpan(span: ClickableSpan): SpanBuilder {
        text.setSpan(span, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView does not pass taps to a ClickableSpan.
        view.movementMethod = LinkMovementMethod.getInstance()
        return this
    }

    /** Puts the text on the view. */
    fun create(): SpannableStringBuilder {
        view.text = text
        return text
    }

    companion object {
        fun from(view: TextView): SpanBuilder = SpanBuilder(view)
    }
}
