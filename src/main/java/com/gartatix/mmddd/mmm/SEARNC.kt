/*
 * Searches the stored documents by name and lets the user open, share, delete or rename the
 * matches. searchDocuments remembers the keyword, asks the view model to query files and observes
 * photoBeans. Each emission goes through filterDocuments, which keeps the full top-level list in
 * allDocuments and the name matches, up to two folder levels deep, in visibleDocuments for the
 * adapter. Nested items live as JSON in their folder's childJson, so opening, deleting or renaming
 * a level 1 or level 2 item means finding its top-level folder in allDocuments, editing the parsed
 * child list and saving that folder back through the view model. Adapter positions index
 * visibleDocuments, and the check marks on its items drive the top and bottom action bars.
 */
package com.gartatix.mmddd.mmm

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import app.network.util.util.SpUtil
import app.network.util.util.StatusBarUtil
import app.network.util.toast.ToastUtil.showToast
import app.ui.scan.DocumentAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obmeren.photo.viewmodel.CameraViewModel
import app.data.file.File as DocumentBean
import app.ui.dialog.ProgressDialog
import com.obmeren.dialog.ConfirmDialog
import com.obmeren.dialog.RenameDialog
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.gartatix.mmddd.bbbbss.BaseVMActivity
import com.bravetra.detail.PhotoDetailActivity
import com.ys.scan.smooth.R
import com.ysgg.daddda.Photo
import java.io.File
import kotlinx.android.synthetic.main.act_search_document.*
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Implements OnRefreshListener so pulling the list down reruns the current search.
 */
class SEARNC: BaseVMActivity<CameraViewModel>(), OnRefreshListener {
    /**
     * Last non-empty search text. It starts from the intent extra and is the default argument of
     * searchDocuments, so onResume and onRefresh repeat it. If neither the intent nor the search
     * box ever supplied one, it stays null and those calls do nothing.
     */
    private var keyword: String? = null
    /**
     * The three dialogs are created on first use and then reused, and their listeners are replaced
     * each time they are used.
     */
    private var confirmDialog: ConfirmDialog? = null
    private var progressDialog: ProgressDialog? = null
    private var renameDialog: RenameDialog? = null


    /**
     * Lazy, so the adapter is built with this activity on first access, which happens in
     * initViews.
     */
    private val adapter by lazy {
        DocumentAdapter(this)
    }

    /**
     * Matches of the current search, in adapter order; the click handlers index it by adapter
     * position. Level 1 and level 2 entries are objects parsed from a folder's childJson, not the
     * objects held inside allDocuments.
     */
    private var visibleDocuments: MutableList<DocumentBean> = mutableListOf()
    /**
     * Whole top-level list from the latest photoBeans emission, kept so nested matches can be
     * traced back to the folder record that stores them.
     */
    private var allDocuments: MutableList<DocumentBean> = mutableListOf()

    /**
     * Nothing is observed up front; searchDocuments, deleteSelected and renameDocument attach
     * their own observers when they run.
     */
    override fun observeViewModel() {

    }

    @SuppressLint("SuspiciousIndentation")
    override fun initData() {

    }

    override fun onResume() {
        super.onResume()
        // Runs the search again each time the screen comes back, so changes made in the preview or
        // detail screens show up in the results.
        searchDocuments()

    }

    override fun initViews(savedInstanceState: Bundle?) {
        SpUtil.put("isFirst",true)
        SpUtil.put("isFirstDocument",true)
        intent?.apply {
            // This is the starting keyword; a search typed later replaces it (searchDocuments).
            keyword = getStringExtra("keyword")
        }
        sry_content.setEnableLoadMore(true)
        sry_content.setOnRefreshListener(this)
        StatusBarUtil.adjustTopBar(this,ly_search)
        iv_back.setOnClickListener { onBackClick(it) }
        tv_cancle.setOnClickListener { onCancelClick(it) }
        tv_cancel.setOnClickListener {cancelSelection(it) }
        tv_all_selector.setOnClickListener { selectAll(it) }
        // Only the keyboard's search action is handled and consumed; other actions return false
        // and are left to the system. Blank or whitespace-only input shows a toast and leaves the
        // current results in place.
        et_search_content.setOnEditorActionListener(object  : TextView.OnEditorActionListener{
            override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // actionId == EditorInfo.IME_ACTION_SEARCH 表示搜索动作
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 执行搜索逻辑
                    if(textView!!.text.toString().trim().isNotEmpty()){
                        // Passing the text makes it the new keyword and replaces the observer left
                        // by the earlier search.
                        searchDocuments(textView.text.toString().trim())
                    }else{
                        showToast("搜索内容不能为空")
                    }
                    return true
                }
                return false
            }
        })
        tv_share.setOnClickListener { shareSelected(it) }
        tv_delete.setOnClickListener { deleteSelected(it) }
        tv_rename.setOnClickListener { renameSelected(it) }
        rv_document.adapter = adapter
        // Set as the adapter's empty view, for when no document matches.
        LayoutInflater.from(this).inflate(R.layout.duod_layout_empty,null).let {
            adapter.setEmptyView(it)
        }
        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                when (view.id) {
                    R.id.paper_check -> {
                        this@SEARNC.adapter.toggleChecked(position)
                        // Counts checked items that are not folders. Example: two checked files
                        // and one checked folder give 2, so rename is hidden and both action bars
                        // are shown; a checked folder alone gives 0, which hides both bars.
                        var count = 0
                        for (index in visibleDocuments.indices){
                            if (visibleDocuments[index].isChecked && !visibleDocuments[index].isFolder){
                                count++
                            }
                        }
                        // 根据选中状态显示/隐藏重命名按钮
                        tv_rename.visibility = if (count >= 2) View.GONE else View.VISIBLE
                        // 显示/隐藏底部操作栏
                        ly_buttom_action.visibility = if (count ==0) View.GONE else View.VISIBLE
                        // 显示/隐藏顶部操作栏
                        ly_top_file.visibility = if (count ==0) View.GONE else View.VISIBLE
                    }
                }

            }
        })
        // A tap on a row opens that document, then clears every check mark and hides both action
        // bars, whether or not a screen was opened.
        adapter.setOnItemClickListener { madapter, view, position ->
            val doc = visibleDocuments[position]
            // 根据文档类型处理点击事件
            when (doc.type) {
                // Types 3, 4 and 6 open the photo preview with level 0. Every other type
                // opens the detail screen with the document's own level. An item with an empty
                // imagesJson opens nothing.
                3, 4, 6 -> {
                    if(!doc.imagesJson.isNullOrEmpty()){
                        val listChild = mutableListOf<String>()
                        // imagesJson holds a JSON array of image paths; it is copied into
                        // listChild for the Photo extra.
                        Gson().fromJson<List<String>>(doc.imagesJson,object : TypeToken<List<String?>?>() {}.getType()).forEachIndexed { index,item ->
                            listChild.add(item)
                        }
                        startActivity(  Intent(this@SEARNC,
                            PRPHON::class.java).putExtra("photos",
                            Photo(
                                paths = listChild,
                                title = typeLabel(doc.type),
                                name = doc.name,
                                filePath = doc.cardType,
                                level = 0,
                                id = doc.id!!,
                            )
                        )
                        )
                    }
                }

                else -> {
                    if(!doc.imagesJson.isNullOrEmpty()){
                        val listChild = mutableListOf<String>()
                        Gson().fromJson<List<String>>(doc.imagesJson, object : TypeToken<List<String?>?>() {}.getType()).forEachIndexed { index, item ->
                            listChild.add(item)
                        }
                        // The id extra depends on level: a level 0 item sends its own id, a level
                        // 1 item the id of the top-level folder whose childJson holds it, a level
                        // 2 item the id of the top-level folder two steps up, and any other level
                        // sends 0. The Photo extra still carries the item's own id and level.
                        startActivity(Intent(this@SEARNC, PhotoDetailActivity::class.java).putExtra("id",
                            if(doc.level == 0) doc.id else if(doc.level == 1) {
                                // Stays 0 when no folder holds the id. The break leaves only the
                                // inner loop, so later folders are still scanned, and the last
                                // folder that holds the id wins.
                                var parentId : Int = 0
                                for (j in allDocuments.indices){
                                    if (allDocuments[j].isFolder){
                                        if (!allDocuments[j].childJson.isNullOrEmpty()){
                                            val folderItems = Gson().fromJson<List<DocumentBean>>(allDocuments[j].childJson, object : TypeToken<List<DocumentBean?>?>() {}.getType())
                                            if (folderItems.isNotEmpty()){
                                                for (i in folderItems.indices.reversed()){
                                                    if (folderItems[i].id == doc.id){
                                                        parentId = allDocuments[j].id
                                                        break
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                parentId
                            }else if(doc.level == 2) {
                                // Yields the top-level folder's id, not the subfolder's. Example:
                                // file 9 inside subfolder 5 inside folder 2 sends 2.
                                var parentId : Int = 0
                                for (j in allDocuments.indices){
                                    if (allDocuments[j].isFolder){
                                        if (!allDocuments[j].childJson.isNullOrEmpty()){
                                            val folderItems = Gson().fromJson<List<DocumentBean>>(allDocuments[j].childJson, object : TypeToken<List<DocumentBean?>?>() {}.getType())
                                            for (i in folderItems.indices){
                                                if(folderItems[i].isFolder){
                                                    if(!folderItems[i].childJson.isNullOrEmpty()){
                                                        val subFolderItems = Gson().fromJson<List<DocumentBean>>(folderItems[i].childJson, object : TypeToken<List<DocumentBean?>?>() {}.getType())
                                                        for (i2 in subFolderItems.indices.reversed()){
                                                            if (subFolderItems[i2].id == doc.id){
                                                                parentId = allDocuments[j].id
                                                                break
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                parentId
                            }else{
                                0
                            }).putExtra("photos",
                            Photo(
                                paths = listChild,
                                title = typeLabel(doc.type),
                                name = doc.name,
                                filePath = doc.cardType,
                                level = doc.level,
                                id = doc.id!!,
                            )
                        ))
                    }
                }
            }
            adapter.setAllChecked(false)
            ly_buttom_action.visibility = View.GONE
            ly_top_file.visibility = View.GONE
        }
    }
    /**
     * Both the back arrow and the cancel text only close this screen.
     */
    private fun onBackClick(view : View){
        finish()
    }
    private fun onCancelClick(view : View){
        finish()
    }
    /**
     * Maps a document type to the label passed as title. Types 2, 6 and any other unlisted
     * value all get the document-scan label.
     */
    private fun typeLabel(type:Int): String{
        return when(type){
            1 -> {
                "证件扫描"
            }
            3 -> {
                "拍图识字"
            }
            4 -> {
                "二维码扫描"
            }
            5 -> {
                "拍照翻译"
            }
            else -> {
                "文档扫描"
            }
        }
    }
    /**
     * Checks every item, then hides rename when more than one non-folder is checked. It never
     * shows rename again and does not touch the action bars, so those keep the state the last
     * check toggle left.
     */
    private fun selectAll(view: View){
        adapter.setAllChecked(true)
        var count = 0
        visibleDocuments.forEach {
            if(it.isChecked && !it.isFolder){
                count++
            }
        }
        if(count>1) tv_rename.visibility = View.GONE
    }
    /**
     * Unchecks everything and hides both bars, leaving the results list as it is.
     */
    private fun cancelSelection(v:View){
        ly_buttom_action.visibility= View.GONE
        ly_top_file.visibility = View.GONE
        adapter.setAllChecked(false)
    }

    /**
     * Builds a File for each image path of each checked item, with no folder check, and hands the
     * list to ShareUtils.shareFiles. The selection and bars are cleared right after that call
     * returns.
     */
    private fun shareSelected(view: View){
        val selectedFiles = mutableListOf<File>()
        visibleDocuments?.let { pds ->
            if(pds.isNotEmpty()){
                pds.forEachIndexed { index, item ->
                    if(item.isChecked){
                        // Shares the page image paths from each checked item's imagesJson. If
                        // nothing is checked, an empty list is still passed to shareFiles.
                        if (!item.imagesJson.isNullOrEmpty()){
                            Gson().fromJson<List<String>>(item.imagesJson, object : TypeToken<List<String?>?>() {}.getType()).forEachIndexed { index, item ->
                                selectedFiles.add(File(item))
                            }

                        }
                    }
                }
            }
        }
        com.share.file.util.ShareUtils.shareFiles(this, selectedFiles)
        adapter.setAllChecked(false)
        ly_buttom_action.visibility = View.GONE
        ly_top_file.visibility = View.GONE
    }
    private fun deleteSelected(view: View){
        // The dialog is built once, but each tap installs a fresh confirm listener, which reads
        // the check marks as they are at confirm time.
        if(confirmDialog == null){
            confirmDialog =  ConfirmDialog(this,"温馨提示","确定删除该文件吗？",true)
        }
        confirmDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener{
            override fun onConfirm() {
                // 批量删除
                if(visibleDocuments.size>0){
                    showProgressDialog()
                    var isDeleted = false
                    // Walks from the end so removeAt(i) never shifts an index still to be visited.
                    // Example: with items 1 and 3 checked, 3 is removed first and index 1 still
                    // points at the same item.
                    for (i in visibleDocuments.indices.reversed()) {
                        // Checked items with no imagesJson are skipped and stay in the list.
                        if (visibleDocuments[i].isChecked && !visibleDocuments[i].imagesJson.isNullOrEmpty()) {
                            if (visibleDocuments[i].level == 0) {
                                // A level 0 item is its own stored record, so it is deleted
                                // directly and leaves the list at once.
                                viewModel.deleteFile(visibleDocuments[i],"search_deleta_fifle")
                                visibleDocuments.removeAt(i)
                            }else if (visibleDocuments[i].level == 1){
                                // A level 1 item is removed from its folder's parsed child list,
                                // that list is written back into childJson, and the folder record
                                // is updated. The item leaves visibleDocuments only if some folder
                                // held its id.
                                isDeleted = false
                                for (j in allDocuments.indices){
                                    if (allDocuments[j].isFolder){
                                        if (!allDocuments[j].childJson.isNullOrEmpty()){
                                            val folderItems = Gson().fromJson<MutableList<DocumentBean>>(allDocuments[j].childJson, object : TypeToken<List<DocumentBean?>?>() {}.getType())
                                            if (folderItems.isNotEmpty()){
                                                for (i2 in folderItems.indices.reversed()){
                                                    Log.v("测试","childDatas : "+folderItems.size+"  d :"+i2+"-----datas:"+visibleDocuments.size+"  i"+i)
                                                    if (folderItems[i2].id == visibleDocuments[i].id){
                                                        folderItems.removeAt(i2)
                                                        allDocuments[j].childJson = Gson().toJson(folderItems)
                                                        viewModel.updateFile(allDocuments[j],"search_udapte_fifle")
                                                        isDeleted = true
                                                        break
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                if(isDeleted){
                                    visibleDocuments.removeAt(i)
                                }
                            }else if (visibleDocuments[i].level == 2){
                                // At level 2 the subfolder's childJson is rewritten first, then
                                // the top-level folder's childJson from the edited list, and only
                                // the top-level folder is saved.
                                isDeleted = false
                                for (j in allDocuments.indices){
                                    if (allDocuments[j].isFolder){
                                        if (!allDocuments[j].childJson.isNullOrEmpty()){
                                            val folderItems = Gson().fromJson<MutableList<DocumentBean>>(allDocuments[j].childJson, object : TypeToken<List<DocumentBean?>?>() {}.getType())
                                            for (i3 in folderItems.indices){
                                                if(folderItems[i3].isFolder){
                                                    if(!folderItems[i3].childJson.isNullOrEmpty()){
                                                        val subFolderItems = Gson().fromJson<MutableList<DocumentBean>>(folderItems[i3].childJson, object : TypeToken<List<DocumentBean?>?>() {}.getType())
                                                        for (i2 in subFolderItems.indices.reversed()){
                                                            if (subFolderItems[i2].id == visibleDocuments[i].id){
                                                                subFolderItems.removeAt(i2)
                                                                folderItems[i3].childJson = Gson().toJson(subFolderItems)
                                                                allDocuments[j].childJson = Gson().toJson(folderItems)
                                                                viewModel.updateFile(allDocuments[j],"search_udapte_fifle")
                                                                isDeleted = true
                                                                break
                                                            }
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                                if(isDeleted){
                                    visibleDocuments.removeAt(i)
                                }

                            }
                            // An observer is added for each checked item handled here. On the
                            // update or delete key it sets the isrefresh preference and redraws
                            // the list; any non-null key hides both bars and dismisses the
                            // progress dialog.
                            viewModel.currentKey.observe(this@SEARNC){
                                if (it != null) {
                                    when (it) {
                                        "search_udapte_fifle", "search_deleta_fifle" -> {
                                            SpUtil.put("isrefresh",true)
                                            adapter.notifyDataSetChanged()
                                        }
                                    }
                                    ly_top_file.visibility = View.GONE
                                    ly_buttom_action.visibility = View.GONE
                                    progressDialog?.dismiss()
                                }
                            }
                        }
                    }
                }
            }
        })
        // Title and content are set again after show, on the shared dialog instance.
        confirmDialog!!.show()
        confirmDialog!!.setContent("确定删除该文件吗？")
        confirmDialog!!.setTitleText("温馨提示")

    }
    /**
     * Passes the rename key, which makes renameDocument clear the selection on confirm and rerun
     * the search once the view model reports that key.
     */
    private fun renameSelected(view:View){
        visibleDocuments?.let {pds->
            if(pds.isNotEmpty()){
                for (i in visibleDocuments.indices){
                    // Every checked item with imagesJson opens a rename. The dialog is a single
                    // shared instance, so with several items checked the last call sets the
                    // position its listener uses.
                    if (visibleDocuments[i].isChecked && !visibleDocuments[i].imagesJson.isNullOrEmpty()) {
                        renameDocument(i,"renmae_search_fifle")
                    }
                }
            }
        }
    }

    /**
     * Stores the emitted list as allDocuments and rebuilds visibleDocuments from scratch. At the
     * top and second levels, a non-folder is added when its name contains the text; anything else
     * there with childJson is opened one level deeper. At the third level, every item whose name
     * contains the text is added, folders too. Matching is a case-sensitive substring test.
     * Example: searching "scan", a top folder holding a file "scan 1" adds the file but not the
     * folder.
     */
    private fun filterDocuments(search:String,documents: MutableList<DocumentBean>?){
        documents?.let { datas->
            allDocuments = datas
            visibleDocuments = mutableListOf()
            if(datas.size>0){
                val gson = Gson()
                val type = object : TypeToken<List<DocumentBean?>?>() {}.getType()
                for (i in datas.indices){
                    if(!datas[i].isFolder && datas[i].name.contains(search)){
                        visibleDocuments.add(datas[i])
                    }else{
                        if(!datas[i].childJson.isNullOrEmpty()){
                            val children = gson.fromJson<List<DocumentBean>>(datas[i].childJson, type)
                            for (j in children.indices){
                                if(!children[j].isFolder && children[j].name.contains(search)){
                                    visibleDocuments.add(children[j])
                                }else{
                                    if(!children[j].childJson.isNullOrEmpty()){
                                        val grandchildren = gson.fromJson<List<DocumentBean>>(children[j].childJson, type)
                                        for (i1 in grandchildren.indices){
                                            if(grandchildren[i1].name.contains(search)){
                                                visibleDocuments.add(grandchildren[i1])
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
                // finishRefresh is reached only when the list had items, but the adapter gets the
                // new list either way, so an empty emission still clears the shown results.
                sry_content.finishRefresh()
            }
            adapter.setNewData(visibleDocuments)
        }
    }

    /**
     * The spinner stops at once, and the selection bars are hidden. The results arrive later,
     * through the photoBeans observer that searchDocuments attaches.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        searchDocuments()
        sry_content.finishRefresh()
        ly_buttom_action.visibility = View.GONE
        ly_top_file.visibility = View.GONE
    }

    /**
     * 搜索相关文档
     */
    private fun searchDocuments(newKeyword: String? = keyword) {
        // A null or empty value returns early, keeping the old keyword and observer.
        newKeyword?.let {
            val search = it
            if(newKeyword.isEmpty()) return
            keyword = search
            // A fresh query is requested before the observer is attached; filterDocuments runs for
            // each photoBeans value the observer receives.
            viewModel.queryFileList()
            // The last search's observer is dropped, so only this search text filters the beans.
            viewModel.photoBeans.removeObservers(this)
            viewModel.photoBeans.observe(this) { filterDocuments(search,it?.toMutableList())}
        }
    }

    /**
     * 重命名文档
     */
    private fun renameDocument(position:Int,resultKey: String) {
        if (renameDialog == null) {
            // The content is fixed when the dialog is first created. setData below refreshes it for
            // the current position.
            renameDialog = RenameDialog(this, title = "重命名", content = visibleDocuments[position].name)
        }

        renameDialog?.apply {
            setListener(object : RenameDialog.OnRenameListener{
                override fun onConfirm(content: String) {
                    if(resultKey == "renmae_search_fifle") {
                        ly_top_file.visibility = View.GONE
                        ly_buttom_action.visibility = View.GONE
                        adapter.setAllChecked(false)
                    }
                    // newDoc is the record to save. At level 0 it is the item itself; at levels 1
                    // and 2 it is the top-level folder whose childJson was rewritten. It stays
                    // null when no folder holds the id, and then nothing is saved.
                    var newDoc : DocumentBean? = null
                    val doc = visibleDocuments[position]
                    if(doc.level == 0){
                        // The item is edited in place and saved as it is.
                        doc.name = content
                        doc.timestamp = System.currentTimeMillis()
                        newDoc = doc
                    }else if (doc.level == 1){
                        val gson = Gson()
                        val type = object : TypeToken<List<DocumentBean?>?>() {}.getType()
                        for (j in allDocuments.indices){
                            if (allDocuments[j].isFolder){
                                if (!allDocuments[j].childJson.isNullOrEmpty()){
                                    val folderItems = gson.fromJson<List<DocumentBean>>(allDocuments[j].childJson, type)
                                    if (folderItems.isNotEmpty()){
                                        for (i in folderItems.indices.reversed()){
                                            if (folderItems[i].id == visibleDocuments[position].id){
                                                folderItems[i].name = content
                                                folderItems[i].timestamp = System.currentTimeMillis()
                                                allDocuments[j].childJson = gson.toJson(folderItems)
                                                newDoc = allDocuments[j]
                                                break
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }else if (doc.level == 2){
                        val gson = Gson()
                        val type = object : TypeToken<List<DocumentBean?>?>() {}.getType()
                        for (j in allDocuments.indices){
                            if (allDocuments[j].isFolder){
                                if (!allDocuments[j].childJson.isNullOrEmpty()){
                                    val folderItems = gson.fromJson<List<DocumentBean>>(allDocuments[j].childJson, type)
                                    if (folderItems.isNotEmpty()){
                                        for (i3 in folderItems.indices){
                                            if(folderItems[i3].isFolder){
                                                if(!folderItems[i3].childJson.isNullOrEmpty()){
                                                    val subFolderItems = gson.fromJson<List<DocumentBean>>(folderItems[i3].childJson, object : TypeToken<List<DocumentBean?>?>() {}.getType())
                                                    for (i2 in subFolderItems.indices.reversed()){
                                                        if (subFolderItems[i2].id == visibleDocuments[position].id){
                                                            subFolderItems[i2].name = content
                                                            subFolderItems[i2].timestamp =System.currentTimeMillis()
                                                            folderItems[i3].childJson = gson.toJson(subFolderItems)
                                                            allDocuments[j].childJson = gson.toJson(folderItems)
                                                            newDoc = allDocuments[j]
                                                            break
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                    newDoc?.let {
                        viewModel.updateFile(it,resultKey)
                        // The observer reacts only to the rename key: it sets the isrefresh
                        // preference, reruns the search with the saved keyword and redraws the
                        // edited row. Each confirmed rename adds another observer.
                        viewModel.currentKey.observe(this@SEARNC){
                            when (it) {
                                "renmae_search_fifle", "renmae_search_fifle" -> {
                                    SpUtil.put("isrefresh",true)
                                    searchDocuments()
                                    adapter.notifyItemChanged(position)
                                }
                            }
                        }
                    }
                }
            })
            show()
            setData(title = "重命名", content = visibleDocuments[position].name)
        }
    }

    /**
     * Koin supplies the CameraViewModel used for queries, deletes and updates.
     */
    override fun createViewModel(): CameraViewModel {
        return getViewModel<CameraViewModel>()
    }
    /**
     * The layout whose synthetic views, such as sry_content, rv_document and the action bars, this
     * class uses.
     */
    override fun getLayoutId(): Int {
        return R.layout.act_search_document
    }

    // 显示进度弹窗
    private fun showProgressDialog() {
        // Created once with type 1 and shown again on later deletes; it is dismissed by the
        // currentKey observer set up in deleteSelected.
        if (progressDialog == null) {
            progressDialog = ProgressDialog(
                context = this,
                type = 1
            )
        }
        progressDialog?.show(supportFragmentManager)
    }
}
