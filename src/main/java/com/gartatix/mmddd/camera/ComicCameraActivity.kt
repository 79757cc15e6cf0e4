package com.gartatix.mmddd.camera

/** The scan camera, under the name its callers and helpers use. */
typealias ComicCameraActivity = com.gartatix.mmddd.cccaaa.CCCNNWW
