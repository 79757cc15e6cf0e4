/*
 * Declares a view model that receives an install-app repository without keeping it as a property,
 * plus one private LiveData field.
 */
package com.brilerel.qqee.vvvmm

import com.ys.scan.smooth.vm.base.JSSBaseViewModel
import data.source.repository.InstallAppRepository
import androidx.lifecycle.MutableLiveData

class TARNLIAITVP(installAppRepository: InstallAppRepository) :
    JSSBaseViewModel() {

    private val defaultSelectFolderRequestAmount = MutableLiveData<Any>()
}
