/*
 * Starts the SWARN activity with url, title and type extras; type defaults to 0, and a null url or
 * title is passed on as a null extra.
 */
package com.obmeren.app.util

import android.content.Context
import android.content.Intent

import com.gartatix.mmddd.www.SWARN

object SwarnLauncher {
    fun start(context: Context, url: String?, title: String?, type: Int = 0) {
        val intent = Intent(context, SWARN::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        intent.putExtra("type", type)
        context.startActivity(intent)
    }
}
