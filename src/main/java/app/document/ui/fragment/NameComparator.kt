package app.document.ui.fragment

import java.util.Comparator

import app.common.util.toLower
import app.data.file.File

/**
 * Casts each argument to File, so sorting a list of any other element type throws
 * ClassCastException; names compare case-insensitively via toLower.
 */
class NameComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int =
        compareValues((o1 as File).name.toLower(), (o2 as File).name.toLower())
}
