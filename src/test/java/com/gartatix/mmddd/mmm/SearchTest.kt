/*
 * Tests the SEARNC search screen against file rows written with save(). saveFolder() stores a
 * top-level contract and a folder whose fileDaoBeans JSON holds an invoice, so a search has to
 * look inside folders. search() opens SEARNC with a keyword extra and waits until the document
 * list shows names. The tests open a found document, retype the search and bring the screen back,
 * and delete a found document. After the delete, the folder is read back through CameraViewModel.
 */
package com.gartatix.mmddd.mmm

import testing.await
import testing.names
import testing.row
import testing.save
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.data.file.File
import com.bravetra.detail.PhotoDetailActivity
import com.google.gson.Gson
import com.obmeren.photo.viewmodel.CameraViewModel
import com.ys.scan.smooth.R
import com.ysgg.daddda.Photo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    // A folder holding the invoice, and a top-level contract: the file table as the tab saves it.
    private fun saveFolder(): Int {
        // The invoice is never saved as a row of its own. It exists only serialized inside the
        // folder's fileDaoBeans, with id 7 and level 1 set by hand.
        val invoice = File().apply { id = 7; title = "2026发票"; images = "[\"/x.jpg\"]"; level = 1 }
        save(File().apply { title = "合同"; images = "[\"/y.jpg\"]" })
        // Returns the value save gives for the folder, which the tests use as the folder's id.
        return save(File().apply { isFolder = true; title = "票据"; fileDaoBeans = Gson().toJson(listOf(invoice)) })
    }

    /** SEARNC opened with a keyword, its document list and the names that list first shows. */
    private data class Search(val controller: ActivityController<SEARNC>, val list: RecyclerView, val found: List<String>)

    private fun search(keyword: String): Search {
        val controller = Robolectric.buildActivity(SEARNC::class.java, Intent().putExtra("keyword", keyword)).setup()
        val list = controller.get().findViewById<RecyclerView>(R.id.rv_document)
        /**
         * found is taken only once the list shows at least one name.
         */
        return Search(controller, list, await { names(list).takeIf { it.isNotEmpty() } })
    }

    @Test
    fun searchFindsADocumentInsideAFolderAndOpensIt() {
        val folderId = saveFolder()
        val (controller, list, found) = search("发票")
        assertEquals(listOf("2026发票"), found)

        row(list, 0).performClick()
        val opened = shadowOf(controller.get()).nextStartedActivity
        assertEquals(PhotoDetailActivity::class.java.name, opened.component!!.className)
        // A document opened from inside a folder passes the folder's id. The Photo carries the
        // document's own level and id, 1 and 7.
        assertEquals(folderId, opened.getIntExtra("id", 0))
        val photo = opened.getParcelableExtra<Photo>("photos")!!
        assertEquals(listOf("/x.jpg"), photo.paths)
        assertEquals("2026发票", photo.name)
        assertEquals(listOf(1, 7), listOf(photo.level, photo.id))
    }

    @Test
    fun typedSearchIsKeptWhenTheScreenComesBack() {
        saveFolder()
        val (controller, list) = search("发票")

        controller.get().findViewById<EditText>(R.id.et_search_content).apply { setText("合同") }
            .onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(listOf("合同"), await { names(list).takeIf { it == listOf("合同") } })
        // Pausing and resuming must keep the typed keyword, not the one the screen was opened
        // with.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("合同"), await { names(list).takeIf { it.isNotEmpty() } })
    }

    @Test
    fun recognisedTextDocumentOpensInThePreview() {
        // A type-3 document, which the search opens in PRPHON instead of the detail screen.
        save(File().apply { title = "识字稿"; images = "[\"/z.jpg\"]"; type = 3 })
        val (controller, list) = search("识字")
        row(list, 0).performClick()
        val opened = shadowOf(controller.get()).nextStartedActivity
        assertEquals(PRPHON::class.java.name, opened.component!!.className)

        val preview = Robolectric.buildActivity(PRPHON::class.java, opened).setup().get()
        assertEquals(listOf("/z.jpg"), preview.photo!!.paths)
        preview.findViewById<View>(R.id.iv_back).performClick()
        assertEquals(true, preview.isFinishing)
    }

    @Test
    fun deletingAFoundDocumentSavesItsFolderWithoutIt() {
        val folderId = saveFolder()
        val (controller, list) = search("发票")
        row(list, 0).findViewById<View>(R.id.paper_check).performClick()
        controller.get().findViewById<View>(R.id.tv_delete).performClick()
        (ShadowDialog.getLatestDialog() as Dialog).findViewById<View>(R.id.tv_confirm).performClick()
        // the folder's update has landed once the screen's view model reports its key
        await { controller.get().viewModel.currentKey.value }

        // Reads the folder back through the CameraViewModel held in Koin's global context.
        // selectedPhoto is filled after queryFile returns, hence the await.
        val vm = GlobalContext.get().get<CameraViewModel>()
        vm.queryFile(folderId)
        // The folder row survives with an empty JSON array of members, and the search list is left
        // empty.
        assertEquals("[]", await { vm.selectedPhoto.value }.fileDaoBeans)
        assertEquals(emptyList<String>(), names(list))
    }
}
