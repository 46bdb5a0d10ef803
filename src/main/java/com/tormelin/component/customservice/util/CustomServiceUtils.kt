/*
 * Holds the shared helpers of the custom service component: unit conversion, keyboard hiding, date
 * formatting, turning HTML or link lists into clickable text, a top-activity check, and saving an
 * image stream into the shared Pictures collection. The gallery save runs in a fixed order:
 * saveStreamToGallery asks insertImageRecord for a MediaStore row, writes the bytes, then calls
 * markImageComplete. The path taken depends on the API level. On Android Q and later the row is
 * inserted as pending under a relative path and later unpended. Before Q a concrete file path is
 * reserved, using findImageUri to skip names already taken, and the chosen file is passed back
 * through the FileHolder.
 */
package com.tormelin.component.customservice.util

import android.app.ActivityManager
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.LocaleList
import android.provider.MediaStore
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import com.tormelin.component.core.CDComponent
import com.tormelin.component.customservice.model.PullMsgContentReplyLinkUrl
import com.tormelin.component.emoji.EmojiEditText
import com.tormelin.component.emoji.EmojiManager
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal object CustomServiceUtils {

    const val TAG = "CDCustomService"

    /**
     * Rounds to the nearest pixel, so 10dp at density 2.75 gives 27.5 + 0.5 = 28.0, which is 28.
     */
    fun dpToPx(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }

    /**
     * 隐藏软键盘
     */
    fun hideKeyboard(editText: EmojiEditText?) {
        // Returns early for a null view and for a view not attached to a window, since both leave
        // no token to hide the keyboard from.
        if (editText?.windowToken == null) return
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    /**
     * format data in UTC time
     */
    fun formatUtcDate(date: Date): String {
        // The locale comes from the component's resource context first, then the adjusted default
        // list, then Locale.getDefault(). Any failure in the formatting itself yields an empty
        // string instead of throwing.
        return try {
            val sysLocale = try {
                CDComponent.getInstance().resourceContext.resources.configuration.locales.get(0)
            } catch (e: Exception) {
                e.printStackTrace()
                try {
                    LocaleList.getAdjustedDefault().get(0)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Locale.getDefault()
                }
            }
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", sysLocale).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * format data
     */
    fun formatDateTime(context: Context, timeInMillis: Long): String {
        val sysLocale = context.resources.configuration.locales.get(0)
        // Chinese locales get numeric dates and every other language gets a short month name
        // first. The month name is always rendered in English because of Locale.US.
        val pattern = if (sysLocale.language == "zh") {
            "yyyy-MM-dd HH:mm"
        } else {
            "MMM dd, yyyy HH:mm"
        }
        val formatDeprecated = SimpleDateFormat(pattern, Locale.US).format(Date(timeInMillis))
        return try {
            // PatternDateFormat's result is used unless it is null, blank or throws. In those
            // cases the Locale.US SimpleDateFormat result computed above is returned.
            PatternDateFormat(pattern).format(Date(timeInMillis))?.ifBlank { formatDeprecated }
                ?: formatDeprecated
        } catch (e: Exception) {
            e.printStackTrace()
            formatDeprecated
        }
    }

    /**
     * 处理带Html标签的富文本数据 支持点击
     */
    fun setHtmlText(
        textView: TextView,
        htmlUrl: String,
        spannableColor: Int,
        linkListener: CustomLinkListener?
    ) {
        // A blank input leaves the TextView's current text untouched.
        if (htmlUrl.isBlank()) return
        // 首先为文本设置上默认的 Span
        val context = textView.context
        var source = htmlUrl
        // The escaped sequence \r\n is replaced before \n, so that a two-character pair becomes
        // one <br> rather than a stray \r followed by <br>.
        source = source
            .replace("\n", "<br>")
            .replace("\\r\\n", "<br>")
            .replace("\\n", "<br>")
        val html = Html.fromHtml(source)
        val spannableStringBuilder = SpannableStringBuilder(html)
        // 获取 UrlSpan
        val urlSpans =
            html.getSpans(0, html.length, URLSpan::class.java)
        // Each URLSpan is swapped for a UrlClickSpan over the same range. Offsets read from html
        // are valid in the builder because the builder is a copy of html. A color of 0 means no
        // ForegroundColorSpan is added.
        if (urlSpans != null && urlSpans.isNotEmpty()) {
            for (urlSpan in urlSpans) {
                // 构造新的 ClickSpan
                val start = html.getSpanStart(urlSpan)
                val end = html.getSpanEnd(urlSpan)
                val clickSpan = UrlClickSpan(urlSpan.url)
                spannableStringBuilder.removeSpan(urlSpan)
                spannableStringBuilder.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // 设置颜色
                if (spannableColor != 0) spannableStringBuilder.setSpan(
                    ForegroundColorSpan(spannableColor),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        // Emoji parsing runs last, on the span-rewritten text, sized to the view's current text
        // size in pixels.
        textView.text = EmojiManager.getInstance(context)
            .parseEmoji(spannableStringBuilder, textView.textSize.toInt())
        // set click listener
        textView.movementMethod = if (linkListener == null) {
            LinkMovementMethod.getInstance()
        } else {
            CustomLinkMovementMethod(linkListener)
        }
        // The view is made non-focusable (API 26+), non-clickable and non-long-clickable, so
        // touches reach only the movement method's link handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            textView.setFocusable(View.NOT_FOCUSABLE)
        }
        textView.isClickable = false
        textView.isLongClickable = false
    }

    /**
     * 处理带Html标签的富文本数据 支持点击
     */
    fun setLinkList(
        textView: TextView,
        linkList: ArrayList<PullMsgContentReplyLinkUrl>,
        spannableColor: Int,
        linkListener: CustomLinkListener?
    ) {
        if (linkList.isEmpty()) return
        // Builds one anchor per entry with <br> between entries, e.g. two links give <a
        // href='x'>A</a><br><a href='y'>B</a>. Each link is URL-decoded as UTF-8 first, and the
        // text is inserted as is.
        var urlHtmlStr = ""
        for ((index, lnk) in linkList.withIndex()) {
            urlHtmlStr += "<a href='${URLDecoder.decode(lnk.link, "UTF-8")}'>${lnk.text}</a>"
            if (index != linkList.size - 1) urlHtmlStr += "<br>"
        }
        // 首先为文本设置上默认的 Span
        val html = Html.fromHtml(urlHtmlStr)
        val spannableStringBuilder = SpannableStringBuilder(html)
        // 获取 UrlSpan
        val urlSpans = html.getSpans(0, html.length, URLSpan::class.java)
        if (urlSpans != null && urlSpans.isNotEmpty()) {
            for ((index, urlSpan) in urlSpans.withIndex()) {
                // 构造新的 ClickSpan
                val start = html.getSpanStart(urlSpan)
                val end = html.getSpanEnd(urlSpan)
                val clickSpan = UrlClickSpan(urlSpan.url)
                spannableStringBuilder.removeSpan(urlSpan)
                spannableStringBuilder.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // 设置颜色
                if (spannableColor != 0) spannableStringBuilder.setSpan(
                    ForegroundColorSpan(spannableColor),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        textView.text = EmojiManager.getInstance(textView.context)
            .parseEmoji(spannableStringBuilder, textView.textSize.toInt())
        // set click listener
        textView.movementMethod = if (linkListener == null) {
            LinkMovementMethod.getInstance()
        } else {
            CustomLinkMovementMethod(linkListener)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            textView.setFocusable(View.NOT_FOCUSABLE)
        }
        textView.isClickable = false
        textView.isLongClickable = false
    }

    fun showToast(tipText: Int) {
        // Uses the component's resource context rather than a caller context, so only a string
        // resource id is needed.
        Toast.makeText(CDComponent.getInstance().resourceContext, tipText, Toast.LENGTH_LONG).show()
    }

    /**
     * 某个Activity是不是栈顶
     */
    fun isTopActivity(context: Context, activityClassName: String): Boolean {
        // Only the first running task is asked for. Its top activity's string form is matched
        // case-insensitively as a substring, and any exception is reported as false.
        try {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningTaskInfos = manager.getRunningTasks(1)
            if (runningTaskInfos != null) {
                for (runningTaskInfo in runningTaskInfos) {
                    if ("${runningTaskInfo.topActivity}".contains(activityClassName, true)) return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun insertImageRecord(
        resolver: ContentResolver,
        fileName: String,
        file: FileHolder
    ): Uri? {
        // The MIME type is inferred from the lowercased extension. Unknown extensions put no
        // MIME_TYPE column at all.
        val dirName: String = picturesDir
        val mimeType: String? = when {
            fileName.lowercase(Locale.ROOT).endsWith(".png")  -> "image/png"
            fileName.lowercase(Locale.ROOT).endsWith(".jpg") ||
                    fileName.lowercase(Locale.ROOT).endsWith(".jpeg") -> "image/jpeg"
            fileName.lowercase(Locale.ROOT).endsWith(".webp")  -> "image/webp"
            fileName.lowercase(Locale.ROOT).endsWith(".gif")  -> "image/gif"
            else -> null
        }
        val values = ContentValues().apply {
            mimeType?.let{
                put(MediaStore.MediaColumns.MIME_TYPE, it)
            }
            // MediaStore date columns are in seconds, hence the division of the millisecond clock.
            val now = System.currentTimeMillis() / 1000
            put(MediaStore.MediaColumns.DATE_ADDED, now)
            put(MediaStore.MediaColumns.DATE_MODIFIED, now)
        }

        val contentUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.apply {
                put(
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    fileName
                )
                put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    dirName
                )
                // IS_PENDING = 1 keeps the row hidden from other apps until markImageComplete
                // clears it.
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
            MediaStore.Images.Media.getContentUri(
                MediaStore.VOLUME_EXTERNAL_PRIMARY
            )
        } else {
            val directory = Environment.getExternalStoragePublicDirectory(dirName)
            if (!directory.exists()) {
                // Returns null if the public Pictures directory is missing and cannot be created.
                if (!directory.mkdirs()) return null
            }
            val baseFile = File(
                directory,
                fileName
            )
            var resultFile = baseFile
            val nameWithoutExtension = baseFile.nameWithoutExtension
            val extension = baseFile.extension
            var i = 1
            // Appends (1), (2)… until no readable file or MediaStore row exists for the path, e.g.
            // a.png, then a(1).png, then a(2).png.
            while (findImageUri(
                    resolver,
                    resultFile.absolutePath
                ) != null
            ) {
                val tempFileName = nameWithoutExtension + "(" + i + ")." + extension
                i++
                resultFile = File(
                    directory,
                    tempFileName
                )
            }

            values.apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, resultFile.name)
                put(
                    @Suppress("DEPRECATION")
                    MediaStore.MediaColumns.DATA,
                    resultFile.absolutePath
                )
            }
            // Only this pre-Q branch fills the holder, so markImageComplete receives a null file
            // on Q and later.
            file.file = resultFile
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }

        return resolver.insert(contentUri, values)
    }

    fun markImageComplete(
        uri: Uri,
        context: Context,
        resolver: ContentResolver,
        file: File?
    ) {
        // On Q and later, clearing IS_PENDING publishes the row. Before Q the row gets the file's
        // byte size, and a media-scanner broadcast is sent for the uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val updates = ContentValues().apply {
                put(MediaStore.MediaColumns.IS_PENDING, 0)
            }
            resolver.update(uri, updates, null, null)
        } else {
            val updates = ContentValues()
            file?.let {
                updates.put(MediaStore.Images.Media.SIZE, it.length())
            }
            resolver.update(uri, updates, null, null)
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
        }
    }


    fun findImageUri(resolver: ContentResolver, filePath: String): Uri? {
        // Always null on Q and later, where that branch of insertImageRecord never calls it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return null

        var file = File(
            filePath
        )
        // Check the file is readable firstly.
        if (file.canRead() && file.exists()) {
            return Uri.fromFile(file)
        }

        val mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA)
        val selection = "${MediaStore.Images.Media.DATA} == ?"
        val selectionArgs = arrayOf(filePath)

        // The loop returns on the first matching row, so the result is the content uri of the
        // first image whose DATA equals the path.
        resolver.query(mediaUri, projection, selection, selectionArgs, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                return ContentUris.withAppendedId(mediaUri, cursor.getLong(idColumn))
            }
        }
        return null
    }

    /**
     * Used as the RELATIVE_PATH on Q and later, and as the public directory type before Q.
     */
    @JvmField
    val picturesDir: String = Environment.DIRECTORY_PICTURES

    fun saveStreamToGallery(input: FileInputStream, context: Context, fileName: String): Uri? {
        val resolver = context.contentResolver
        val fileHolder = FileHolder()
        // Null is returned if no row could be inserted or the output stream cannot be opened.
        val imageUri = insertImageRecord(resolver, fileName, fileHolder) ?: return null
        val targetStream = try {
            resolver.openOutputStream(imageUri)
        } catch (e: FileNotFoundException) {
            null
        }
        // Both streams are closed by use. The record is marked complete only after copyTo finishes
        // without throwing.
        targetStream?.use { output ->
            input.use { imageInput ->
                imageInput.copyTo(output)
                markImageComplete(imageUri, context, resolver, fileHolder.file)
            }
        } ?: return null
        return imageUri
    }
}
