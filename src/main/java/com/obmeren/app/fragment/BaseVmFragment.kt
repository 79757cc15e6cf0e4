/*
 * Extends the deferred load so createViewModel() and initObserver() run first, which sets
 * mViewModel before loadData() and initView() use it.
 */
package com.obmeren.app.fragment

import com.ys.scan.smooth.vm.base.JSSBaseViewModel

abstract class BaseVmFragment<VM : JSSBaseViewModel> : BaseFragment() {
    lateinit var mViewModel: VM
    override fun lazyLoad() {
        mViewModel = createViewModel()
        initObserver()
        super.lazyLoad()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    abstract fun createViewModel(): VM

    abstract fun initObserver()
}
