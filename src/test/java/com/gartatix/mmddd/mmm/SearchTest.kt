package com.gartatix.mmddd.mmm

import testing.await
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.data.file.File
import app.ui.scan.ToolListAdapter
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    // A folder holding the invoice, and a top-level contract: the file table as the tab saves it.
    private fun saveFolder(): Int {
        val invoice = File().apply { id = 7; title = "2026发票"; images = "[\"/x.jpg\"]"; level = 1 }
        val vm = GlobalContext.get().get<CameraViewModel>()
        vm.insertFile(File().apply { title = "合同"; images = "[\"/y.jpg\"]" }, "test_insert")
        await { vm.timestamp.value }
        vm.insertFile(File().apply { isFolder = true; title = "票据"; fileDaoBeans = Gson().toJson(listOf(invoice)) }, "test_insert")
        return await { vm.timestamp.value }.toInt()
    }

    private fun names(list: RecyclerView) = (list.adapter as ToolListAdapter).data.map { it.name }

    @Test
    fun searchFindsADocumentInsideAFolderAndOpensIt() {
        val folderId = saveFolder()
        val search = Robolectric.buildActivity(SEARNC::class.java,
            Intent().putExtra("keyword", "发票")).setup().get()
        val list = search.findViewById<RecyclerView>(R.id.rv_document)
        assertEquals(listOf("2026发票"), await { names(list).takeIf { it.isNotEmpty() } })

        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(search).nextStartedActivity
        assertEquals(PhotoDetailActivity::class.java.name, opened.component!!.className)
        assertEquals(folderId, opened.getIntExtra("id", 0))
        val photo = opened.getParcelableExtra<Photo>("photos")!!
        assertEquals(listOf("/x.jpg"), photo.paths)
        assertEquals("2026发票", photo.name)
        assertEquals(listOf(1, 7), listOf(photo.level, photo.id))
    }

    @Test
    fun typedSearchIsKeptWhenTheScreenComesBack() {
        saveFolder()
        val controller = Robolectric.buildActivity(SEARNC::class.java,
            Intent().putExtra("keyword", "发票")).setup()
        val search = controller.get()
        val list = search.findViewById<RecyclerView>(R.id.rv_document)
        await { names(list).takeIf { it.isNotEmpty() } }

        search.findViewById<EditText>(R.id.et_search_content).apply { setText("合同") }
            .onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(listOf("合同"), await { names(list).takeIf { it == listOf("合同") } })
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("合同"), await { names(list).takeIf { it.isNotEmpty() } })
    }

    @Test
    fun recognisedTextDocumentOpensInThePreview() {
        val vm = GlobalContext.get().get<CameraViewModel>()
        vm.insertFile(File().apply { title = "识字稿"; images = "[\"/z.jpg\"]"; type = 3 }, "test_insert")
        await { vm.timestamp.value }
        val search = Robolectric.buildActivity(SEARNC::class.java, Intent().putExtra("keyword", "识字")).setup().get()
        val list = search.findViewById<RecyclerView>(R.id.rv_document)
        await { names(list).takeIf { it.isNotEmpty() } }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(search).nextStartedActivity
        assertEquals(PRPHON::class.java.name, opened.component!!.className)

        val preview = Robolectric.buildActivity(PRPHON::class.java, opened).setup().get()
        assertEquals(listOf("/z.jpg"), preview.photo!!.paths)
        preview.findViewById<View>(R.id.iv_back).performClick()
        assertEquals(true, preview.isFinishing)
    }

    @Test
    fun deletingAFoundDocumentSavesItsFolderWithoutIt() {
        val folderId = saveFolder()
        val search = Robolectric.buildActivity(SEARNC::class.java, Intent().putExtra("keyword", "发票")).setup().get()
        val list = search.findViewById<RecyclerView>(R.id.rv_document)
        await { names(list).takeIf { it.isNotEmpty() } }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.paper_check).performClick()
        search.findViewById<View>(R.id.tv_delete).performClick()
        (ShadowDialog.getLatestDialog() as Dialog).findViewById<View>(R.id.tv_confirm).performClick()

        val vm = GlobalContext.get().get<CameraViewModel>()
        vm.queryFile(folderId)
        assertEquals("[]", await { vm.selectedPhoto.value }.fileDaoBeans)
        assertEquals(emptyList<String>(), names(list))
    }
}
