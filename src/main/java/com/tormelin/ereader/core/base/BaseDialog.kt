/*
 * Gives dialogs one setup path: onCreate calls onCreateDialog, which inflates getContentViewResId,
 * sets it as content and passes the root view to setupDialog for binding. The one-argument
 * constructor applies R.style.CDThemeDialog.
 */
package com.tormelin.ereader.core.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import com.tormelin.ereader.core.R

abstract class BaseDialog : Dialog {

    @LayoutRes
    protected abstract fun getContentViewResId(): Int

    constructor(context: Context) : super(context, R.style.CDThemeDialog)
    constructor(context: Context, @StyleRes themeResId: Int) : super(context, themeResId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onCreateDialog(savedInstanceState)
    }

    protected open fun onCreateDialog(savedInstanceState: Bundle?) {
        // Inflated without a parent, so the root's layout_ attributes are ignored.
        val contentView = LayoutInflater.from(context).inflate(getContentViewResId(), null)
        setContentView(contentView)
        setupDialog(contentView)
    }

    protected open fun setupDialog(contentView: View) {

    }
}
