/*
 * Base for dialogs built from one layout: onCreate hands off to onCreateDialog, which inflates the
 * layout a subclass names, sets it as content and passes the view to setupDialog. The one-argument
 * constructor applies a shared dialog theme.
 */
package com.tormelin.component.widgets.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.tormelin.component.widgets.R

abstract class BaseDialog : Dialog {
    constructor(context: Context) : super(context, R.style.CDC_Widget_Theme_Dialog)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onCreateDialog(savedInstanceState)
    }

    abstract fun getContentViewResId(): Int

    open fun onCreateDialog(savedInstanceState: Bundle?) {
        val contentViewId = getContentViewResId()
        val contentView = LayoutInflater.from(context).inflate(contentViewId, null)
        setContentView(contentView)
        // Runs after setContentView, so subclasses can look up child views here.
        setupDialog(contentView)
    }

    open fun setupDialog(contentView: View) {

    }
}
