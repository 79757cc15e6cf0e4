/*
 * Shows the file table as a two-level list: mode and currentPosition decide whether the adapter
 * holds folders (the top-level rows) or childDatas (one folder's entries decoded from its JSON).
 * Each load from the view model replaces folders and returns to the top level. showList switches
 * the list and header, and refreshSort then orders whichever list is shown. Renames go back to the
 * database through the view model, and a child's change is saved by rewriting its folder's JSON.
 */
package app.document.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.common.dialog.OptionsDialog
import app.data.file.File
import app.ui.dialog.ProgressDialog
import app.ui.dialog.SortDialog
import app.ui.scan.DocumentAdapter
import com.bravetra.detail.PhotoDetailActivity
import com.gartatix.mmddd.mmm.SEARNC
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obmeren.dialog.ConfirmDialog
import com.obmeren.dialog.RenameDialog
import com.obmeren.photo.viewmodel.CameraViewModel
import com.ys.scan.smooth.R
import com.ysgg.daddda.Photo
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The documents tab: the rows of the file table (folders and documents), sorted six ways. Mode 0
 * lists the top level; mode 1 lists the children of the folder at currentPosition. A row's more
 * button offers rename and delete, a document opens its detail, and the search box opens search.
 */
class FolderFragment : Fragment() {

    val viewModel: CameraViewModel by viewModel()

    var folders: MutableList<File> = mutableListOf()
    var childDatas: MutableList<File> = mutableListOf()
    /**
     * 0 shows folders, 1 shows childDatas; currentPosition matters only in mode 1, as an index
     * into folders.
     */
    var mode = 0
    var currentPosition = 0

    // Newest first until the user picks another order (see refreshSort).
    var sortType = 0
    var sortAsc = true

    var confirmDialog: ConfirmDialog? = null
    var loadingDialog: ProgressDialog? = null
    var progressDialog: ProgressDialog? = null

    private val adapter by lazy { DocumentAdapter(requireContext()) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_folder, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.rv_folder).adapter = adapter
        adapter.setEmptyView(R.layout.duod_layout_empty)
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.data[position]
            // Documents open in both modes; a folder only opens from the top level, so tapping a
            // folder inside a folder does nothing.
            if (!item.isFolder) openDocument(item)
            else if (mode == 0) {
                mode = 1
                // The tapped position indexes folders, which is the shown list in mode 0.
                currentPosition = position
                // A folder without child JSON opens empty.
                childDatas = item.childJson?.let {
                    Gson().fromJson<MutableList<File>>(it, object : TypeToken<MutableList<File>>() {}.type)
                } ?: mutableListOf()
                showList()
            }
        }
        adapter.setOnItemChildClickListener { _, child, position ->
            if (child.id == R.id.paper_more)
                OptionsDialog(FolderDialogListener(this, position, adapter)).show(childFragmentManager)
        }
        view.findViewById<View>(R.id.iv_sort).setOnClickListener {
            SortDialog(requireContext()).apply { listener = FolderSortListener(this@FolderFragment) }
                .show(childFragmentManager)
        }
        view.findViewById<View>(R.id.tv_folder_back).setOnClickListener {
            mode = 0
            showList()
        }
        view.findViewById<EditText>(R.id.et_search).setOnEditorActionListener { tv, actionId, _ ->
            val keyword = tv.text.toString().trim()
            // An empty keyword does nothing, but the search action is still reported as handled,
            // so the event goes no further.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && keyword.isNotEmpty())
                startActivity(Intent(requireContext(), SEARNC::class.java).putExtra("keyword", keyword))
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
        // Each load replaces the top-level list and leaves any open folder.
        viewModel.photoBeans.observe(viewLifecycleOwner) { rows ->
            folders = rows?.toMutableList() ?: mutableListOf()
            mode = 0
            showList()
        }
    }

    override fun onResume() {
        super.onResume()
        // Each time the tab comes back, rows are queried again; the observer above then shows the
        // top level.
        viewModel.queryFileList()
    }

    private fun showList() {
        view?.findViewById<View>(R.id.tv_folder_back)?.visibility = if (mode == 0) View.GONE else View.VISIBLE
        view?.findViewById<TextView>(R.id.tv_folder_title)?.text =
            if (mode == 0) getString(R.string.document_title) else folders[currentPosition].name
        // refreshSort then sorts this list in place and redraws all rows.
        adapter.setNewInstance(if (mode == 0) folders else childDatas)
        refreshSort()
    }

    /**
     * Orders the shown list by sortType (0/1 time, 2/3 pages, 4/5 name, each ascending); sortAsc
     * then turns it round, so the largest (newest, most pages, last name) comes first.
     */
    fun refreshSort() {
        val list = if (mode == 0) folders else childDatas
        list.sortWith(
            when (sortType) {
                0 -> DateComparator()
                1 -> DateComparatorAlt()
                2 -> SizeComparator()
                3 -> SizeComparatorAlt()
                4 -> NameComparator()
                else -> NameComparatorAlt<File>()
            }
        )
        // Reversing after an ascending sort gives descending order: with sortType 2 and pages 1,
        // 5, 3, the sort gives 1, 3, 5 and the reverse shows 5, 3, 1.
        if (sortAsc) list.reverse()
        adapter.notifyDataSetChanged()
    }

    /** Renames the row at position; a child's new name is saved inside its folder's row. */
    fun renameFolder(position: Int, status: String) {
        // position indexes the list shown now, which refreshSort has already ordered.
        val item = if (mode == 0) folders[position] else childDatas[position]
        RenameDialog(requireContext(), title = "重命名", content = item.name).apply {
            setListener(object : RenameDialog.OnRenameListener {
                override fun onConfirm(content: String) {
                    item.name = content
                    item.timestamp = System.currentTimeMillis()
                    // A child has no row of its own, so the whole shown child list, in its current
                    // order, is written into the folder's JSON and the folder row is the one
                    // updated.
                    if (mode == 1) folders[currentPosition].updateChildren(Gson().toJson(childDatas))
                    viewModel.updateFile(if (mode == 0) item else folders[currentPosition], status)
                    adapter.notifyItemChanged(position)
                }
            })
            show()
        }
    }

    fun clearLoading() {
        loadingDialog = null
    }

    private fun openDocument(item: File) {
        val pages = item.images?.let {
            Gson().fromJson<MutableList<String>>(it, object : TypeToken<MutableList<String>>() {}.type)
        } ?: return
        startActivity(
            Intent(requireContext(), PhotoDetailActivity::class.java)
                .putExtra("id", if (mode == 0) item.id else folders[currentPosition].id)
                .putExtra("photos", Photo(paths = pages, title = adapter.typeLabel(item.type),
                    name = item.name, filePath = item.cardType, level = mode, id = item.id))
        )
    }
}
