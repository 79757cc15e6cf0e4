package app.document.ui.fragment

import java.util.Comparator

import app.data.file.File as FolderItem

/**
 * Orders by FolderItem.time ascending; the cast throws for elements that are not FolderItem.
 */
class DateComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int =
        compareValues((o1 as FolderItem).time, (o2 as FolderItem).time)
}
