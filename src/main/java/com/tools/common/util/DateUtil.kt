package com.tools.common.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Uses the device's default locale and time zone.
 */
object DateUtil {

    /** The time as digits only, for example 20261212182000, so it fits in a file name. */
    fun format(millis: Long): String = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date(millis))
}
