package com.app.ui.viewmodel

import app.remote.wineapi.WineRepo
import com.ys.scan.smooth.vm.base.JSSBaseViewModel

/**
 * Registered in the Koin modules; no screen asks for it yet.
 */
class WineViewModel(val repo: WineRepo) : JSSBaseViewModel()
