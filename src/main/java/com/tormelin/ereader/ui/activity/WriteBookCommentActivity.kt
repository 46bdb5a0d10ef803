/*
 * Shows a form where the user writes a text comment and picks a star rating for the book whose id
 * arrives in the "bookId" extra, then sends both through WriteBookCommentViewModel. doOnCreated
 * binds the views, pads the root for system insets, and wires the rating label and the send
 * button's enabled state. The send button leads to submitComment, which checks its inputs and asks
 * the view model to commit. The result comes back through commitResultLiveData to onResult, which
 * on success announces the change on the event bus and closes the screen.
 */
package com.tormelin.ereader.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import com.tormelin.app.ereader.R
import com.tormelin.component.systembar.doOnApplyWindowInsets
import com.tormelin.component.systembar.getImeOrNavigationBarBottomInset
import com.tormelin.component.systembar.getTopSafeInsets
import com.tormelin.component.systembar.removeOnApplyWindowInsetsListener
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.BaseBizActivity
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.util.CommonUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.viewmodel.WriteBookCommentViewModel
import com.jeremyliao.liveeventbus.LiveEventBus

class WriteBookCommentActivity : BaseBizActivity(), View.OnClickListener{

    private var backBtn: ImageView? = null;
    private var titleView: TextView? = null;
    private var sendBtn: TextView? = null;
    private var inputCommentView: EditText? = null;
    private var commentTitleView: EditText? = null;
    private var starView: AppCompatRatingBar? = null;
    private var starTextView: TextView? = null;
    private var progressDialog: SimpleProgressDialog? = null;
    private var rootView : View? = null;
    /**
     * Default rating of five stars, applied to the bar after its listener is set so the label text
     * matches from the start.
     */
    private var rating = 5.0f;
    private val viewModel by lazy { getViewModel(WriteBookCommentViewModel::class.java) }
    private var bookId : String?  = null;
    companion object {
        fun start(activity: Activity, bookId: String) {
            val intent = Intent(activity, WriteBookCommentActivity::class.java).apply {
                putExtra("bookId", bookId)
            }
            // The caller receives request code 10001 when this screen closes.
            activity.startActivityForResult(intent, 10001)
        }
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        val bookId = intent?.getStringExtra("bookId")
        // A missing or empty id closes the screen at once, before any view is bound, so every view
        // field stays null.
        if(bookId.isNullOrEmpty()){
            finish()
            return
        }
        this.bookId = bookId
        rootView = findViewById(R.id.rootView)
        backBtn = findViewById(R.id.backBtn)
        titleView = findViewById(R.id.titleView);
        sendBtn = findViewById(R.id.sendBtn);
        commentTitleView = findViewById(R.id.commentTitleView);
        inputCommentView = findViewById(R.id.inputCommentView);
        starView = findViewById(R.id.starView);
        starTextView = findViewById(R.id.starTextView)

        // Top padding follows the top safe inset and bottom padding follows the keyboard or
        // navigation bar inset, so the input stays visible above the keyboard while side padding
        // is kept.
        rootView?.doOnApplyWindowInsets { insets, _, _ ->
            rootView?.let { view ->
                view.setPadding(view.paddingLeft, insets.getTopSafeInsets().top, view.paddingRight, insets.getImeOrNavigationBarBottomInset())
            }
        }

        backBtn?.setOnClickListener(this);
        // Send starts disabled and only the text watcher below enables it.
        sendBtn?.isEnabled = false;
        sendBtn?.setOnClickListener(this);
        starView?.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { _, rating, _ ->
            this@WriteBookCommentActivity.rating = rating;
            // Ratings map to labels by half-star thresholds, so 4.5 or more gives desc_5, 3.5
            // gives desc_4, 2.0 gives desc_2, and anything under 1.5 gives desc_1.
            when {
                rating >= 4.5 -> {
                    starTextView?.setText(R.string.rating_star_text_desc_5);
                }
                rating >= 3.5 -> {
                    starTextView?.setText(R.string.rating_star_text_desc_4);
                }
                rating >= 2.5 -> {
                    starTextView?.setText(R.string.rating_star_text_desc_3);
                }
                rating >= 1.5 -> {
                    starTextView?.setText(R.string.rating_star_text_desc_2);
                }
                else -> {
                    starTextView?.setText(R.string.rating_star_text_desc_1);
                }
            }
        }
        // Set after the listener is registered, so RatingBar notifies it and the label is filled
        // for the default rating.
        starView?.rating = rating;
        inputCommentView?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Whitespace-only text counts as blank and keeps send disabled.
                sendBtn?.isEnabled = !s.isNullOrBlank();
            }

        })
        progressDialog = SimpleProgressDialog(this)

        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel.commitResultLiveData.observe(this){result->
            onResult(result)
        }
    }

    private fun onResult(result: ViewResult<String>) {
        // The dialog is dismissed for every result, including Loading.
        progressDialog?.dismiss()
        when (result) {
            is ViewResult.Loading -> {
            }
            is ViewResult.Success<*> -> {
                // The success message is shown only when the server text is non-empty, and a
                // missing message still counts as success.
                if (!(result.data as CharSequence?).isNullOrEmpty()) {
                    ToastUtil.show2(this, result.data as String)
                }
                progressDialog?.dismiss()
                // Posts the book id on "commentChanged" so other screens observing that key can
                // refresh, then closes this one.
                LiveEventBus.get<String>("commentChanged").post(bookId)
                finish()
            }
            is ViewResult.Error -> {
                // On error the screen stays open with its input kept, so the user can send again.
                if (!result.exception?.message.isNullOrEmpty()) {
                    ToastUtil.show2(this, result.exception?.message.toString())
                }
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_write_book_comment

    override fun initSystemBar() {
        mSystemBar.startImmersiveMode(-1, -1)

        //状态栏 文字颜色深色
        mSystemBar.setStatusBarTextColorDark(true)

        // 导航栏 文字颜色深色
        mSystemBar.setNavigationBarTextColorDark(true)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backBtn -> {
                // The keyboard is hidden before finishing so it does not linger over the previous
                // screen.
                CommonUtil.hideKeyboard(backBtn!!);
                finish();
            }
            R.id.sendBtn -> {
                submitComment();
            }
        }
    }

    private fun submitComment() {
        val content = this.inputCommentView?.text?.toString()
        // Empty or blank content stops submission here as well as through the button state.
        if (content.isNullOrBlank()) {
            return;
        }
        val bookId = this.bookId;
        if (bookId.isNullOrBlank())
            return;
        // Submission continues only when passesRealNameVerification returns true. Otherwise nothing
        // is sent and no progress is shown.
        if(!UserRepository.getInstance().passesRealNameVerification()){
            return;
        }
        progressDialog?.show()
        CommonUtil.hideKeyboard(this.inputCommentView!!);
        viewModel.commitBookComment(bookId, content, starView!!.rating)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the insets listener attached in doOnCreated.
        rootView?.removeOnApplyWindowInsetsListener()
    }
}
