package app.document.ui.fragment

import java.util.Comparator

import app.common.util.toLower
import app.data.file.File

/**
 * Same ordering as NameComparator: lowercased names, cast to File, which throws for other
 * element types.
 */
class NameComparatorAlt<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int =
        compareValues((o1 as File).name.toLower(), (o2 as File).name.toLower())
}
