/*
 * Robolectric tests for saving scanned pages through SCANSA and for managing saved documents in
 * PhotoDetailActivity: saving, renaming, deleting a page inside nested folders, sharing, PDF
 * export and gallery copies. Database state goes through the CameraViewModel from Koin's
 * GlobalContext, via rows() and insert(), which trigger the view model and wait on its LiveData.
 * In a saved row, images holds a Gson JSON list of paths and fileDaoBeans holds JSON child rows.
 * Folder trees are therefore built with row() and read back with list(). setUp writes two 8×6 PNG
 * pages before each test.
 */
package com.bravetra.detail

import testing.await
import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.data.file.File as Row
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lib.common.utils.StorageUtil
import com.obmeren.photo.viewmodel.CameraViewModel
import com.ys.scan.smooth.R
import com.ysgg.daddda.Photo
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class SaveAndDetailTest {

    /**
     * The application is read on each access, so it is always the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The view model is resolved on first use inside a test, not when the test class is built.
     */
    private val vm by lazy { GlobalContext.get().get<CameraViewModel>() }
    private lateinit var pages: List<String>

    @Before
    fun setUp() {
        // FileProvider keeps its roots per authority across tests; each test has its own data dir.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as HashMap<*, *>).clear() }
        // There are two pages, p1.png and p2.png, so the checks can count them: two PDF pages, two
        // URIs and two gallery copies.
        pages = listOf("p1.png", "p2.png").map {
            File(app.cacheDir, it).apply { ImageIO.write(BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", this) }.path
        }
    }

    private fun rows(): List<Row> {
        // Clearing the value first makes await wait for the new query's result instead of
        // returning the previous list.
        vm.photoBeans.value = null
        vm.queryFileList()
        return await { vm.photoBeans.value }
    }

    private fun insert(row: Row): Int {
        // await returns insertedId once it is set; it is turned into an Int because the screens
        // take the id as an Int extra.
        vm.insertFile(row, "save_id_insert")
        return await { vm.insertedId.value }.toInt()
    }

    /** Where PDF exports and gallery copies are written. */
    private fun exportDir() = File(StorageUtil.getRootDir(), app.getString(R.string.app_name))

    /**
     * Opens SCANSA with both pages as a document titled 合同 and contentType 0.
     */
    private fun saveScreen(): SCANSA {
        val photo = Photo(pages.toMutableList(), "文档扫描", "合同", "", 0, 1L)
        val intent = Intent(app, SCANSA::class.java).putExtra("photos", photo).putExtra("contentType", 0)
        return Robolectric.buildActivity(SCANSA::class.java, intent).setup().get()
    }

    private fun detail(id: Int, photo: Photo): PhotoDetailActivity {
        val intent = Intent(app, PhotoDetailActivity::class.java).putExtra("id", id).putExtra("photos", photo)
        val activity = Robolectric.buildActivity(PhotoDetailActivity::class.java, intent).setup().get()
        // Work the screen posted during setup is run before the test acts on it.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Opens a saved document's detail screen and taps [item] in its share sheet. */
    private fun tapInShareSheet(item: Int): PhotoDetailActivity {
        // A top-level document row is inserted; the id returned from the database is used both as
        // the intent extra and on the Photo.
        val id = insert(row(0, "合同", false, 0, pages))
        val activity = detail(id, Photo(pages.toMutableList(), "", "合同", "", 0, 1L).apply { setId(id) })
        activity.findViewById<View>(R.id.tv_share).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The share sheet is a fragment tagged ShareDialog, which exists only after the idle
        // above.
        val sheet = (activity as AppCompatActivity).supportFragmentManager.findFragmentByTag("ShareDialog")!!
        sheet.requireView().findViewById<View>(item).performClick()
        return activity
    }

    /**
     * Parses a JSON list of rows; it is used for fileDaoBeans at every nesting level.
     */
    private fun list(json: String?): List<Row> = Gson().fromJson(json, object : TypeToken<List<Row>>() {}.type)

    /**
     * Builds a row whose images and children are stored as Gson JSON strings, or left null when
     * not given.
     */
    private fun row(id: Int, title: String, folder: Boolean, level: Int, images: List<String>? = null, children: List<Row>? = null) =
        Row().apply {
            this.id = id; this.title = title; isFolder = folder; this.level = level
            this.images = images?.let { Gson().toJson(it) }; fileDaoBeans = children?.let { Gson().toJson(it) }
        }

    @Test
    fun savingTwoPagesWritesOneDocumentAndOpensItsDetail() {
        val activity = saveScreen()
        // tv_complate must save, open the detail screen with the new row's id, and finish.
        activity.findViewById<View>(R.id.tv_complate).performClick()
        val started = await { shadowOf(activity).nextStartedActivity }
        // single() also asserts that exactly one row was written for the two pages.
        val saved = rows().single()
        assertEquals(listOf("合同", 0, false), listOf(saved.title, saved.level, saved.isFolder))
        assertEquals(pages, Gson().fromJson<List<String>>(saved.images, object : TypeToken<List<String>>() {}.type))
        assertEquals(PhotoDetailActivity::class.java.name, started.component!!.className)
        assertEquals(saved.id, started.getIntExtra("id", -1))
        assertEquals(true, activity.isFinishing)
    }

    @Test
    fun renameInDetailIsStoredInTheDatabase() {
        val activity = tapInShareSheet(R.id.tv_rename)
        val rename = ShadowDialog.getLatestDialog()
        rename.findViewById<EditText>(R.id.et_content).setText("租房合同")
        rename.findViewById<View>(R.id.tv_confirm).performClick()
        // The database is polled until the title changes; the title shown on screen must then
        // match it.
        await { rows().single().title.takeIf { it == "租房合同" } }
        assertEquals("租房合同", activity.findViewById<android.widget.TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun deletingPageOfLevelTwoDocumentChangesOnlyThatDocument() {
        // The document sits in the second folder's subfolder; the first folder holds another one.
        val other = row(30, "发票", false, 2, listOf("/q1.png"))
        val doc = row(31, "合同", false, 2, pages)
        // The tree has root 资料 at level 0 and folders A and B at level 1. A holds the other
        // document and B holds the one opened, both at level 2.
        val root = row(0, "资料", true, 0, children = listOf(
            row(11, "A", true, 1, children = listOf(other)),
            row(12, "B", true, 1, children = listOf(doc))))
        val id = insert(root)
        // The id 31 and the fifth Photo argument of 2 point the detail screen at the document
        // inside B, not at the inserted root row.
        val activity = detail(id, Photo(pages.toMutableList(), "", "合同", "", 2, 1L).apply { setId(31) })
        activity.findViewById<View>(R.id.tv_right).performClick()
        val choose = activity.findViewById<RecyclerView>(R.id.ry_photo_choose)
        // The list is laid out so the first holder exists; its checkbox selects the first page,
        // p1.
        choose.measure(1080, 1920); choose.layout(0, 0, 1080, 1920)
        choose.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.checkbox_select).performClick()
        activity.findViewById<View>(R.id.tv_delete).performClick()
        // The block returns the folders only once B's document no longer has its original images,
        // so the wait ends when the delete has been stored.
        val folders = await { list(rows().single().fileDaoBeans).takeIf { f -> list(f[1].fileDaoBeans)[0].images != doc.images } }
        // Folder order and A's document must be untouched, while B's document keeps only the
        // second page.
        assertEquals(listOf("A", "B"), folders.map { it.title })
        assertEquals(Gson().toJson(listOf("/q1.png")), list(folders[0].fileDaoBeans).single().images)
        assertEquals(Gson().toJson(listOf(pages[1])), list(folders[1].fileDaoBeans).single().images)
    }

    @Test
    fun sharingTwoPagesBuildsOneChooserWithBothFiles() {
        val activity = saveScreen()
        // Sharing from the save screen must wrap one ACTION_SEND_MULTIPLE intent in a chooser.
        activity.findViewById<View>(R.id.tv_share_photo).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        val uris = send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(listOf("p1.png", "p2.png"), uris.map { it.lastPathSegment })
        // Both URIs keep the page file names as their last segment and come from one FileProvider
        // authority.
        assertEquals(listOf("com.ys.scan.smooth.fileprovider"), uris.map { it.authority }.distinct())
    }

    @Test
    fun detailPdfExportRunsOnceForBothPermissions() {
        // Both permissions are granted up front. The export must still run only once, shown by a
        // single file and a single toast.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        tapInShareSheet(R.id.tv_pdf)
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails if the export wrote no file or two files.
        val pdf = exportDir().listFiles()!!.single()
        assertEquals(2, pageCount(pdf))
        assertEquals("保存本地成功", ShadowToast.getTextOfLatestToast())
        assertEquals(1, ShadowToast.shownToastCount())
    }

    /**
     * Matches /Type /Page with a word boundary, so the /Pages tree node is not counted. ISO-8859-1
     * maps each byte to one char, so binary streams cannot break the decoding.
     */
    private fun pageCount(pdf: File) = Regex("/Type\\s*/Page\\b").findAll(String(pdf.readBytes(), Charsets.ISO_8859_1)).count()

    @Test
    fun pdfExportHasOnePagePerImage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = saveScreen()
        activity.findViewById<View>(R.id.tv_share_pdf).performClick()
        // The file is read right after the click, with no wait.
        val pdf = exportDir().listFiles()!!.single()
        assertEquals(2, pageCount(pdf))
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun galleryCopyWritesEveryPageOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = saveScreen()
        activity.findViewById<View>(R.id.tv_save_album).performClick()
        await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "保存成功" } }
        val copies = exportDir().listFiles()!!
        // The sorted sizes must equal the two source pages' sizes, so each page was copied exactly
        // once.
        assertEquals(pages.map { File(it).length() }.sorted(), copies.map { it.length() }.sorted())
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun choosingTheSameSubfolderTwiceSavesTheFolderOnce() {
        // The existing tree is root 资料 holding one empty subfolder, A.
        insert(row(0, "资料", true, 0, children = listOf(row(11, "A", true, 1, children = emptyList()))))
        val activity = saveScreen()
        // Picking A twice from the fileButtomDialog sheet must not leave two entries for it.
        repeat(2) {
            activity.findViewById<View>(R.id.tv_save_index).performClick()
            val rows = activity.supportFragmentManager.findFragmentByTag("fileButtomDialog")!!.requireView().findViewById<LinearLayout>(R.id.ly_folders)
            // The folder rows are TextViews inside ly_folders; await waits until one labelled A
            // appears, then clicks it.
            await { (0 until rows.childCount).map { rows.getChildAt(it) as TextView }.firstOrNull { it.text == "A" } }.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        activity.findViewById<View>(R.id.tv_complate).performClick()
        // The wait ends once some folder in the root has a child. After that there must be only
        // folder A, holding the single 合同 document.
        val folders = await { list(rows().single().fileDaoBeans).takeIf { f -> f.any { list(it.fileDaoBeans).isNotEmpty() } } }
        assertEquals(listOf("A"), folders.map { it.title })
        assertEquals(listOf("合同"), list(folders[0].fileDaoBeans).map { it.title })
    }
}
