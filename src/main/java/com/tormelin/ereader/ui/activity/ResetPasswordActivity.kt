/*
 * Runs the password reset screen: it reads the current user from a shared view model, decides
 * whether an old password is needed, gates the confirm button on the input lengths, and sends the
 * reset request. Setup happens in doOnCreated, which binds the views, draws an initial state,
 * attaches text watchers and only then subscribes to the view model. The isAutoAccount flag links
 * these steps: onUserChanged sets it, and both the field visibility and the enable rule read it.
 * Clicking confirm runs the full checks, shows a progress dialog and waits for onResetResult to
 * close it.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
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
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.viewmodel.UserCenterViewModel
import kotlin.Lazy

class ResetPasswordActivity :
    BaseBizActivity(),
    View.OnClickListener {

    private lateinit var rootView: View
    private lateinit var commonToolbarRootView: View
    private lateinit var backBtn: ImageView
    private lateinit var titleView: TextView
    private lateinit var currentAccountView: TextView
    private lateinit var oldPasswordContainer: View
    private lateinit var warningHintView: TextView
    private lateinit var confirmBtn: TextView
    private lateinit var oldPasswordView: EditText
    private lateinit var newPasswordView: EditText
    private lateinit var newPasswordAgainView: EditText

    private lateinit var progressDialog: SimpleProgressDialog

    /**
     * The view model is fetched on first access, not at construction, so getViewModel runs only
     * once the activity exists and every later read returns the same instance.
     */
    private val viewModel: Lazy<UserCenterViewModel> = lazy { obtainUserCenterViewModel() }
    private val userCenterViewModel: UserCenterViewModel
        get() = viewModel.value
    
    /**
     * Starts as true, so until a user arrives the old password field stays hidden and the confirm
     * rule ignores it.
     */
    private var isAutoAccount: Boolean = true

    companion object {
        /**
         * A null context returns without starting anything.
         */
        fun start(context: Context?) {
            (context ?: return).startActivity(
                Intent(context, ResetPasswordActivity::class.java)
            )
        }
    }

    private fun obtainUserCenterViewModel(): UserCenterViewModel =
        getViewModel(UserCenterViewModel::class.java)

    /**
     * Only the current insets are used; the initial padding and margins passed in are ignored.
     */
    private fun onApplyInsets(
        insets: WindowInsetsCompat,
        initialPadding: InitialPadding,
        initialMargins: InitialMargin
    ): Unit {
        rootView.let { view ->
            val insetsBottom = insets.getBottomSafeInsets().bottom
            // The bottom padding is set to the current safe inset rather than added to it, so
            // repeated inset dispatches do not pile up.
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, insetsBottom)
        }
        commonToolbarRootView.let { view ->
            val insetsTop = insets.getTopSafeInsets().top
            view.setPadding(view.paddingLeft, insetsTop, view.paddingRight, view.paddingBottom)
        }
    }

    private fun observeViewModel() {
        // Registration is tied to this activity's lifecycle, and it happens last in doOnCreated,
        // so any delivered value finds the views and progressDialog already bound.
        userCenterViewModel.userObservable.observe(this) { onUserChanged(it) }
        userCenterViewModel.resetPasswordResult.observe(this) { onResetResult(it) }
    }

    private fun onUserChanged(user: User?) {
        // A null user changes nothing, so the placeholder account text and the current flag stay
        // as they are.
        user?.let {
            currentAccountView.text = AppBizUtils.getFormattedString(this, R.string.current_account_prefix, it.account)
            isAutoAccount = it.isAutoAccount
            // The enable rule is not run again here, so the button keeps its state until the next
            // text change even if the account type has changed.
            updateOldPasswordVisibility()
        }
    }

    private fun onResetResult(res: ViewResult<*>) {
        // The dialog is closed before the branch, so the toast appears over the form rather than
        // behind the dialog.
        progressDialog.dismiss()
        when (res) {
            is ViewResult.Success -> {
                ToastUtil.showResource(this, R.string.reset_password_success)
                finish()
            }
            is ViewResult.Error -> {
                // A server message is shown only when it has non-blank text; for example, a
                // message of only spaces falls back to the generic failure string.
                if (res.exception?.message?.isNotBlank() == true) {
                    ToastUtil.showText(this, res.exception?.message)
                } else {
                    ToastUtil.showResource(this, R.string.reset_password_failed)
                }
            }
            is ViewResult.Loading -> {}
        }
    }

    private fun onInputChanged() {
        updateConfirmEnabled()
    }

    private fun updateOldPasswordVisibility() {
        if (isAutoAccount) {
            // 自动创建账号：隐藏旧密码输入框，显示提醒
            oldPasswordContainer.visibility = View.GONE
            warningHintView.visibility = View.VISIBLE
        } else {
            // 正式账号：显示旧密码输入框，隐藏提醒
            oldPasswordContainer.visibility = View.VISIBLE
            warningHintView.visibility = View.GONE
        }
    }

    /**
     * This is a cheap live check on lengths only: with "abcdef" and "abcdeg" the button is
     * enabled, and the mismatch is caught later in onClick. Each length uses the elvis operator,
     * which binds tighter than >=, so a null text counts as 0 and fails. A 5-character entry keeps
     * the button disabled, and 6 characters enable it.
     */
    fun updateConfirmEnabled() {
        if (isAutoAccount) {
            // 自动创建账号：不需要校验旧密码
            confirmBtn.isEnabled =
                newPasswordView.text?.isNotEmpty() == true
                        && newPasswordAgainView.text?.isNotEmpty() == true
                        && newPasswordView.text?.length ?: 0 >= 6
                        && newPasswordAgainView.text?.length ?: 0 >= 6
        } else {
            // 正式账号：校验旧密码
            confirmBtn.isEnabled =
                oldPasswordView.text?.isNotEmpty() == true
                        && newPasswordView.text?.isNotEmpty() == true
                        && newPasswordAgainView.text?.isNotEmpty() == true
                        && oldPasswordView.text?.length ?: 0 >= 6
                        && newPasswordView.text?.length ?: 0 >= 6
                        && newPasswordAgainView.text?.length ?: 0 >= 6
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_reset_password

    override fun initSystemBar() {
        mSystemBar.run {
            // Passing -1 for both values is handed to the system bar helper as is; the insets
            // listener below then supplies the padding.
            startImmersiveMode(-1, -1)
            setStatusBarTextColorDark(true)
            setNavigationBarTextColorDark(true)
        }
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        rootView = findViewById(R.id.rootView)
        commonToolbarRootView = findViewById(R.id.commonToolbarRootView)
        backBtn = findViewById(R.id.backBtn)
        titleView = findViewById(R.id.titleView)
        currentAccountView = findViewById(R.id.currentAccountView)
        oldPasswordContainer = findViewById(R.id.oldPasswordContainer)
        warningHintView = findViewById(R.id.warningHintView)
        confirmBtn = findViewById(R.id.confirmBtn)
        oldPasswordView = findViewById(R.id.oldPasswordView)
        newPasswordView = findViewById(R.id.newPasswordView)
        newPasswordAgainView = findViewById(R.id.newPasswordAgainView)

        // The insets callback reads rootView and commonToolbarRootView, so it is attached only
        // after both are bound.
        rootView.doOnApplyWindowInsets { insets, initialPadding, initialMargins ->
            onApplyInsets(insets, initialPadding, initialMargins)
        }
        backBtn.setOnClickListener(this)

        titleView.text = getString(R.string.reset_password)
        // The prefix is shown with an empty account until onUserChanged supplies the real one.
        currentAccountView.text = AppBizUtils.getFormattedString(this, R.string.current_account_prefix, "")

        // The initial state follows the default isAutoAccount, so the old password field is hidden
        // and the button disabled before any user or input arrives.
        updateOldPasswordVisibility()
        updateConfirmEnabled()

        // Each of the three watchers calls the same method, so any edit runs the enable rule
        // again.
        oldPasswordView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                onInputChanged()
            }
        })

        newPasswordView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                onInputChanged()
            }
        })

        newPasswordAgainView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                onInputChanged()
            }
        })

        confirmBtn.setOnClickListener(this)
        progressDialog = SimpleProgressDialog(this)

        observeViewModel()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> {
                finish()
            }
            R.id.confirmBtn -> {
                // The old password is always read, even when its container is hidden. For
                // automatic accounts it is sent as whatever text the hidden field holds, which may
                // be empty.
                val oldPwd = oldPasswordView.text.toString()
                
                // 正式账号才校验旧密码是否为空
                if (!isAutoAccount && oldPwd.isEmpty()) {
                    ToastUtil.showResource(this, R.string.old_password_empty)
                    return
                }
                
                val newPwd  = newPasswordView.text.toString()
                val newPwdAgain = newPasswordAgainView.text.toString()
                
                // The checks run in a fixed order and stop at the first failure. Empty fields come
                // first, then a mismatch, then the length; for example "abc" typed twice passes
                // the match check and then fails on length.
                if (newPwd.isEmpty() || newPwdAgain.isEmpty()) {
                    ToastUtil.showResource(this, R.string.input_right_password_tip)
                    return
                }
                
                if (newPwd != newPwdAgain) {
                    ToastUtil.showResource(this, R.string.password_no_same)
                    return
                }
                
                if (newPwd.length < 6) {
                    ToastUtil.showResource(this, R.string.password_length_less)
                    return
                }
                
                // The keyboard is hidden before the dialog is shown; the dialog stays open until a
                // result reaches onResetResult.
                CommonUtil.hideSoftInput(confirmBtn)
                progressDialog.show()
                userCenterViewModel.resetPassword(oldPwd, newPwd)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The insets listener set in doOnCreated is removed here, after super.onDestroy runs.
        rootView.removeOnApplyWindowInsetsListener()
    }
}
