/*
 * Shows a bottom sheet of reader fonts and applies the one the user taps. When the dialog is
 * created it colours itself for night or day mode, attaches the list adapter and loads the font
 * list on the dialog's own coroutine scope. It shows a progress dialog while the list loads.
 * Tapping a row writes a font path to the shared ReadBookControl, tells the listener and closes
 * the dialog. Tapping a row's download button fetches that font file in the background. dismiss
 * clears the listener and cancels the scope, so no work that is still running can call back into a
 * closed dialog.
 */
package com.tormelin.ereader.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.app.ereader.R
import com.tormelin.component.widgets.dialog.SimpleProgressDialog
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.widget.BottomDialog
import com.tormelin.ereader.model.Font
import com.tormelin.ereader.readerengine.ReadBookControl
import com.tormelin.ereader.repository.AppCommonRepository
import com.tormelin.ereader.ui.adapter.TypefaceSelectListAdapter
import com.tormelin.ereader.util.AppBizUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TypefaceSelectDialog constructor(context: Context) : BottomDialog(context) {
    private lateinit var rootView: View
    private lateinit var titleView: TextView
    private lateinit var recyclerView: RecyclerView
    private val adapter: TypefaceSelectListAdapter by lazy {
        TypefaceSelectListAdapter()
    }

    private val readBookControl: ReadBookControl by lazy {
        ReadBookControl.getInstance()
    }

    /**
     * Created on first use and cancelled in dismiss, which stops both the list fetch and any font
     * downloads.
     */
    private val scope: CoroutineScope by lazy {
        CoroutineUtil.ioCoroutineScope("TypefaceSelectDialog")
    }
    private lateinit var progressDialog: SimpleProgressDialog
    private var listener:OnTypefaceSelectListener? = null

    override fun getContentViewResId(): Int {
        return R.layout.dialog_typeface_select
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) {
        super.onCreateDialog(savedInstanceState)
        rootView = findViewById(R.id.rootView)
        recyclerView = findViewById(R.id.recyclerView)
        titleView = findViewById(R.id.titleView)
        // The colours are read once at creation, so a night-mode change while the dialog is open
        // does not restyle it.
        val isNight = readBookControl.isNightMode
        if (isNight) {
            rootView.setBackgroundColor(context.resources.getColor(R.color.night_theme_bg_color));
            titleView.setTextColor(context.resources.getColor(R.color.second_text_night_color))
        } else {
            rootView.setBackgroundColor(context.resources.getColor(R.color.white));
            titleView.setTextColor(context.resources.getColor(R.color.main_text_color));
        }

        // The lambda's own adapter parameter shadows the field, which is why the body uses
        // this.adapter.
        adapter.setOnItemClickListener { adapter, view, position ->
            val font = this.adapter.getItem(position)
            font?.let {
                // A row is ignored while its file is downloading, so a half-written font cannot be
                // applied.
                if (font.isDownloading) {
                    return@let
                }
                // -100 is the marker id that fetchTypefaceList gives the built-in entry, and an
                // empty path means the default font. Tapping the option that is already in use
                // does nothing, and the dialog stays open.
                if (font.fontId == -100) {//恢复默认字体
                    if (readBookControl.fontPath != "") {
                        readBookControl.setFontPath("")
                        this.adapter.notifyDataSetChanged()
                        listener?.onTypefaceSelected()
                        dismiss()
                    }
                } else {
                    // A font is applied only if its file is already on disk and differs from the
                    // current path; otherwise the tap does nothing.
                    val path = AppBizUtils.getFontPath(font.fontName)
                    if (readBookControl.fontPath != path && AppBizUtils.isFontDownloaded(font.fontName)) {//设置当前字体
                        readBookControl.setFontPath(path)
                        this.adapter.notifyDataSetChanged()
                        listener?.onTypefaceSelected()
                        dismiss()

                    }
                }
            }
        }

        adapter.setOnItemChildClickListener { adapter, view, position ->
            val font = this.adapter.getItem(position)
            font?.let {
                // Only the download button starts a download, and never for the default entry.
                if (view.id == R.id.downloadView) {
                    if(font.fontId != -100){
                        // The flag is set before the request so row taps are blocked until
                        // downloadTypeface clears it.
                        font.isDownloading = true
                        this.adapter.notifyDataSetChanged()
                        downloadTypeface(font.downloadUrl, font.fontName)
                    }
                }
            }
        }

        recyclerView.adapter = adapter
        progressDialog = SimpleProgressDialog(context)
        fetchTypefaceList()
    }

    private fun fetchTypefaceList() {
        scope.launch {
            // The progress dialog must be shown on the main thread; the request itself runs on the
            // scope's IO thread.
            withContext(Dispatchers.Main) {
                progressDialog.show()
            }
            val fontList = mutableListOf<Font>()
            // The default entry always comes first, so on an error or an empty page the list still
            // has one item.
            fontList.add(Font(fontId = -100, fontName = context.resources.getString(R.string.default_typeface)))
            when (val result = AppCommonRepository.fetchFontList()) {
                is RequestResult.Success -> {
                    result.value?.let { fontPage ->
                        if (!fontPage.fontList.isNullOrEmpty()) {
                            fontList.addAll(fontPage.fontList)
                        }
                    }
                }
                is RequestResult.Error -> {
                }
            }
            // setNewData replaces the whole list, so any isDownloading flags set on older items
            // are lost.
            withContext(Dispatchers.Main) {
                progressDialog.dismiss()
                adapter.setNewData(fontList)
            }
        }
    }

    private fun downloadTypeface(downloadUrl: String, fontName: String){
        scope.launch {
            val path = AppBizUtils.getFontPath(fontName)
            // The download result is not checked, and the flag is cleared either way. Whether the
            // row can then be applied depends on isFontDownloaded.
            ReaderHttpRequest.downloadFileSafe(downloadUrl, path)
            withContext(Dispatchers.Main){
                // The font is looked up by name in the current data, and only the first match is
                // reset.
                val font = adapter.data?.find { it.fontName == fontName }
                font?.isDownloading = false
                adapter.notifyDataSetChanged()
            }
        }
    }


    fun setOnTypefaceSelectListener(listener: OnTypefaceSelectListener){
        this.listener = listener
    }

    /**
     * The listener is cleared and the scope cancelled before the window closes, so no late
     * callback reaches a dismissed dialog.
     */
    override fun dismiss() {
        listener = null
        scope.cancel()
        progressDialog.dismiss()
        super.dismiss()
    }

    interface OnTypefaceSelectListener{
        fun onTypefaceSelected()
    }
}
