package app.common.util.date

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A saved time as the lists show it, e.g. 2026-12-12 18:20; no time gives an empty text. */
fun Long?.formatDate(): String =
    this?.let { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(it)) } ?: ""
