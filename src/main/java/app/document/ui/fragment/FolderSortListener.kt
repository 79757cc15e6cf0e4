/*
 * Turns the sort dialog's chosen radio button id into a sortType code from 0 to 5 plus a sortAsc
 * flag on the fragment, then calls refreshSort so the fragment re-sorts. Both fields are set
 * before the refresh in every branch. An unmatched id leaves the settings unchanged and does not
 * refresh.
 */
package app.document.ui.fragment

import app.ui.dialog.SortDialog
import com.ys.scan.smooth.R

class FolderSortListener(folderFragment: FolderFragment) : SortDialog.OnSortListener {

    private val folder = folderFragment

    override fun onSortSelected(buttonId: Int) {
        when (buttonId) {
            // rb_sort_a maps to type 4 with sortAsc false, and rb_sort_z maps to type 5 with
            // sortAsc true.
            R.id.rb_sort_a -> {
                folder.sortType = 4
                folder.sortAsc = false
                folder.refreshSort()
            }
            R.id.rb_sort_z -> {
                folder.sortType = 5
                folder.sortAsc = true
                folder.refreshSort()
            }
            R.id.rv_sort_creat -> {
                folder.sortType = 0
                folder.sortAsc = true
                folder.refreshSort()
            }
            R.id.rv_sort_creat_u -> {
                folder.sortType = 1
                folder.sortAsc = false
                folder.refreshSort()
            }
            R.id.rv_sort_update -> {
                folder.sortType = 2
                folder.sortAsc = true
                folder.refreshSort()
            }
            R.id.rv_sort_update_u -> {
                folder.sortType = 3
                folder.sortAsc = false
                folder.refreshSort()
            }
        }
    }
}
