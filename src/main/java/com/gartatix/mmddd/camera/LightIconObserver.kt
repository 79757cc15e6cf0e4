package com.gartatix.mmddd.camera

import android.widget.ImageView

import com.ys.scan.smooth.R

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class LightIconObserver(flashMode: Int, private val activity: ComicCameraActivity) : ObservableProperty<Int>(Integer.valueOf(flashMode)) {
    /**
     * 属性变化后的回调方法
     *
     * 根据新的闪光灯模式更新闪光灯图标
     */
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        val flashMode = newValue
        val flashIcon = activity.findCachedViewById(R.id.iv_cameta_light) as ImageView
        // Only mode 1 gets the first icon; every other value shares the second icon.
        if (flashMode == 1) {
            flashIcon.setImageResource(2131492890)
        } else {
            flashIcon.setImageResource(2131492891)
        }
    }
}
