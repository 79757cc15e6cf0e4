package app.document.ui.fragment

import java.util.Comparator

import app.common.util.toLower
import app.data.file.File as FolderItem

/**
 * Same ordering as NameComparator: lowercased names, cast to FolderItem, which throws for other
 * element types.
 */
class NameComparatorAlt<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int =
        compareValues((o1 as FolderItem).name.toLower(), (o2 as FolderItem).name.toLower())
}
