package com.gartatix.mmddd.camera

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.badsmm.yybbb.WordsResultBean
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.gartatix.mmddd.bbbbss.BaseActivity
import com.obmeren.photo.viewmodel.CameraViewModel
import com.ys.scan.smooth.R
import com.ysgg.daddda.Photo
import com.app.dialog.RetakeDialog
import com.app.dialog.WatermarkDialog

import org.koin.androidx.viewmodel.ext.android.getViewModel

import app.main.util.FileUtils
import app.main.util.addWatermark
import app.main.util.rotateBitmap
import app.main.util.saveBitmap
import app.ui.dialog.ProgressDialog
import app.ui.dialog.WordsResultDialog
import app.network.util.toast.ToastUtil
import app.ocr.core.ocr.OcrAuth
import kotlin.jvm.internal.Ref
import top.zibin.luban.Luban

/**
 * 拍照预览: the pages of one capture ("photos"), paged; the user can retake the page on screen,
 * watermark or rotate the pages, and go on. Callers: the camera (request 998, answered with 999
 * and "photos"), the document detail (isEdit, request 1008, answered with 1009) and the home album.
 */
class PhotoPreviewActivity : BaseActivity() {

    /**
     * The pages as received; retakes replace its paths in place.
     */
    var photo: Photo? = null
    /**
     * The watermarked copy; null means no watermark, and a retake drops it.
     */
    var backupPhoto: Photo? = null
    var editPhoto: Photo? = null

    /** OCR text of each page. */
    var pageTexts: MutableList<WordsResultBean>? = null

    /** The pager position before a retake; the finished-page count while OCR runs. */
    var currentIndex = 0
    var contentType = 0
    var cardType: String? = null
    var isEdit = false

    val viewModel: CameraViewModel by lazy { getViewModel(null, null, CameraViewModel::class, null) }

    var progressDialog: ProgressDialog? = null
    // Activity has a setProgress(int) of its own, so the setter takes another JVM name.
    @get:JvmName("getCompressProgress")
    var progress: Int = 0
        /**
         * Each set sends the value and the shown page count to the dialog, e.g. 2 and 3 after two
         * of three pages.
         */
        @JvmName("setCompressProgress") set(value) {
            field = value
            progressDialog?.updateProgress(value, shownPhoto()?.paths?.size ?: 0)
        }

    val pageAdapter = PageAdapter()

    override fun getLayoutId() = R.layout.activity_photo_preview

    override fun initViews(savedInstanceState: Bundle?) {
        photo = intent.getParcelableExtra<Parcelable>("photos") as Photo?
        contentType = intent.getIntExtra("contentType", 0)
        cardType = intent.getStringExtra("cardType")
        isEdit = intent.getBooleanExtra("isEdit", false)
        findViewById<ViewPager2>(R.id.imgs_viewpager).adapter = pageAdapter
        pageAdapter.setData(photo?.paths)
        showCardSides(photo?.paths)
        // A QR scan carries the decoded text instead of pages to work on.
        val result = photo?.result
        if (!result.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_qr_result).apply {
                visibility = View.VISIBLE
                text = result
            }
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_retake).setOnClickListener {
            RetakeDialog(this).apply { setOnCaptureClickListener(RetakeClickListener(this@PhotoPreviewActivity)) }.show()
        }
        findViewById<TextView>(R.id.tv_watermark).setOnClickListener {
            WatermarkDialog(this).apply { setOnWatermarkListener(WatermarkResultListener(this@PhotoPreviewActivity)) }.show()
        }
        findViewById<TextView>(R.id.tv_rotate).setOnClickListener { rotatePage(findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem) }
        findViewById<TextView>(R.id.tv_next).setOnClickListener { goOn() }
        viewModel.redWineResult.observe(this) { showResult(2, "redWineResult", it.result) }
        viewModel.businessLicenseResult.observe(this) { showResult(5, "businessLicenseResult", it.words_result) }
        // Only an answer with a result counts, so an error reaches showResult as null.
        viewModel.locationResult.observe(this) { showResult(8, "locationResult", it.takeIf { r -> r.result != null }) }
    }

    /** Opens the result page with the recognised fields; an answer without them (an error) is told. */
    fun showResult(type: Int, key: String, result: java.io.Serializable?) {
        progressDialog?.dismiss()
        if (result == null) {
            ToastUtil.showToast("识别失败，请重试")
            return
        }
        // Request 777; a 778 answer ends this screen as well. The image is the original first
        // page, not the watermarked copy.
        startActivityForResult(Intent(this, ResultDisplayActivity::class.java).putExtra("typeResult", type)
            .putExtra(key, result).putExtra("image", photo?.paths?.get(0)), 777)
    }

    /** Text (3) is read from every page; wine, licence, car and landmark send the first page. */
    fun recognize() {
        progressDialog = ProgressDialog(this, 1).also { it.show(supportFragmentManager) }
        if (contentType == 3) {
            OcrAuth.initialize(this, PageRecognitionCallback(this, Ref.IntRef()), null)
        } else {
            // Only the first page is compressed, and files under 100 KB pass through as they are.
            Luban.with(this).load(photo!!.paths!![0]).ignoreBy(100).setCompressListener(PhotoFileCallback(this)).launch()
        }
    }

    override fun initData() {}

    /** The pages as shown: the watermarked copy when there is one. */
    fun shownPhoto(): Photo? = backupPhoto ?: photo

    /**
     * Matched with contains, so any card type holding one of these names counts.
     * WatermarkResultListener repeats this test inline; change both together.
     */
    fun isTwoSidedCard() = contentType == 1 && (cardType?.contains("身份证") == true ||
        cardType?.contains("户口本(双拼)") == true || cardType?.contains("卡证(双拼)") == true)

    /**
     * Two-sided cards only: hides the pager and shows path 0 on the first side view and every
     * later path on the second; null paths do nothing.
     */
    private fun showCardSides(paths: List<String>?) {
        if (!isTwoSidedCard() || paths == null) return
        findViewById<View>(R.id.imgs_viewpager).visibility = View.GONE
        findViewById<View>(R.id.ly_card).visibility = View.VISIBLE
        for (i in paths.indices) {
            Glide.with(this).load(paths[i]).into(findViewById<ImageView>(if (i == 0) R.id.iv_one else R.id.iv_two))
        }
    }

    /** Draws the text over the page, saves it as a new file and puts it at [index] of the backup. */
    fun applyWatermark(bitmap: Bitmap, text: String, index: Int) {
        // Needs backupPhoto set; photo's own paths are never touched, and a failed save keeps the
        // unmarked path at index.
        val marked = addWatermark(this, bitmap, text)
        val file = FileUtils.createFile(this, "${System.currentTimeMillis()}_$index.jpg")
        if (saveBitmap(marked, file)) {
            backupPhoto!!.paths[index] = file.absolutePath
        }
    }

    /** Turns the page a quarter clockwise, in its file. */
    fun rotatePage(index: Int) {
        val paths = shownPhoto()?.paths ?: return
        // An index outside the list, or a file that will not decode, leaves the page as it was.
        if (index !in paths.indices) return
        val rotated = rotateBitmap(90, BitmapFactory.decodeFile(paths[index])) ?: return
        val file = FileUtils.createFile(this, "${System.currentTimeMillis()}_$index.jpg")
        if (saveBitmap(rotated, file)) {
            // Writes into the shown list: with a watermark, the watermarked copy turns and the
            // original stays as it was.
            paths[index] = file.absolutePath
            pageAdapter.setData(paths)
            showCardSides(paths)
        }
    }

    /** Shows the recognised text; 2 is the OCR result of all pages, page by page. */
    fun showRecognitionResult(type: Int) {
        if (type == 2) {
            val dialog = WordsResultDialog(this, pageTexts)
            dialog.listener = object : WordsResultDialog.OnActionListener {
                override fun onAction(type: Int) {
                    // Only action 0 closes the dialog; others are ignored here.
                    if (type == 0) dialog.dismiss()
                }
            }
            dialog.showDialog(supportFragmentManager)
        }
    }

    /** Hands the pages (watermarked if so) back: 1009 to the document detail, else 999. */
    fun goOn() {
        if (contentType in listOf(2, 3, 5, 7, 8)) return recognize()
        val shown = shownPhoto() ?: return
        // A copy of the shown list, so later changes here do not reach the returned Photo; the
        // other fields come from the original.
        val out = Photo(ArrayList(shown.paths), photo!!.title, photo!!.name, cardType ?: "", 0,
            photo!!.createTime, null, photo!!.result)
        setResult(if (isEdit) 1009 else 999, Intent().putExtra("photos", out))
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A saved recognition result ends the capture, as the camera expects of 999.
        if (requestCode == 777 && resultCode == 778) {
            setResult(999)
            finish()
        }
        // A retake answers with the new page, which replaces the page that was on screen.
        if (requestCode == 600 && resultCode == 601 && data != null) {
            val retaken = data.getParcelableExtra<Parcelable>("photos") as Photo? ?: return
            val paths = photo?.paths ?: return
            // currentIndex was saved by RetakeClickListener before the camera opened; only the
            // first retaken path is used.
            if (retaken.paths.isNullOrEmpty() || currentIndex !in paths.indices) return
            paths[currentIndex] = retaken.paths[0]
            // All pages show unmarked after a retake, since the watermarked copy is dropped.
            backupPhoto = null
            pageAdapter.setData(paths)
            showCardSides(paths)
        }
    }

    /** One page per item, each an image filling the pager. */
    class PageAdapter : RecyclerView.Adapter<PageAdapter.Holder>() {
        private val pages = ArrayList<String>()

        class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

        fun setData(data: List<String>?) {
            pages.clear()
            data?.let { pages.addAll(it) }
            notifyDataSetChanged()
        }

        fun getData(): List<String> = pages

        /**
         * ViewPager2 requires pages that fill it and throws otherwise, hence MATCH_PARENT.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(ImageView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.FIT_CENTER
        })

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // Skips the disk cache, so each bind decodes the file as it is now.
            Glide.with(holder.image).load(pages[position]).diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.image)
        }

        override fun getItemCount() = pages.size
    }
}
