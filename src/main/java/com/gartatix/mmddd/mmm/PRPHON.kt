package com.gartatix.mmddd.mmm

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import org.koin.androidx.viewmodel.ext.android.getViewModel
import app.network.util.util.StatusBarUtil
import app.network.util.util.SpUtil
import com.bumptech.glide.Glide
import com.obmeren.photo.viewmodel.CameraViewModel
import com.gartatix.mmddd.bbbbss.BaseVMActivity
import com.ys.scan.smooth.R
import com.ysgg.daddda.Photo

class PRPHON : BaseVMActivity<CameraViewModel>() {
    var photo: Photo? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_scan_ai
    }

    override fun initData() {

    }

    override fun initViews(savedInstanceState: Bundle?) {
        SpUtil.put("isFirst", true)
        SpUtil.put("isFirstDocument", true)
        // StatusBarUtil is handed the rl_top view; the !! throws if the layout has no view with
        // that id.
        StatusBarUtil.adjustTopBar(this, findCachedView<RelativeLayout>(R.id.rl_top)!!)

        // With no "photos" extra the image stays empty and photo stays null; a Photo whose paths
        // is null throws, and an empty list throws on index 0.
        intent?.getParcelableExtra<Photo>("photos")?.let {
            photo = it
            Glide.with(this)
                .load(it.paths!![0])
                .into(findCachedView<ImageView>(R.id.iv_translation_content)!!)
        }

        findCachedView<ImageView>(R.id.iv_back)!!.setOnClickListener {
            finish()
        }

    }

    override fun createViewModel(): CameraViewModel =
        getViewModel(null, null, CameraViewModel::class, null)

    override fun observeViewModel() {
    }

    val viewCache = mutableMapOf<Int, View>()

    // Looks a view up once and keeps it for later calls; misses are not cached
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T? {
        // Only hits are stored, so an id looked up before its view exists is retried on the next
        // call.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        // The cast is unchecked, so asking for the wrong view type fails where the result is used,
        // not here.
        return view as T?
    }
}
