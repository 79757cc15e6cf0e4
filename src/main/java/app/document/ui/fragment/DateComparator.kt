package app.document.ui.fragment

import java.util.Comparator

import app.data.file.File

/**
 * Orders by File.time ascending; the cast throws for elements that are not File.
 */
class DateComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int =
        compareValues((o1 as File).time, (o2 as File).time)
}
