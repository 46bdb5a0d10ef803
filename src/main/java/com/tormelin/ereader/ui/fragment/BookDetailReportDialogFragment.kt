/*
 * A bottom dialog where the user reports a book: they pick a reason from a list, enter an email
 * and an optional comment, then submit through a view model. newInstance sets the book id and
 * reason list before the view exists. doOnViewCreated wires the views, fills the adapter and
 * observes the view model's result. Each result emission dismisses the progress dialog. Success
 * closes the dialog, and an error shows a toast.
 */
package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.util.CommonUtil
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.core.widget.BottomDialogFragment
import com.tormelin.ereader.model.BookReportReason
import com.tormelin.ereader.ui.adapter.BookReportReasonListAdapter
import com.tormelin.ereader.viewmodel.BookDetailReportDialogViewModel
import com.tormelin.ereader.widget.TextLengthFilter
import java.net.ConnectException

class BookDetailReportDialogFragment : BottomDialogFragment(), View.OnClickListener {

    companion object {
        /**
         * The fields are assigned directly on the new instance rather than through arguments.
         * doOnViewCreated reads reasonList once, so it must be set before the view is created.
         */
        fun newInstance(bookId: String, reasonList: ArrayList<BookReportReason>): BookDetailReportDialogFragment {
            return BookDetailReportDialogFragment().also {
                it.bookId = bookId
                it.reasonList = reasonList
            }
        }
    }

    lateinit var inputComment: EditText

    lateinit var inputEmail: EditText

    lateinit var submitBtn: TextView

    lateinit var progressDialog: SimpleProgressDialog

    lateinit var reasonRecycleView: RecyclerView

    /**
     * Stays empty unless newInstance sets it, and is passed unchanged to submitReport.
     */
    var bookId = ""

    var reasonList: List<BookReportReason> = mutableListOf()

    private val reasonAdapter by lazy { BookReportReasonListAdapter() }

    private val reportViewModel by lazy {
        getViewModel(BookDetailReportDialogViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_dialog_book_detail_report_dialog
    }

    override fun doOnViewCreated(v: View, savedInstanceState: Bundle?) {

        v.findViewById<ViewGroup>(R.id.rootView).setOnClickListener(this)

        progressDialog = SimpleProgressDialog(v.context)

        val recyclerView = v.findViewById<RecyclerView>(R.id.reasonRecycleView)
        reasonRecycleView = recyclerView
        recyclerView.adapter = reasonAdapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)

        submitBtn = v.findViewById(R.id.submitBtn)
        submitBtn.setOnClickListener(this)

        v.findViewById<View>(R.id.closeBtn).setOnClickListener(this)

        inputComment = v.findViewById<EditText>(R.id.inputCommentView)
        // The comment field gets a length filter with a limit of 200. Its callback shows a hint
        // toast whenever the filter reports the limit was exceeded.
        inputComment.filters =
            arrayOf<InputFilter>(TextLengthFilter(200, object : TextLengthFilter.TextLengthListener {
                override fun onLengthExceeded() {
                    ToastUtil.showResource(v.context, R.string.book_report_length_hint)
                }

            }))

        inputEmail = v.findViewById<EditText>(R.id.inputEmailView)
        inputEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The submit state is rechecked on every edit of the email.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateSubmitButton()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        // The adapter receives the list once, so later reassignments of reasonList do not reach
        // it.
        reasonAdapter.setNewData(reasonList)
        reasonAdapter.setOnItemClickListener { adapter, view, position ->
            val item = reasonAdapter.getItem(position) ?: return@setOnItemClickListener
            // The adapter keeps the selection, and its selectedId is the value sent on submit.
            reasonAdapter.selectedId = item.id
            updateSubmitButton()
        }

        // Observed with the fragment as lifecycle owner. The progress dialog is dismissed on every
        // emission, Loading included.
        reportViewModel.reportResultLiveData.observe(this) {
            progressDialog.dismiss()
            when (it) {
                is ViewResult.Loading -> {
                }
                is ViewResult.Success -> {
                    if (!it.message.isNullOrBlank()) {
                        ToastUtil.show(context, it.message)
                    }
                    dismiss()
                }
                is ViewResult.Error -> {
                    // Connection failures get a generic network message. Other errors show their
                    // message, or nothing if it is null or blank.
                    if (it.exception is ConnectException) {
                        ToastUtil.show(context, getString(R.string.network_error))
                    } else {
                        val exception = it.exception
                        if (!exception?.message.isNullOrBlank()) {
                            ToastUtil.show(context, it.exception?.message)
                        }
                    }
                }
            }
        }
    }

    // A reason must be selected (-1 means none) and an email entered
    private fun updateSubmitButton() {
        // For example, with selectedId 3 and an email of "  ", the button stays disabled because
        // the email is blank.
        submitBtn.isEnabled = reasonAdapter.selectedId != -1
                && inputEmail.text.toString().isNotBlank()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.rootView -> {
                // Tapping the background only hides the soft keyboard.
                CommonUtil.hideSoftInput(v)
            }
            R.id.closeBtn -> {
                dismiss()
            }
            R.id.submitBtn -> {
                // The progress dialog is shown before the request, and the result observer
                // dismisses it.
                progressDialog.show()
                reportViewModel.submitReport(
                    bookId, reasonAdapter.selectedId,
                    inputEmail.text.toString(), inputComment.text.toString()
                )
            }
        }
    }

    override fun dismiss() {
        // These checks are needed because dismiss can run before doOnViewCreated has assigned
        // these lateinit fields, and reading them then would throw.
        if (this::progressDialog.isInitialized) {
            progressDialog.dismiss()
        }
        if (this::inputEmail.isInitialized) {
            CommonUtil.hideSoftInput(inputEmail)
        }
        super.dismiss()
    }
}
