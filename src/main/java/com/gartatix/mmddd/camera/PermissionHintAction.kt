package com.gartatix.mmddd.camera

import app.ui.dialog.PermissionDialog

/**
 * type picks which permission request follows once the hint dialog reports onGranted.
 */
class PermissionHintAction(private val type: Int, private val activity: ComicCameraActivity) : PermissionDialog.OnSettingListener {
    override fun onGranted() {
        // Type 1 goes on to the camera permission request, and any other type opens the gallery.
        if (type == 1) {
            ComicCameraActivity.requestCameraPermission(activity)
        } else {
            ComicCameraActivity.requestStoragePermission(activity)
        }
    }
}
