package com.gartatix.mmddd.camera

import app.ui.dialog.PermissionDialog

class SingleModeAction(private val mode: Int, private val activity: ComicCameraActivity) : PermissionDialog.OnSettingListener {
    override fun onGranted() {
        // Mode 1 goes on to the camera permission request, and any other mode opens the gallery.
        if (mode == 1) {
            ComicCameraActivity.onCameraPermissionRequest(activity)
        } else {
            ComicCameraActivity.openGalleryStatic(activity)
        }
    }
}
