package app.document.ui.fragment

import java.util.Comparator

import app.common.util.toLower
import app.data.file.File as FolderItem

/**
 * Casts each argument to FolderItem, so sorting a list of any other element type throws
 * ClassCastException; names compare case-insensitively via toLower.
 */
class NameComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int =
        compareValues((o1 as FolderItem).name.toLower(), (o2 as FolderItem).name.toLower())
}
