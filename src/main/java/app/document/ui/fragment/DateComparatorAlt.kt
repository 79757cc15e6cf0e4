package app.document.ui.fragment

import java.util.Comparator

import app.data.file.File as FolderItem

/**
 * Same ascending time ordering as DateComparator, with the same FolderItem cast.
 */
class DateComparatorAlt<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int =
        compareValues((o1 as FolderItem).time, (o2 as FolderItem).time)
}
