/*
 * Refreshes the preview pages with the text chosen in a watermark dialog. Empty text clears
 * backupPhoto and shows the photo's own paths; for contentType 1 with a cardType holding one of
 * three listed markers, it also rebuilds editPhoto and fills the two thumbnails. Other text copies
 * the photo into backupPhoto and shows a progress dialog. A background thread then compresses each
 * page with Luban, decodes and rotates it, and passes it to applyWatermark. The callbacks post UI
 * work with runOnUiThread, and the callback for the last page index dismisses the dialog and loads
 * backupPhoto's paths into the pager.
 */
package com.gartatix.mmddd.camera

import android.graphics.BitmapFactory
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ys.scan.smooth.R
import com.ysgg.daddda.Photo
import java.io.File
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref
import app.main.util.rotateBitmapIfNeeded
import app.main.util.getExifRotation
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import app.ui.dialog.ProgressDialog
import com.app.dialog.WatermarkDialog.OnWatermarkListener

class WatermarkResultListener(private val activity: PhotoPreviewActivity) : OnWatermarkListener {
    
    override fun onWatermarkText(content: String) {
        if (content.isEmpty()) {
            activity.backupPhoto = null
            // The same card-type test is repeated in onSuccess, so a change to the listed markers
            // must be made in both places.
            if (activity.contentType==1&& (activity.cardType?.contains("身份证")==true||activity.cardType?.contains("户口本(双拼)")==true||activity.cardType?.contains("卡证(双拼)")==true)){

                // addAll copies the path strings into a new list, so editPhoto does not share the
                // list object held by photo.
                val data: MutableList<String> = ArrayList<String>()
                data.addAll(activity.photo!!.paths!!)
                var title = activity.photo!!.title
                var name = activity.photo!!.name
                var cardType: String = activity.cardType ?: ""
                var createTime: Long = activity.photo!!.createTime

                activity.editPhoto= Photo(data, title, name, cardType, 0, createTime)
                val fromPaths = activity.editPhoto!!.paths!!
                // Index 0 fills iv_one and every other index fills iv_two, so with two paths, path
                // 0 goes to iv_one and path 1 goes to iv_two.
                for (i in fromPaths.indices) {
                    if (i==0){
                        Glide.with(activity).load(fromPaths[i]).into(activity.findViewById<ImageView>(R.id.iv_one))
                    }else{
                        Glide.with(activity).load(fromPaths[i]).into(activity.findViewById<ImageView>(R.id.iv_two))

                    }
                }

                activity.pageAdapter.setData(activity.editPhoto!!.paths)

            }else{
                activity.pageAdapter.setData(activity.photo!!.paths)

            }
        } else {
            // The copied list gives backupPhoto its own path list, apart from the list held by
            // photo.
            val data: MutableList<String> = ArrayList<String>()
            data.addAll(activity.photo!!.paths!!)
            var title = activity.photo!!.title
            var name = activity.photo!!.name
            var cardType: String = activity.cardType ?: ""
            var createTime: Long = activity.photo!!.createTime
            activity.backupPhoto = Photo(data, title, name, cardType, 0, createTime)
            activity.backupPhoto?.let {
                // IntRef is a mutable box the compress callbacks can capture and increment. It
                // starts at 0, so progress also starts at 0.
                var doneCount = Ref.IntRef()
                // The dialog is created once and reused on later watermark runs.
                if (activity.progressDialog == null) {
                    activity.progressDialog = ProgressDialog(activity)
                }
                activity.progressDialog!!.show(activity.getSupportFragmentManager())
                activity.progress = doneCount.element
                // The loop only starts one compression per page. Each callback uses its captured
                // index i to know which page it handles.
                thread {
                    for (i in it.paths!!.indices) {
                        val compressor = Luban.with(activity)
                        compressor.load(it.paths!![i])
                        // 小于100KB的图片不压缩
                        compressor.ignoreBy(100)
                        compressor.setCompressListener(object : OnCompressListener {
                            override fun onStart() {
                            }

                            override fun onSuccess(file: File) {
                                val options = BitmapFactory.Options()
                                // The rotation is read from the compressed file's EXIF data and
                                // applied before watermarking; a degree of 0 skips the rotation.
                                val degree: Int = getExifRotation(file.absolutePath)
                                var bitmap = BitmapFactory.decodeFile(file.absolutePath, options)
                                if (degree != 0) {
                                    bitmap = rotateBitmapIfNeeded(bitmap, degree)
                                }
                                
                                // A null bitmap skips watermarking, counting and any UI update for
                                // this page.
                                if (bitmap != null) {
                                    activity.applyWatermark(
                                        bitmap,
                                        content,
                                        i
                                    )
                                    if (activity.contentType==1&& (activity.cardType?.contains("身份证")==true||activity.cardType?.contains("户口本(双拼)")==true||activity.cardType?.contains("卡证(双拼)")==true)){
                                        if (i==0){
                                            Glide.with(activity).load(activity.backupPhoto!!.paths!![i]).into(activity.findViewById<ImageView>(R.id.iv_one))
                                        }else{
                                            Glide.with(activity).load(activity.backupPhoto!!.paths!![i]).into(activity.findViewById<ImageView>(R.id.iv_two))

                                        }
                                        // editPhoto is rebuilt from backupPhoto after each page,
                                        // so it holds the paths as they stand after that page's
                                        // applyWatermark call.
                                        val data: MutableList<String> = ArrayList<String>()
                                        data.addAll(activity.backupPhoto!!.paths!!)
                                        var title = activity.backupPhoto!!.title
                                        var name = activity.backupPhoto!!.name
                                        var cardType: String = activity.cardType ?: ""
                                        var createTime: Long = activity.backupPhoto!!.createTime

                                        activity.editPhoto= Photo(data, title, name, cardType, 0, createTime)
                                        // Only the callback for the last index pushes editPhoto's
                                        // paths into the pager.
                                        if (i == it.paths!!.size - 1) {
                                            activity.runOnUiThread {
                                                activity.pageAdapter.setData(activity.editPhoto!!.paths)
                                            }
                                        }

                                    }


                                    // The count only goes up for pages that decoded; a failed
                                    // compression keeps that page as it was (see onError).
                                    doneCount.element++
                                    activity.runOnUiThread {
                                        // For example, after two of three pages have decoded,
                                        // progress is 2.
                                        activity.progress = doneCount.element
                                        // The last index closes the run, whichever page finishes
                                        // last. With three paths, the call for i == 2 dismisses
                                        // the dialog and loads backupPhoto's paths, replacing any
                                        // earlier editPhoto data in the pager.
                                        if (i == it.paths!!.size - 1) {
                                            activity.progressDialog?.dismiss()
                                            activity.pageAdapter.setData(activity.backupPhoto!!.paths)
                                        }
                                    }
                                }
                            }

                            // A page that fails keeps its unmarked path; the last one still ends the run.
                            override fun onError(e: Throwable) {
                                activity.runOnUiThread {
                                    if (i == it.paths!!.size - 1) {
                                        activity.progressDialog?.dismiss()
                                        activity.pageAdapter.setData(activity.backupPhoto!!.paths)
                                    }
                                }
                            }
                        })
                        // launch starts the compression for this page, and its result arrives
                        // through the listener above.
                        compressor.launch()
                    }
                }
            }
        }
    }
}
