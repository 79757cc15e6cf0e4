package com.app.ui.viewmodel

import app.remote.wineapi.ImageRepo
import com.ys.scan.smooth.vm.base.JSSBaseViewModel

/**
 * Registered in the Koin modules; no screen asks for it yet.
 */
class ImageViewModel(val repo: ImageRepo) : JSSBaseViewModel()
