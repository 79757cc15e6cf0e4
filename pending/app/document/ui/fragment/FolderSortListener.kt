package app.document.ui.fragment

import app.ui.dialog.SortDialog

class FolderSortListener(folderFragment: FolderFragment) : SortDialog.OnSortListener {

    private val folder = folderFragment

    /**
     * Each option sets both sortType and sortAsc before refreshSort, so the refresh sees the new
     * pair. The flag alternates true and false across options and does not follow the label's
     * direction.
     */
    override fun onSortSelected(which: Int) {
        // Ids not listed here leave the current sort untouched and skip the refresh.
        when (which) {
            R.id.sort_by_name_az -> {
                folder.sortType = 4
                folder.sortAsc = false
                folder.refreshSort()
            }
            R.id.sort_by_name_za -> {
                folder.sortType = 5
                folder.sortAsc = true
                folder.refreshSort()
            }
            R.id.sort_by_date_new_old -> {
                folder.sortType = 0
                folder.sortAsc = true
                folder.refreshSort()
            }
            R.id.sort_by_date_old_new -> {
                folder.sortType = 1
                folder.sortAsc = false
                folder.refreshSort()
            }
            R.id.sort_by_size_big -> {
                folder.sortType = 2
                folder.sortAsc = true
                folder.refreshSort()
            }
            R.id.sort_by_size_small -> {
                folder.sortType = 3
                folder.sortAsc = false
                folder.refreshSort()
            }
        }
    }
}
