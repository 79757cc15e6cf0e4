package com.gartatix.mmddd.ppphhh

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The cooling run's progress text ("20%" … "100%").
 */
class TARNLIAITOU @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs)
