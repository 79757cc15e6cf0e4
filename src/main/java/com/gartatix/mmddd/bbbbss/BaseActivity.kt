/*
 * Gives subclass screens a fixed startup order: theme, layout from getLayoutId, portrait lock,
 * registration with CoreAppActivityUtil, status bar, then initialize. By default initialize runs
 * initViews before initData, and subclasses supply the three abstract hooks. onDestroy hands the
 * activity back to CoreAppActivityUtil through finishActivity.
 */
package com.gartatix.mmddd.bbbbss

import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.androidx.utilcode.CoreAppActivityUtil
import com.gyf.immersionbar.ImmersionBar

import app.main.util.ThemeUtil

/**
 * 基础Activity类，提供通用功能和统一的生命周期管理
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // 应用主题样式
        setTheme(ThemeUtil.getTheme())
        // The theme is set before super.onCreate and setContentView, so the layout inflated on the
        // next line already uses it.
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // 设置屏幕方向为竖屏
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
        // 将活动实例添加到应用管理栈
        CoreAppActivityUtil.getInstance().addActivity(this)
        // 初始化状态栏
        initStatusBar()
        // 初始化视图和数据
        initialize(savedInstanceState)
    }

    /**
     * 初始化状态栏配置
     * 可由子类重写以自定义状态栏样式
     */
    open fun initStatusBar() {
        // 实现沉浸式状态栏
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .navigationBarColor(2131034380)
            .init()
    }

    /**
     * 初始化视图和数据的统一入口
     * 可由子类重写
     */
    open fun initialize(savedInstanceState: Bundle?) {
        // Views are set up before data, so initData can rely on what initViews created. Overrides
        // such as BaseVMActivity do their own work and then call super to keep this order.
        initViews(savedInstanceState)
        initData()
    }

    /**
     * 初始化视图组件
     * 作为子类必须实现的方法
     */
    abstract fun initViews(savedInstanceState: Bundle?)

    /**
     * 获取布局ID
     * 作为子类必须实现的方法
     */
    abstract fun getLayoutId(): Int

    /**
     * 初始化数据
     * 作为子类必须实现的方法
     */
    abstract fun initData()

    override fun onDestroy() {
        super.onDestroy()
        // 从应用管理栈中移除当前活动
        CoreAppActivityUtil.getInstance().finishActivity(this)
    }
}
