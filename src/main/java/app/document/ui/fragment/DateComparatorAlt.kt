package app.document.ui.fragment

import java.util.Comparator

import app.data.file.File

/**
 * Same ascending time ordering as DateComparator, with the same File cast.
 */
class DateComparatorAlt<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int =
        compareValues((o1 as File).time, (o2 as File).time)
}
