/*
 * Shows one recognition result passed in through the launching intent. initViews reads an integer
 * type, and for type 2, 5 or 8 it copies the matching serializable extra into one of the three
 * result fields and sets the title. It then builds a multi-line message from that same field. Type
 * 8 also shows an image that Glide loads from the "image" path extra. Both top buttons finish the
 * activity, with result code 779 for back and 778 for the right-hand button. Every view lookup
 * goes through findCachedView, which remembers findViewById results by resource id.
 */
package com.gartatix.mmddd.camera

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.network.util.util.StatusBarUtil
import app.network.util.toast.ToastUtil
import com.badsmm.yybbb.LocationIdentyResponse
import com.badsmm.yybbb.LocationIdentyResult
import com.data.bean.ResultResponse
import com.data.bean.ResultsResponse
import com.bumptech.glide.Glide
import com.gartatix.mmddd.bbbbss.BaseActivity
import com.ys.scan.smooth.R

/**
 * 结果界面
 */
class ResultDisplayActivity : BaseActivity() {
    /**
     * 图片路径
     */
    var imagePath: String? = null

    /**
     * At most one of these three fields is filled, the one matching resultType. The others stay
     * null.
     */
    var wineResult: ResultResponse? = null
    var businessResult: ResultsResponse? = null
    var locationResult: LocationIdentyResult? = null

    /**
     * Stays 0 when the "typeResult" extra is absent. For any value other than 2, 5 or 8 no branch
     * runs, so the title is left as it is and the message is set to an empty string.
     */
    var resultType = 0

    override fun initData() {}
    override fun getLayoutId(): Int
        = 2131427398

    override fun initViews(savedInstanceState: Bundle?) {
        // The `!!` requires the layout to contain ll_result_top_title, or this line throws.
        StatusBarUtil.adjustTopBar(this, findCachedView(R.id.ll_result_top_title)!!)
        StatusBarUtil.applyStatusBarStyle(this, false)

        intent?.let {
            resultType = it.getIntExtra("typeResult", 0)

            if (resultType == 2) { // 红酒
                // The cast is to a non-null type, so the caller must supply "redWineResult"
                // whenever the type is 2. The same holds for "businessLicenseResult" with type 5
                // and "locationResult" with type 8.
                wineResult = it.getSerializableExtra("redWineResult") as ResultResponse
                (findCachedView(R.id.tv_title) as TextView).setText("红酒识别结果")
            } else if (resultType == 5) { // 营业执照
                businessResult = it.getSerializableExtra("businessLicenseResult") as ResultsResponse
                (findCachedView(R.id.tv_title) as TextView).setText("营业执照核验结果")
            } else if (resultType == 8) { // 地标
                (findCachedView(R.id.iv_img) as ImageView).setVisibility(View.VISIBLE)
                // Only the inner result of the landmark response is kept.
                locationResult = (it.getSerializableExtra("locationResult") as LocationIdentyResponse).result
                imagePath = it.getStringExtra("image")
                // The image view is made visible before this check, so with no "image" extra it is
                // shown without any loaded picture.
                if (imagePath != null) {
                    Glide.with(this).load(imagePath).into(findCachedView(R.id.iv_img) as ImageView)
                }
                (findCachedView(R.id.tv_title) as TextView).setText("地标识别结果")
            }
        }


        (findCachedView(R.id.tv_right) as TextView).setText("保存")

        (findCachedView(R.id.iv_back) as ImageView).setOnClickListener(View.OnClickListener {
            // Back reports 779, while the right-hand button reports 778 after its toast.
            setResult(779)
            finish()
        })

        (findCachedView(R.id.tv_right) as TextView).setOnClickListener {
            ToastUtil.showToast("保存成功")
            setResult(778)
            finish()
        }

        // Each non-empty field adds a line of the form "label：value". For example, a wine with
        // only a name and a country gives two lines, each ending in "\n".
        var message: String? = ""
        if (resultType == 2) {
            // TextUtils.isEmpty treats null as empty. A null wineResult or a null field is
            // therefore skipped rather than printed as "null".
            if (!TextUtils.isEmpty(wineResult?.getWineNameCn()))
                message += "红酒名称：${wineResult?.getWineNameCn()}\n"
            if (!TextUtils.isEmpty(wineResult?.getCountryCn()))
                message += "国家：${wineResult?.getCountryCn()}\n"
            if (!TextUtils.isEmpty(wineResult?.getRegionCn()))
                message += "产地：${wineResult?.getRegionCn()}\n"
            if (!TextUtils.isEmpty(wineResult?.getSubRegionCn()))
                message += "子产地：${wineResult?.getSubRegionCn()}\n"
            if (!TextUtils.isEmpty(wineResult?.getWineryCn()))
                message += "酒庄名：${wineResult?.getWineryCn()}\n"
            if (!TextUtils.isEmpty(wineResult?.getClassifyByColor()))
                message += "酒类型：${wineResult?.getClassifyByColor()}\n"
            if (!TextUtils.isEmpty(wineResult?.getClassifyBySugar()))
                message += "糖分类型：${wineResult?.getClassifyBySugar()}\n"
            if (!TextUtils.isEmpty(wineResult?.getColor()))
                message += "色泽：${wineResult?.getColor()}\n"
            if (!TextUtils.isEmpty(wineResult?.getGrapeCn()))
                message += "葡萄品种：${wineResult?.getGrapeCn()}\n"
            if (!TextUtils.isEmpty(wineResult?.getTasteTemperature()))
                message += "品尝温度：${wineResult?.getTasteTemperature()}\n"
            if (!TextUtils.isEmpty(wineResult?.getDescription()))
                message += "酒品描述：${wineResult?.getDescription()}\n"
        } else if (resultType == 5) {
            // Each license field is an object whose text comes from getWords(). A null at either
            // level makes isEmpty true, so that line is omitted.
            if (!TextUtils.isEmpty(businessResult?.get社会信用代码()?.getWords()))
                message += "社会信用代码：${businessResult?.get社会信用代码()?.getWords()}\n"
            if (!TextUtils.isEmpty(businessResult?.get组成形式()?.getWords()))
                message += "组成形式：${businessResult?.get组成形式()?.getWords()}\n"
            if (!TextUtils.isEmpty(businessResult?.get经营范围()?.getWords()))
                message += "经营范围：${businessResult?.get经营范围()?.getWords()}\n"
            if (!TextUtils.isEmpty(businessResult?.get成立日期()?.getWords()))
                message += "成立日期：${businessResult?.get成立日期()?.getWords()}\n"
            if (!TextUtils.isEmpty(businessResult?.get法人()?.getWords()))
                message += "法人：${businessResult?.get法人()?.getWords()}\n"
            if (!TextUtils.isEmpty(businessResult?.get注册资本()?.getWords()))
                message += "注册资本：${businessResult?.get注册资本()?.getWords()}\n"
            if (!TextUtils.isEmpty(businessResult?.get证件编号()?.getWords()))
                message += "证件编号：${businessResult?.get证件编号()?.getWords()}\n"
            if (!TextUtils.isEmpty(businessResult?.get地址()?.getWords()))
                message += "地址：${businessResult?.get地址()?.getWords()}\n"
            if (!TextUtils.isEmpty(businessResult?.get单位名称()?.getWords()))
                message += "单位名称：${businessResult?.get单位名称()?.getWords()}\n"
            if (!TextUtils.isEmpty(businessResult?.get有效期()?.getWords()))
                message += "有效期：${businessResult?.get有效期()?.getWords()}\n"
            if (!TextUtils.isEmpty(businessResult?.get核准日期()?.getWords()))
                message += "核准日期：${businessResult?.get核准日期()?.getWords()}\n"
            if (!TextUtils.isEmpty(businessResult?.get类型()?.getWords()))
                message += "类型：${businessResult?.get类型()?.getWords()}\n"
        } else if (resultType == 8) {
            // Replaces the message outright with the landmark name. The `!!` throws if the
            // response carried no result.
            message = locationResult!!.landmark
        }
        (findCachedView(R.id.tv_photo_result_message) as TextView).setText(message)
    }

    /**
     * Maps a resource id to a view already found, so repeated lookups skip findViewById.
     */
    val viewCache: MutableMap<Int, View> = mutableMapOf()
    fun findCachedView(resId: Int): View? {
        val view: View? = viewCache[resId]
        // Only non-null lookups are stored. An id that is missing from the layout is looked up
        // again on every call and returns null each time.
        return view ?: (findViewById<View>(resId)?.also {
            viewCache[resId] = it
        })
    }
}
