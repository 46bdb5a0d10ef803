/*
 * Drives a dialog that binds an email address in three steps: enter the email and accept the
 * privacy terms, enter the emailed code, then optionally claim a reward. doOnViewCreated binds the
 * views, registers the view model observers and opens on the email step. Taps go through onClick
 * to onConfirm, which calls the view model, and each observer switches the visible step or
 * dismisses when its result arrives. The current step is held only in view visibility: onConfirm
 * reads inputEmailGroupView to decide whether to send a code or to verify one.
 */
package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.tormelin.app.ereader.R
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.base.BaseNoTitleDialogFragment
import com.tormelin.ereader.core.util.CommonUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.viewmodel.UserCenterViewModel
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.ereader.widget.EmailAutoCompleteTextView
import com.jeremyliao.liveeventbus.LiveEventBus

/** 绑定邮箱弹窗 */
class BindEmailDialogFragment : BaseNoTitleDialogFragment(), View.OnClickListener {
    lateinit var bindGroupView: View
    lateinit var inputEmailGroupView: View
    lateinit var inputEmailView: EmailAutoCompleteTextView
    lateinit var agreePrivacyBtn: ImageView
    lateinit var selectedEmailView: TextView
    lateinit var inputVerifyCodeView: EditText
    lateinit var verifyGroupView: View
    lateinit var confirmBtn: View
    lateinit var confirmBtnTextView: TextView
    lateinit var confirmBtnProgressView: ProgressBar
    lateinit var receiveRewardGroupView: View
    lateinit var receiveRewardBtn: TextView

    /**
     * Resolved on first access; the first access is in observeViewModel, so the fragment must be
     * attached by then.
     */
    private val viewModel: UserCenterViewModel by lazy {
        getViewModel(UserCenterViewModel::class.java)
    }

    companion object {
        fun newInstance(): BindEmailDialogFragment {
            val dialog = BindEmailDialogFragment()
            // Back-press cancelling is turned off here, and doOnViewCreated also turns off
            // cancelling by an outside touch.
            dialog.isCancelable = false
            return dialog
        }
    }

    private fun observeViewModel() {
        viewModel.emailVerifyCodeResult.observe(this) { result ->
            confirmBtnProgressView.visibility = View.INVISIBLE
            confirmBtnTextView.visibility = View.VISIBLE
            when (result) {
                is ViewResult.Loading -> {
                }
                is ViewResult.Success -> {
                    // The text is toasted only when it is non-empty; the `?: ""` exists only to
                    // satisfy the non-null parameter.
                    if (!result.data.isNullOrEmpty()) {
                        ToastUtil.show2(context, result.data ?: "")
                    }
                    // On success the dialog moves to the code step, where onConfirm then verifies
                    // the code instead of sending one.
                    showVerifyCodeStep()
                }
                is ViewResult.Error -> {
                    result.exception?.message?.let {
                        if (it.isNotEmpty()) {
                            ToastUtil.show2(context, it)
                        }
                    }
                }
            }
        }

        viewModel.verifyEmailCodeResult.observe(this) { result ->
            confirmBtnProgressView.visibility = View.INVISIBLE
            confirmBtnTextView.visibility = View.VISIBLE
            when (result) {
                is ViewResult.Loading -> {
                }
                is ViewResult.Success -> {
                    // The flag is set because the user had to tick the privacy box before a code
                    // could be sent.
                    AppPreferencesHelper.setHasAgreedCommentPrivacy()
                    if (!result.message.isNullOrEmpty()) {
                        ToastUtil.show2(context, result.message ?: "")
                    }
                    // Only a data value of exactly true opens the reward step; false or null posts
                    // the success event and closes the dialog.
                    if (result.data == true) {
                        showRewardStep()
                    } else {
                        // Listeners elsewhere must subscribe with this exact string key to hear of
                        // the binding.
                        LiveEventBus.get<Unit>("bindEmailOrAgreedCommentPrivacySuccess").post(Unit)
                        dismiss()
                    }
                }
                is ViewResult.Error -> {
                    result.exception?.message?.let {
                        if (it.isNotEmpty()) {
                            ToastUtil.show2(context, it)
                        }
                    }
                }
            }
        }

        // This observer leaves the confirm spinner alone, because the reward button shows no
        // spinner.
        viewModel.receiveBindEmailRewardResult.observe(this) { result ->
            when (result) {
                is ViewResult.Loading -> {
                }
                is ViewResult.Success -> {
                    if (!result.data.isNullOrEmpty()) {
                        ToastUtil.show2(context, result.data ?: "")
                    }
                    dismiss()
                }
                is ViewResult.Error -> {
                    result.exception?.message?.let {
                        if (it.isNotEmpty()) {
                            ToastUtil.show2(context, it)
                        }
                    }
                    // The dialog closes on an error as well as on success, so the reward can be
                    // requested only once per showing.
                    dismiss()
                }
            }
            // This post sits outside the when, so it runs for every emission, Loading included.
            LiveEventBus.get<Unit>("bindEmailOrAgreedCommentPrivacySuccess").post(Unit)
        }
    }

    fun showVerifyCodeStep() {
        receiveRewardGroupView.visibility = View.INVISIBLE
        bindGroupView.visibility = View.VISIBLE
        inputEmailGroupView.visibility = View.INVISIBLE
        verifyGroupView.visibility = View.VISIBLE
        // The entered email is copied so the user sees which address the code was sent to; tapping
        // it returns to switchToInputEmail.
        selectedEmailView.text = inputEmailView.text
    }

    fun showRewardStep() {
        // GONE removes the bind group from the layout, while the step switches elsewhere use
        // INVISIBLE, which keeps a view's space.
        bindGroupView.visibility = View.GONE
        receiveRewardGroupView.visibility = View.VISIBLE
    }

    /**
     * Both fields keep their text, so going back to edit the email does not clear an entered code.
     */
    fun switchToInputEmail() {
        receiveRewardGroupView.visibility = View.INVISIBLE
        bindGroupView.visibility = View.VISIBLE
        verifyGroupView.visibility = View.INVISIBLE
        inputEmailGroupView.visibility = View.VISIBLE
    }

    fun onConfirm() {
        // The visibility of the email group is the only record of which step is active.
        if (inputEmailGroupView.visibility == View.VISIBLE) {
            // 当前是绑定邮箱
            if (inputEmailView.text.isNullOrEmpty()) {
                ToastUtil.showResource(context, R.string.email_cannot_empty)
                return
            }

            // The keyboard is hidden before the privacy check, so it closes even when that check
            // stops the request.
            CommonUtil.hideSoftInput(confirmBtn)

            if (!agreePrivacyBtn.isSelected) {
                ToastUtil.showResource(context, R.string.agree_privacy_before_bind_email)
                return
            }
            viewModel.sendEmailVerifyCode(inputEmailView.text.toString())
            // The spinner replaces the label until an observer emission restores it.
            confirmBtnProgressView.visibility = View.VISIBLE
            confirmBtnTextView.visibility = View.INVISIBLE
        } else {
            // 当前是输入验证码
            if (inputEmailView.text.isNullOrEmpty() || inputVerifyCodeView.text.isNullOrBlank()) {
                ToastUtil.showResource(context, R.string.verify_code_cannot_empty)
                return
            }
            CommonUtil.hideSoftInput(confirmBtn)
            viewModel.verifyEmailCode(inputEmailView.text.toString(), inputVerifyCodeView.text.toString())
            confirmBtnProgressView.visibility = View.VISIBLE
            confirmBtnTextView.visibility = View.INVISIBLE
        }
    }

    /**
     * confirmBtn is lateinit, so this override needs doOnViewCreated to have run before any call.
     */
    override fun dismiss() {
        CommonUtil.hideSoftInput(confirmBtn)
        super.dismiss()
    }

    override fun doOnViewCreated(v: View, savedInstanceState: Bundle?) {
        // The dialog may be null at this point; the safe call then skips the cancel settings.
        dialog?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }

        v.findViewById<ImageView>(R.id.closeBtn).setOnClickListener(this)
        bindGroupView = v.findViewById(R.id.bindGroupView)
        inputEmailGroupView = v.findViewById<View>(R.id.inputEmailGroupView).apply {
            visibility = View.VISIBLE
        }
        inputEmailView = v.findViewById<EmailAutoCompleteTextView>(R.id.inputEmailView).apply {
            // Picking a suggested address closes the keyboard; the listener's parameters are
            // unused.
            onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                CommonUtil.hideSoftInput(inputEmailView)
            }
        }
        agreePrivacyBtn = v.findViewById<ImageView>(R.id.agreePrivacyBtn).apply {
            // isSelected holds the user's agreement; onClick flips it and onConfirm reads it
            // before sending a code.
            isSelected = false
            setOnClickListener(this@BindEmailDialogFragment)
        }
        v.findViewById<TextView>(R.id.privacyPolicyView).setOnClickListener(this)
        v.findViewById<TextView>(R.id.termsOfServiceView).setOnClickListener(this)
        verifyGroupView = v.findViewById<View>(R.id.verifyGroupView).apply {
            visibility = View.INVISIBLE
        }
        selectedEmailView = v.findViewById<TextView>(R.id.selectedEmailView).apply {
            setOnClickListener(this@BindEmailDialogFragment)
        }
        inputVerifyCodeView = v.findViewById(R.id.inputVerifyCodeView)
        confirmBtn = v.findViewById<View>(R.id.confirmBtn).apply {
            setOnClickListener(this@BindEmailDialogFragment)
        }
        confirmBtnTextView = v.findViewById(R.id.confirmBtnTextView)
        confirmBtnProgressView = v.findViewById(R.id.confirmBtnProgressView)
        confirmBtnTextView.visibility = View.VISIBLE
        confirmBtnProgressView.visibility = View.INVISIBLE
        // GONE here is overridden to INVISIBLE by the switchToInputEmail call at the end of this
        // method.
        receiveRewardGroupView = v.findViewById<View>(R.id.receiveRewardGroupView).apply {
            visibility = View.GONE
        }
        receiveRewardBtn = v.findViewById<TextView>(R.id.receiveRewardBtn).apply {
            setOnClickListener(this@BindEmailDialogFragment)
        }

        // Observers are registered only after every view they touch has been bound, since they
        // write to those lateinit fields.
        observeViewModel()
        switchToInputEmail()
    }

    override fun getLayoutResId(): Int = R.layout.fragment_dialog_bind_email

    /**
     * Dispatches on view id; every listener set in doOnViewCreated points here.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.closeBtn -> dismiss()
            R.id.agreePrivacyBtn -> {
                agreePrivacyBtn.apply {
                    isSelected = !isSelected
                }
            }
            R.id.privacyPolicyView -> {
                CDWebViewActivity.startFromContext(context, AppBizUtils.getPrivacyPolicyUrl2())
            }
            R.id.termsOfServiceView -> {
                CDWebViewActivity.startFromContext(context, AppBizUtils.getTermsOfServiceUrl2())
            }
            R.id.selectedEmailView -> {
                switchToInputEmail()
            }
            R.id.confirmBtn -> {
                onConfirm()
            }
            R.id.receiveRewardBtn -> {
                // The result arrives through receiveBindEmailRewardResult, which toasts it, posts
                // the success event and dismisses.
                viewModel.receiveBindEmailReward()
            }
        }
    }

    /**
     * Adds nothing beyond the superclass call.
     */
    override fun onStart() {
        super.onStart()
    }
}
