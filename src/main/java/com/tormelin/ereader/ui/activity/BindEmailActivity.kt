/*
 * Takes an email and a code and drives a chain of up to three calls on the shared view model: send
 * the code, check it, and when the check reports true, receive a reward. A click shows the
 * progress dialog, and the observer of the matching answer dismisses it through onResult, so the
 * dialog stays up until the view model posts that result. A failed check keeps the screen open for
 * another try. The screen closes after a check that reports false, or once the reward answer
 * arrives.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBizActivity
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.viewmodel.UserCenterViewModel

/**
 * Binds an email to the account: the server mails a code, the code entered here binds the address;
 * when the binding carries a gift it is received at once.
 */
class BindEmailActivity : BaseBizActivity(), View.OnClickListener {
    private lateinit var emailView: EditText
    private lateinit var codeView: EditText
    private lateinit var progressDialog: SimpleProgressDialog

    private val viewModel: UserCenterViewModel by lazy { getViewModel(UserCenterViewModel::class.java) }

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, BindEmailActivity::class.java))
        }
    }

    override fun getLayoutResId(): Int = R.layout.account_activity_bind_email

    override fun doOnCreated(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleView).setText(R.string.account_bind_email)
        emailView = findViewById(R.id.emailView)
        codeView = findViewById(R.id.codeView)
        progressDialog = SimpleProgressDialog(this)
        findViewById<View>(R.id.backBtn).setOnClickListener(this)
        findViewById<View>(R.id.getCodeBtn).setOnClickListener(this)
        findViewById<View>(R.id.confirmBtn).setOnClickListener(this)
        // Both the code answer and the check answer go through onResult, which dismisses the
        // dialog shown in onClick before it shows the toast.
        viewModel.emailVerifyCodeResult.observe(this) { onResult(it, R.string.account_code_sent) }
        viewModel.verifyEmailCodeResult.observe(this) {
            onResult(it, R.string.account_bind_success)
            if (it is ViewResult.Success) {
                // A true value means the binding carries a gift, so the screen stays open until
                // receiveBindEmailRewardResult answers. False closes the screen now.
                if (it.data == true) viewModel.receiveBindEmailReward() else finish()
            }
        }
        viewModel.receiveBindEmailRewardResult.observe(this) {
            // The server's reward text shows only on success. The screen closes on any answer,
            // because the binding already succeeded before this call.
            if (it is ViewResult.Success) ToastUtil.show(this, it.data)
            finish()
        }
    }

    override fun onClick(v: View) {
        // The email is read on every click, including back. It is trimmed, so an email of only
        // spaces counts as empty.
        val email = emailView.text.toString().trim()
        when (v.id) {
            R.id.backBtn -> finish()
            R.id.getCodeBtn -> {
                if (email.isEmpty()) {
                    ToastUtil.showResource(this, R.string.email_cannot_empty)
                    return
                }
                progressDialog.show()
                viewModel.sendEmailVerifyCode(email)
            }
            R.id.confirmBtn -> {
                val code = codeView.text.toString().trim()
                if (email.isEmpty() || code.isEmpty()) {
                    // When both fields are empty, only the email message shows.
                    ToastUtil.showResource(this, if (email.isEmpty()) R.string.email_cannot_empty else R.string.verify_code_cannot_empty)
                    return
                }
                progressDialog.show()
                viewModel.verifyEmailCode(email, code)
            }
        }
    }

    /**
     * The dialog is dismissed for every result. Results that are neither Success nor Error show
     * nothing.
     */
    private fun onResult(result: ViewResult<*>, successText: Int) {
        progressDialog.dismiss()
        when (result) {
            is ViewResult.Success -> ToastUtil.showResource(this, successText)
            is ViewResult.Error -> ToastUtil.show(this, result.exception?.message)
            else -> {}
        }
    }
}
