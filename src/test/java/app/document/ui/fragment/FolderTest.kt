/*
 * Robolectric tests of the document tab. Rows are saved with testing.save, read back through the
 * CameraViewModel from Koin, and checked in the fragment's RecyclerView with names and row.
 * Loading is asynchronous, so each check gives await a block whose takeIf returns null until the
 * expected state appears. Sorting, renaming and deleting go through a sheet shown as a child
 * DialogFragment, then through the latest dialog.
 */
package app.document.ui.fragment

import testing.await
import testing.names
import testing.row
import testing.save
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.data.file.File
import app.ui.dialog.SortDialog
import com.obmeren.photo.viewmodel.CameraViewModel
import com.ys.scan.smooth.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FolderTest {

    /**
     * A getter, so each use fetches the view model from Koin's global context again.
     */
    private val vm get() = GlobalContext.get().get<CameraViewModel>()

    private fun rows(): List<File> {
        val model = vm
        // Triggers the load; await then waits until photoBeans holds a value.
        model.queryFileList()
        return await { model.photoBeans.value }
    }

    private fun tab(): Pair<FolderFragment, RecyclerView> {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val tab = FolderFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        return tab to host.findViewById(R.id.rv_folder)
    }

    private fun sheet(tab: FolderFragment): View {
        // The click may leave the sheet's transaction pending; running it first makes the last
        // child fragment the sheet.
        tab.childFragmentManager.executePendingTransactions()
        return (tab.childFragmentManager.fragments.last() as DialogFragment).requireView()
    }

    @Test
    fun savedDocumentsListAndReorderByNameAndDate() {
        save(File().apply { title = "a报告"; images = "[\"/a.jpg\"]"; creatTime = 100L })
        save(File().apply { title = "B合同"; images = "[\"/b.jpg\",\"/c.jpg\"]"; creatTime = 200L })
        val (tab, list) = tab()
        // The default order puts the later creation time, 200, first.
        assertEquals(listOf("B合同", "a报告"), await { names(list).takeIf { it.size == 2 } })

        tab.requireView().findViewById<View>(R.id.iv_sort).performClick()
        // Sorting by name puts a报告 before B合同, so the order ignores letter case.
        sheet(tab).findViewById<View>(R.id.rb_sort_a).performClick()
        assertEquals(listOf("a报告", "B合同"), names(list))

        tab.requireView().findViewById<View>(R.id.iv_sort).performClick()
        // Going back to creation-time order puts the newest first again.
        sheet(tab).findViewById<View>(R.id.rv_sort_creat).performClick()
        assertEquals(listOf("B合同", "a报告"), names(list))
    }

    @Test
    fun folderRenameAndDeleteReachTheDatabase() {
        save(File().apply { isFolder = true; title = "旧文件夹"; fileDaoBeans = "[]"; creatTime = 100L })
        val (tab, list) = tab()
        await { names(list).takeIf { it.isNotEmpty() } }

        row(list, 0).findViewById<View>(R.id.paper_more).performClick()
        sheet(tab).findViewById<View>(R.id.tv_option_rename).performClick()
        val rename = ShadowDialog.getLatestDialog() as Dialog
        rename.findViewById<EditText>(R.id.et_content).setText("合同夹")
        rename.findViewById<View>(R.id.tv_confirm).performClick()
        // The takeIf waits past the old name, because the database write may arrive after the
        // dialog closes.
        assertEquals(listOf("合同夹"), await { rows().map { it.name }.takeIf { it != listOf("旧文件夹") } })

        row(list, 0).findViewById<View>(R.id.paper_more).performClick()
        sheet(tab).findViewById<View>(R.id.tv_option_delete).performClick()
        (ShadowDialog.getLatestDialog() as Dialog).findViewById<View>(R.id.tv_confirm).performClick()
        // After the confirm, both the database and the list must end up empty.
        assertEquals(emptyList<String>(), await { rows().map { it.name }.takeIf { it.isEmpty() } })
        assertEquals(emptyList<String>(), await { names(list).takeIf { it.isEmpty() } })
    }

    @Test
    fun documentWithoutPagesShowsItsOwnTitle() {
        save(File().apply { title = "空白文档"; creatTime = 100L })
        val (_, list) = tab()
        await { names(list).takeIf { it.isNotEmpty() } }
        // A document with no images field still shows its own title in its row.
        assertEquals("空白文档", row(list, 0).findViewById<TextView>(R.id.paper_item_title).text.toString())
    }

    @Test
    fun sortSheetIsRestoredWhenTheScreenIsRecreated() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val tab = FolderFragment()
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        tab.requireView().findViewById<View>(R.id.iv_sort).performClick()
        sheet(tab)
        // recreate rebuilds the activity and its fragments from saved state. The restored tab must
        // again hold exactly one child, the SortDialog.
        val restored = host.recreate().get().supportFragmentManager.fragments.single() as FolderFragment
        assertTrue(restored.childFragmentManager.fragments.single() is SortDialog)
    }
}
