package app.document.ui.fragment

import java.util.Comparator

import app.data.file.File

/**
 * Same ascending size ordering as SizeComparator, with the same File cast.
 */
class SizeComparatorAlt<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int =
        compareValues((o1 as File).size, (o2 as File).size)
}
