package com.obmeren.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.data.file.File
import app.ui.dialog.BaseBottomDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obmeren.photo.viewmodel.CameraViewModel
import com.ys.scan.smooth.R

/**
 * Picks where a new document is saved: the top level (saveType 0), a folder (1) or a subfolder of
 * a folder (2). The folders are the top-level folder rows of the file table; the listener gets
 * the folder row's id, the folder list, the type, the folder's index, the subfolder's index among
 * the folder's subfolders, the folder's children and the subfolder's children.
 */
class FileSelectDialog(private val activity: Activity, private val viewModel: CameraViewModel) : BaseBottomDialog() {

    private var listener: OnSelectListener? = null

    fun setOnSelectListener(l: OnSelectListener) { listener = l }

    override fun getLayoutResId() = R.layout.dialog_file_select

    /**
     * Null or empty JSON gives an empty list, so a folder without children shows no subfolder
     * rows.
     */
    private fun children(json: String?): MutableList<File> =
        if (json.isNullOrEmpty()) mutableListOf()
        else Gson().fromJson(json, object : TypeToken<MutableList<File>>() {}.type)

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val rows = view.findViewById<LinearLayout>(R.id.ly_folders)
        fun row(text: String, indent: Int, pick: () -> Unit) {
            rows.addView(TextView(activity).apply {
                this.text = text
                // The indent adds to the left padding: 40 px for folder rows, 100 px for subfolder
                // rows.
                setPadding(40 + indent, 30, 40, 30)
                // The pick runs before dismiss, so the listener gets the choice while the dialog
                // is still open.
                setOnClickListener { pick(); dismiss() }
            })
        }
        viewModel.photoBeans.observe(viewLifecycleOwner) { list ->
            rows.removeAllViews()
            val folders = list.filter { it.isFolder && it.level == 0 }.toMutableList()
            // The top level passes id 0 and two empty child lists.
            row("文档首页", 0) { listener?.onSelect(0, folders, 0, 0, 0, mutableListOf(), mutableListOf()) }
            folders.forEachIndexed { i, folder ->
                val all = children(folder.fileDaoBeans)
                row(folder.title.toString(), 0) { listener?.onSelect(folder.id, folders, 1, i, 0, all, mutableListOf()) }
                // j counts folders only, so it is the subfolder's index among subfolders, not
                // among all children.
                all.filter { it.isFolder }.forEachIndexed { j, sub ->
                    row(sub.title.toString(), 60) {
                        listener?.onSelect(folder.id, folders, 2, i, j, all, children(sub.fileDaoBeans))
                    }
                }
            }
        }
        // This starts the load; rows appear when photoBeans emits.
        viewModel.queryFileList()
    }

    interface OnSelectListener {
        fun onSelect(
            id: Int,
            mdatas: MutableList<File>,
            mSaveType: Int,
            mCurrentIndex: Int,
            mChildIndex: Int,
            mchildDatasAll: MutableList<File>,
            mchildTwoDatasAll: MutableList<File>
        )
    }
}
