package com.base.common.ui.recycler.model

/**
 * What AdapterBase reports about its list.
 */
class AdapterInfo
