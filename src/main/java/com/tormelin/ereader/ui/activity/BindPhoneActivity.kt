/*
 * Takes a phone number and a code and sends them to the shared view model in two steps: first ask
 * for a code, then bind. A click shows the progress dialog, and onResult dismisses it when the
 * matching answer arrives. Only a successful bind closes the screen. A sent code leaves the screen
 * open so the code can be typed.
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
 * Binds a phone to the account: the server sends a code to the phone, the code entered here binds it.
 */
class BindPhoneActivity : BaseBizActivity(), View.OnClickListener {
    private lateinit var phoneView: EditText
    private lateinit var codeView: EditText
    private lateinit var progressDialog: SimpleProgressDialog

    private val viewModel: UserCenterViewModel by lazy { getViewModel(UserCenterViewModel::class.java) }

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, BindPhoneActivity::class.java))
        }
    }

    override fun getLayoutResId(): Int = R.layout.account_activity_bind_phone

    override fun doOnCreated(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.titleView).setText(R.string.account_bind_phone)
        phoneView = findViewById(R.id.phoneView)
        codeView = findViewById(R.id.codeView)
        progressDialog = SimpleProgressDialog(this)
        findViewById<View>(R.id.backBtn).setOnClickListener(this)
        findViewById<View>(R.id.getCodeBtn).setOnClickListener(this)
        findViewById<View>(R.id.confirmBtn).setOnClickListener(this)
        viewModel.verificationCodeResult.observe(this) { onResult(it, R.string.account_code_sent, false) }
        viewModel.bindPhoneResult.observe(this) { onResult(it, R.string.account_bind_success, true) }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> finish()
            R.id.getCodeBtn -> {
                // The phone number is read only for the code request, and trimmed, so a number of
                // only spaces counts as empty.
                val phone = phoneView.text.toString().trim()
                if (phone.isEmpty()) {
                    ToastUtil.showResource(this, R.string.account_phone_empty)
                    return
                }
                progressDialog.show()
                viewModel.getBindPhoneVerificationCode(phone)
            }
            R.id.confirmBtn -> {
                val code = codeView.text.toString().trim()
                if (code.isEmpty()) {
                    ToastUtil.showResource(this, R.string.account_code_empty)
                    return
                }
                progressDialog.show()
                // Only the code is passed at this step. The phone field is not read here, so
                // editing it after the code was sent does not change this call.
                viewModel.bindPhone(code)
            }
        }
    }

    /**
     * finishOnSuccess tells the two steps apart. It is false for the code request, so the screen
     * stays for entry, and true for the bind, which closes the screen.
     */
    private fun onResult(result: ViewResult<*>, successText: Int, finishOnSuccess: Boolean) {
        progressDialog.dismiss()
        when (result) {
            is ViewResult.Success -> {
                ToastUtil.showResource(this, successText)
                if (finishOnSuccess) finish()
            }
            is ViewResult.Error -> ToastUtil.show(this, result.exception?.message)
            else -> {}
        }
    }
}
