/*
 * Lets the user edit a profile introduction and submit it through UserCenterViewModel. doOnCreated
 * binds the views, pads them for the system bars, adds a text watcher that gates the save button
 * and shows the character count, and then starts observing the view model. The view model's user
 * stream fills the edit box. A save click sends a one-entry map to updateUserInfo and shows a
 * progress dialog, which the result observer closes before showing a toast and, on success,
 * finishing. The insets listener added on create is removed in onDestroy.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.View.OnClickListener
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.updatePadding
import com.tormelin.app.ereader.R
import com.tormelin.component.systembar.bottomSafeInsets
import com.tormelin.component.systembar.doOnApplyWindowInsets
import com.tormelin.component.systembar.removeOnApplyWindowInsetsListener
import com.tormelin.component.systembar.topSafeInsets
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBizActivity
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.util.CommonUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.viewmodel.UserCenterViewModel

class ModifyIntroduceActivity : BaseBizActivity(), OnClickListener {
    private lateinit var backBtn: ImageView
    private lateinit var titleView: TextView
    private lateinit var introduceView: EditText
    private lateinit var totalNumberView: TextView
    private lateinit var currentNumberView: TextView
    private lateinit var saveBtn: TextView
    private lateinit var rootView: View
    private lateinit var toolbarRootView: View

    private lateinit var progressDialog: SimpleProgressDialog

    /**
     * Lazy, so the view model is first fetched when observeViewModel runs at the end of
     * doOnCreated.
     */
    private val viewModel: UserCenterViewModel by lazy {
        getViewModel(UserCenterViewModel::class.java)
    }

    companion object {
        /**
         * A null context does nothing. No extras are passed, so the screen gets its starting text
         * only from the view model's user stream.
         */
        fun launch(context: Context?) {
            if (context == null) {
                return
            }

            context.startActivity(Intent(context, ModifyIntroduceActivity::class.java))
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_modify_introduce

    override fun initSystemBar() {
        mSystemBar.run {
            startImmersiveMode(-1, -1)
            setStatusBarTextColorDark(true)
            setNavigationBarTextColorDark(true)
        }
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        rootView = findViewById(R.id.rootView)
        toolbarRootView = findViewById(R.id.commonToolbarRootView)
        backBtn = findViewById(R.id.backBtn)
        titleView = findViewById(R.id.titleView)
        saveBtn = findViewById(R.id.saveBtn)
        introduceView = findViewById(R.id.introduceView)
        totalNumberView = findViewById(R.id.totalNumberView)
        currentNumberView = findViewById(R.id.currentNumberView)

        //适配状态栏高度
        rootView.doOnApplyWindowInsets { insets, padding, margin ->
            rootView.updatePadding(
                bottom = insets.bottomSafeInsets.bottom
            )

            // The bottom inset goes on the root and the top inset on the toolbar, so content
            // clears both bars under the immersive mode set in initSystemBar.
            toolbarRootView.updatePadding(
                top = insets.topSafeInsets.top
            )
        }

        backBtn.setOnClickListener(this)

        titleView.text = getString(R.string.profile_introduction)

        introduceView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // Whitespace-only text keeps save disabled, matching the blank check in onClick.
                saveBtn.isEnabled = s.isNotBlank()

                val length = s.length
                currentNumberView.text = "$length"
                // The count changes colour only at exactly 255 characters. For example, 254 or 256
                // both use the secondary text colour.
                if (length == 255) {
                    currentNumberView.setTextColor(resources.getColor(R.color.main_primary_color))
                } else {
                    currentNumberView.setTextColor(resources.getColor(R.color.second_text_color))
                }
            }
        })

        // Save starts disabled because the watcher only fires on later changes. The setText in
        // setIntroduction triggers it, which enables save if the loaded introduction is non-blank.
        saveBtn.isEnabled = false
        saveBtn.setOnClickListener(this)

        progressDialog = SimpleProgressDialog(this)

        observeViewModel()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.backBtn -> {
                finish()
            }

            R.id.saveBtn -> {
                val introduce: String? = introduceView.text.toString()
                // A blank introduction sends nothing and shows no dialog.
                if (introduce.isNullOrBlank()) {
                    return
                }
                CommonUtil.hideSoftInput(introduceView)
                progressDialog.show()

                val params: HashMap<String, Any> = hashMapOf()
                // Introduction is the only key sent, so other user fields are not part of this
                // request.
                params["Introduction"] = introduce
                viewModel.updateUserInfo(params)
            }
        }
    }

    private fun observeViewModel() {
        // Each emission overwrites the edit box, including any typing already done. A null user
        // leaves the text as it is.
        viewModel.userObservable.observe(this) {
            setIntroduction(it)
        }
        viewModel.userInfoResult.observe(this) {
            handleSaveResult(it)
        }
    }

    private fun setIntroduction(user: User?) {
        user?.let {
            introduceView.setText(it.introduction)
        }
    }

    private fun handleSaveResult(viewResult: ViewResult<*>) {
        // The dialog is dismissed for every result, Loading included, so a Loading emission closes
        // it before the final outcome arrives.
        progressDialog.dismiss()

        when (viewResult) {
            is ViewResult.Loading -> {
                //do nothing
            }

            is ViewResult.Success -> {
                ToastUtil.showResource(this, R.string.modify_success)
                finish()
            }

            is ViewResult.Error -> {
                // A non-blank exception message is shown as is. Otherwise the generic failure
                // string is used, and the screen stays open so the user can retry.
                if (viewResult.exception?.message?.isNotBlank() == true) {
                    ToastUtil.show(this, viewResult.exception?.message)
                } else {
                    ToastUtil.showResource(this, R.string.modify_failed)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the doOnApplyWindowInsets call in doOnCreated, so the listener does not
        // outlive the activity.
        rootView.removeOnApplyWindowInsetsListener()
    }
}
