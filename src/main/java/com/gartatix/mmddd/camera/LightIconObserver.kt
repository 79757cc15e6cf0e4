/*
 * Keeps the flash button icon in step with a flash-mode value held as an observable Int delegate.
 * The icon is redrawn after every assignment, even when the value has not changed.
 */
package com.gartatix.mmddd.camera

import android.widget.ImageView
import androidx.camera.core.ImageCapture

import com.ys.scan.smooth.R

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class LightIconObserver(flashMode: Int, private val activity: ComicCameraActivity) : ObservableProperty<Int>(flashMode) {
    /**
     * 属性变化后的回调方法
     *
     * 根据新的闪光灯模式更新闪光灯图标
     */
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        // The icon view is looked up through the activity's view cache on each change.
        val flashIcon = activity.findCachedViewById(R.id.iv_cameta_light) as ImageView
        // Only FLASH_MODE_ON gets the first icon; every other value shares the second icon.
        if (newValue == ImageCapture.FLASH_MODE_ON) {
            flashIcon.setImageResource(2131492890)
        } else {
            flashIcon.setImageResource(2131492891)
        }
    }
}
