package com.gartatix.mmddd.bbbbss

import android.os.Bundle

import com.ys.scan.smooth.vm.base.JSSBaseViewModel

/**
 * ViewModel基础Activity
 * 提供通用的ViewModel初始化和管理功能
 *
 * @param VM ViewModel类型，必须继承自JSSBaseViewModel
 */
abstract class BaseVMActivity<VM : JSSBaseViewModel> : BaseActivity() {

    /**
     * ViewModel实例引用
     */
    lateinit var mViewModel: VM

    /** The view model, as the screens read it. */
    val viewModel: VM
        @JvmName("viewModel") get() = mViewModel

    fun getViewModel(): VM = mViewModel

    /**
     * 子类必须实现以创建对应的ViewModel实例
     */
    abstract fun createViewModel(): VM

    /**
     * 子类必须实现以观察ViewModel的数据变化
     */
    abstract fun observeViewModel()

    override fun initialize(savedInstanceState: Bundle?) {
        // The ViewModel is created and observed before super.initialize, so initViews and initData
        // in subclasses can already use mViewModel.
        mViewModel = createViewModel()
        observeViewModel()
        super.initialize(savedInstanceState)
    }
}
