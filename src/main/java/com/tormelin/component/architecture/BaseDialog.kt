package com.tormelin.component.architecture

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatDialog

/**
 * 对话框构造基类
 * 不用DialogFragment的写法
 */
@Suppress("LeakingThis")
open abstract class BaseDialog : AppCompatDialog {

    /**
     * Constructor.
     *
     * @param context the context to use for creating the dialog, allowing it to
     * inherit the correct theme.
     */
    constructor(context: Context) :
            super(context, R.style.CDComponentArchitectureThemeDialog)

    /**
     * Constructor allowing specification of an alternate theme.
     *
     * @param context the context to use for creating the dialog, allowing it to
     * inherit the correct theme.
     * @param themeResId the Style resourceId given to the dialog.
     */
    constructor(context: Context, themeResId: Int) :
            super(context, themeResId)

    /**
     * 获取视图的布局Id
     *
     * @return 布局id
     */
    abstract fun getContentViewResId(): Int;

    /**
     * onCreateView之前的初始化操作
     */
    abstract fun beforeOnCreateView()

    /**
     * 视图onViewCreated
     *
     * @param savedInstanceState    不为空时，为恢复视图
     */
    abstract fun onViewCreated(savedInstanceState: Bundle?)

    /**
     * 创建对话框视图
     *
     * @return 视图本身
     */
    open fun onCreateView(): View? {
        // Inflated with a null parent, so the root layout params of the layout file are not
        // applied.
        return LayoutInflater.from(context).inflate(getContentViewResId(), null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Order matters: beforeOnCreateView runs before the layout is inflated, then the view is
        // set. onViewCreated runs last so that it can look up views.
        beforeOnCreateView()
        // If a subclass returns null from onCreateView, setContentView is skipped, but
        // onViewCreated is still called.
        onCreateView()?.let {
            setContentView(it)
        }
        onViewCreated(savedInstanceState)
    }
}
