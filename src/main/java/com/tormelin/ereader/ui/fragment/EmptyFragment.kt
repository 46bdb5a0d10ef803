/*
 * A fragment that inflates the fragment_empty layout and does nothing further after its view is
 * created.
 */
package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.view.View

import com.tormelin.app.ereader.R
import com.tormelin.ereader.base.BaseBizFragment

class EmptyFragment : BaseBizFragment() {
    override fun getLayoutResId(): Int {
        return R.layout.fragment_empty
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {

    }
}
