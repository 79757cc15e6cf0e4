package app.document.ui.fragment

import java.util.Comparator

import app.data.file.File as FolderItem

/**
 * Same ascending size ordering as SizeComparator, with the same FolderItem cast.
 */
class SizeComparatorAlt<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int =
        compareValues((o1 as FolderItem).size, (o2 as FolderItem).size)
}
