/*
 * Handles the retake click of a capture dialog by saving which preview page is shown and opening
 * the camera screen in retake mode.
 */
package com.gartatix.mmddd.camera

import android.content.Intent
import com.ys.scan.smooth.R
import com.app.dialog.RetakeDialog.OnCaptureClickListener
import androidx.viewpager2.widget.ViewPager2

class RetakeClickListener(private val activity: PhotoPreviewActivity) : OnCaptureClickListener {

    override fun onCaptureClick() {
        // 记录当前浏览的图片索引
        activity.photo?.let {
            // The page index is stored only when a photo is loaded; otherwise currentIndex keeps
            // its earlier value.
            val viewPager = activity.findViewById<ViewPager2>(R.id.imgs_viewpager)
            activity.currentIndex = viewPager.currentItem
        }
        
        // 跳转到重拍页面
        val intent = Intent(activity, ComicCameraActivity::class.java)
        intent.putExtra("contentType", activity.contentType)
            .putExtra("isagin", 1) // 标记为重拍模式
            .putExtra("isSelectorqNumber", 1)
            .putExtra("cardType", activity.cardType)
        // The camera result returns to the preview activity under request code 600.
        activity.startActivityForResult(intent, 600)
    }
}
