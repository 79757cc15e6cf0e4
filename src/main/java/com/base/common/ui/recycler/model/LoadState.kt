/*
 * The four list loading states, returned by AdapterBase.getLoadState.
 */
package com.base.common.ui.recycler.model

/**
 * 状态枚举
 */
enum class LoadState {
    Complete,
    Loading,
    Fail,
    End
}
