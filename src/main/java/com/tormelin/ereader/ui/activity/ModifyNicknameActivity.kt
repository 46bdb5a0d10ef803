/*
 * Lets the user edit their nickname and submit it through UserCenterViewModel. doOnCreated binds
 * the views, sets up input rules, and then calls observer(). Of the two streams observer()
 * subscribes to, userObservable fills the text field and userInfoResult closes the progress dialog
 * and reports the outcome. Save sends the raw text in a one-entry map, and the window-inset
 * handling that pads the root and toolbar is unregistered in onDestroy.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.WindowInsetsCompat

import com.tormelin.app.ereader.R
import com.tormelin.component.systembar.InitialMargin
import com.tormelin.component.systembar.InitialPadding
import com.tormelin.component.systembar.doOnApplyWindowInsets
import com.tormelin.component.systembar.getBottomSafeInsets
import com.tormelin.component.systembar.getTopSafeInsets
import com.tormelin.component.systembar.removeOnApplyWindowInsetsListener
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBizActivity
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.util.CommonUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.viewmodel.UserCenterViewModel
import com.tormelin.ereader.widget.TextLengthFilter

import java.util.HashMap

class ModifyNicknameActivity : BaseBizActivity(), View.OnClickListener {
    private lateinit var rootView: View//根布局
    private lateinit var commonToolbarRootView: View//toolbar
    private lateinit var backBtn: ImageView//返回按钮
    private lateinit var titleView: TextView//标题
    private lateinit var saveBtn: TextView//保存按钮

    private lateinit var nicknameView: EditText
    private lateinit var clearBtn: ImageView//清除按钮

    private lateinit var progressDialog: SimpleProgressDialog

    /**
     * Lazy, so the view model is first created in observer(), after all views are bound.
     */
    private val viewModelLazy = lazy { createViewModel(this) }
    private fun getUserCenterViewModel() = viewModelLazy.value

    override fun doOnCreated(savedInstanceState: Bundle?) {
        rootView = findViewById(R.id.rootView)
        commonToolbarRootView = findViewById(R.id.commonToolbarRootView)
        backBtn = findViewById(R.id.backBtn)
        titleView = findViewById(R.id.titleView)
        saveBtn = findViewById(R.id.saveBtn)
        nicknameView = findViewById(R.id.nicknameView)
        clearBtn = findViewById(R.id.clearBtn)

        // The callback forwards to the companion helper, which reads rootView and
        // commonToolbarRootView, so both must be assigned before insets arrive.
        rootView.doOnApplyWindowInsets { insets, padding, margin ->
            onWindowInsetsApplied(this, insets, padding, margin)
        }

        backBtn.setOnClickListener(this)
        saveBtn.setOnClickListener(this)
        titleView.text = getString(R.string.modify_nickname)
        // The filter is given a limit of 10, and its listener shows the length hint whenever the
        // filter reports the limit was exceeded.
        nicknameView.filters = arrayOf<InputFilter>(TextLengthFilter(10, object :
            TextLengthFilter.TextLengthListener {
            override fun onLengthExceeded() {
                ToastUtil.showResource(this@ModifyNicknameActivity, R.string.nickname_length_hint)
            }
        }))
        nicknameView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // Blank input such as "   " disables save. Because this watcher is attached before
                // observer() runs, the setText from showNickname also passes through here and
                // enables save when the loaded nickname is non-blank.
                saveBtn.isEnabled = s.isNotBlank()
            }
        })
        nicknameView.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // Puts the cursor after the last character, so editing starts at the end of the
                // current nickname.
                nicknameView.setSelection(nicknameView.length())
            }
        }
        clearBtn.setOnClickListener(this)
        // Save starts disabled until the watcher sees non-blank text.
        saveBtn.isEnabled = false
        progressDialog = SimpleProgressDialog(this)

        observer()
    }

    private fun observer() {
        getUserCenterViewModel().userObservable.observe(this) { user ->
            showNickname(this, user)
        }
        getUserCenterViewModel().userInfoResult.observe(this) { result ->
            handleModifyResult(this, result)
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_modify_nickname

    override fun initSystemBar() {
        mSystemBar.startImmersiveMode(-1, -1)
        mSystemBar.setStatusBarTextColorDark(true)
        mSystemBar.setNavigationBarTextColorDark(true)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> finish()
            R.id.clearBtn -> {//清除
                nicknameView.setText("")
            }

            R.id.saveBtn -> {//保存
                val text = nicknameView.text.toString()
                // A second guard, so blank text sends no request and shows no dialog.
                if (text.isNullOrBlank()) {
                    return
                }
                CommonUtil.hideSoftInput(nicknameView)

                progressDialog.show()
                val map = HashMap<String, Any>()
                // The value is sent untrimmed, so leading or trailing spaces reach the view model
                // as typed.
                map["nkname"] = text
                getUserCenterViewModel().updateUserInfo(map)
            }
        }
    }

    /**
     * The helpers take the activity as an explicit parameter instead of capturing it.
     */
    companion object {

        private fun showNickname(activity: ModifyNicknameActivity, user: User?) {
            // A null user leaves whatever is already in the field.
            if (user != null) {
                activity.nicknameView.setText(user.nickname)
            }
        }

        private fun handleModifyResult(
            activity: ModifyNicknameActivity,
            result: ViewResult<*>
        ) {
            // The dialog is dismissed first for every result type, Loading included, before the
            // branch below.
            activity.progressDialog.dismiss()

            when (result) {
                is ViewResult.Loading -> {

                }

                is ViewResult.Success -> {
                    ToastUtil.showResource(activity, R.string.modify_success)
                    activity.finish()
                }

                is ViewResult.Error -> {
                    // A missing or blank exception message falls back to the generic failure
                    // string. Otherwise the exception's own message is shown, and the screen stays
                    // open for another try.
                    if (result.exception?.message.isNullOrBlank()) {
                        ToastUtil.showResource(activity, R.string.modify_failed)
                        return
                    }
                    ToastUtil.showMessage(activity, result.exception?.message ?: "")
                }
            }
        }

        private fun createViewModel(activity: ModifyNicknameActivity): UserCenterViewModel {
            val viewModelClass = UserCenterViewModel::class.java
            return activity.getViewModel(viewModelClass)
        }

        private fun onWindowInsetsApplied(
            activity: ModifyNicknameActivity,
            insets: WindowInsetsCompat,
            padding: InitialPadding,
            margin: InitialMargin
        ) {
            // Only the bottom padding changes, to the bottom safe inset, so the content clears the
            // lower system bar. Because the other sides are read back from the current padding,
            // repeated inset passes just overwrite that one value.
            activity.rootView.apply {
                setPadding(paddingLeft, paddingTop, paddingRight, insets.getBottomSafeInsets().bottom)
            }
            activity.commonToolbarRootView.apply {
                // The toolbar's top padding takes the top safe inset, which pushes the title and
                // buttons below the status area.
                setPadding(paddingLeft, insets.getTopSafeInsets().top, paddingRight, paddingBottom)
            }
        }

        fun start(context: Context?) {
            // A null context returns silently. No extras are passed, because the nickname is
            // loaded from the view model.
            if (context == null) {
                return
            }
            val intent = Intent(context, ModifyNicknameActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the inset listener registered on rootView in doOnCreated.
        rootView.removeOnApplyWindowInsetsListener()
    }
}
