package app.common.util

import java.util.Locale

/** The text in lower case, for comparing names regardless of case. */
fun String.toLower(): String = lowercase(Locale.ROOT)
