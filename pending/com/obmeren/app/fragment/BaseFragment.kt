package com.obmeren.app.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    /**
     * Reset when the view is destroyed, so lazyLoad runs again for each new view.
     */
    private var isLoaded = false
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(layoutId(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isLoaded = false

    }

    override fun onResume() {
        super.onResume()
        // Loads once per view, on the first resume while the fragment is not hidden.
        if (!isLoaded && !isHidden) {
            lazyLoad()
            isLoaded = true
        }
    }

    @CallSuper
    protected open fun lazyLoad() {
        loadData()
        initView()

    }

    abstract fun layoutId(): Int

    abstract fun initView()

    abstract fun loadData()
}
