/*
 * Handles button taps from one folder row's options dialog: index 0 starts a rename, index 2 asks
 * for confirmation and then deletes, and any other index does nothing. On confirm, the delete
 * depends on folder.mode: mode 0 deletes the whole folder through the view model, while mode 1
 * removes one child entry and saves the current folder. Completion arrives as a key on
 * viewModel.currentKey, and an observer then closes the progress dialog and refreshes the adapter.
 */
package app.document.ui.fragment

import com.google.gson.Gson

import com.chad.library.adapter.base.BaseQuickAdapter
import com.obmeren.dialog.ConfirmDialog
import app.common.dialog.OptionsDialog

class FolderDialogListener(
    private val folder: FolderFragment,
    private val position: Int,
    private val adapter: BaseQuickAdapter<*, *>
) : OptionsDialog.OnButtonClickListener {
    override fun onDialogButtonClick(index: Int) {

        when (index) {
            0 -> {
                folder.renameFolder(position, "renmae_fold")

            }
            2 -> {
                // The dialog is created once and cached on the fragment, so later taps reuse it
                // and only replace its confirm listener.
                val confirmDialog = folder.confirmDialog ?: ConfirmDialog(
                    folder.requireActivity(),
                    "温馨提示",
                    "确定删除该文件夹吗？",
                    true
                ).also { folder.confirmDialog = it }
                confirmDialog.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                    override fun onConfirm() {
                        // The last confirm's observer is dropped first, so a result is handled once.
                        folder.viewModel.currentKey.removeObservers(folder)
                        folder.loadingDialog?.dismiss()
                        folder.clearLoading()
                        // A mode other than 0 or 1 starts no request, but the observer below is
                        // still attached.
                        if (folder.mode == 0) {
                            folder.viewModel.deleteFile(
                                folder.folders[position],
                                "complate_delete_fold"
                            )
                        } else if (folder.mode == 1) {
                            val gson = Gson()
                            // The child entry is removed from childDatas before the update is
                            // saved, so the list changes even if the save never reports back.
                            folder.childDatas.removeAt(position)
                            folder.folders[folder.currentPosition].updateChildren(gson.toJson(folder.childDatas))
                            folder.viewModel.updateFile(
                                folder.folders[folder.currentPosition],
                                "complate_udapte_fold"
                            )

                        }

                        // Only the two completion keys act here. In mode 0 the row is removed only
                        // after the result arrives, by the position captured when this listener
                        // was built.
                        folder.viewModel.currentKey.observe(folder) { result ->

                            if (result != null && (result == "complate_delete_fold" || result == "complate_udapte_fold")) {
                                folder.progressDialog?.dismiss()
                                if (folder.mode == 0) {
                                    folder.folders.removeAt(position)
                                }
                                adapter.notifyDataSetChanged()
                            }

                        }

                    }

                })
                // Content and title are set again after show, so a reused dialog still shows this
                // text.
                confirmDialog.show()
                confirmDialog.setContent("确定删除该文件夹吗？")
                confirmDialog.setTitleText("温馨提示")
            }
        }
    }
}
