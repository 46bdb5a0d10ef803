package com.tormelin.ereader.ui.fragment

interface IFragmentBackPressedListener {
    /**
     * @return true 已处理，false 未处理
     */
    fun onBackPressed(): Boolean
}
