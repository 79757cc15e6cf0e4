/*
 * Turns device orientation readings, given in degrees, into a Surface rotation and sets it as the
 * target rotation of the activity's image capture, if there is one.
 */
package com.gartatix.mmddd.camera

import android.view.OrientationEventListener
import android.view.Surface

class OrientationListener(private val activity: ComicCameraActivity) : OrientationEventListener(activity) {

    override fun onOrientationChanged(orientation: Int) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return
        }
        // Each band is 90 degrees wide around a quarter turn, so 100 gives ROTATION_270, while 320
        // and 30 both give ROTATION_0.
        val targetRotation = when (orientation) {
            in 45..134 -> Surface.ROTATION_270  // 横屏（反向）
            in 135..224 -> Surface.ROTATION_180 // 竖屏（反向）
            in 225..314 -> Surface.ROTATION_90  // 横屏（正向）
            else -> Surface.ROTATION_0          // 竖屏（正向）
        }
        ComicCameraActivity.getImageCapture(activity)?.setTargetRotation(targetRotation)
    }
}
