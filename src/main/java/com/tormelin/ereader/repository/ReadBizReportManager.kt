/*
 * Reports reading activity for a book to a backend API and to an analytics tracker, without
 * blocking the caller. Each public method checks its arguments on the caller's thread, then
 * launches a fire-and-forget coroutine on a shared IO scope. That coroutine builds a HashMap of
 * parameters, wraps it with CDHttpRequest.createRequestBody and calls one API method, swallowing
 * any exception. The scope and the API service are created on first use through lazy holders, read
 * via the private getters at the end. Because each report runs in its own coroutine, concurrent
 * reports may reach the server in any order.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.model.ReportReadingTimeResult
import com.tormelin.ereader.repository.httpapi.AppDatabackApiService
import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * 阅读相关业务接口，极力保证不会崩溃
 */
object ReadBizReportManager {
    /**
     * Created once, on the first read of the scope getter, and shared by every launch below.
     */
    private val scopeLazy = lazy {
        CoroutineUtil.ioCoroutineScope("ReadBizReportManager")
    }

    private val apiServiceLazy = lazy {
        CDHttpRequest.getApiService(AppDatabackApiService::class.java)
    }


    /**
     * 退出时上报
     */
    fun reportReturnTypeWhenBackPressed(bookId: String, type: Int) {
        // A blank id returns before launching, so no request is sent.
        if (bookId.isBlank()) {
            return
        }
        scope.launch {
            try {
                val params = HashMap<String, Any>()
                params["BookId"] = bookId
                params["Type"] = type
                apiService.backReadingBook(CDHttpRequest.createRequestBody(params))
            } catch (_: Exception) {
            }
        }
    }

    fun reportReadingRecord(bookId: String, chapterId: String) {
        if (bookId.isBlank() || chapterId.isBlank()) {
            return
        }
        scope.launch {
            try {
                val params = HashMap<String, Any>()
                params["BookId"] = bookId
                params["ChapterId"] = chapterId
                apiService.reportReadingRecord(CDHttpRequest.createRequestBody(params))
            } catch (_: Exception) {
            }
        }
    }

    /**
     * 上传批量章节id
     */
    fun reportReadingChapterList(bookId: String, readChapterIndexAndTimeMap: Map<String, Long>) {
        // Returning on an empty map avoids sending empty ChapterIds and times strings.
        if (bookId.isBlank() || readChapterIndexAndTimeMap.isEmpty()) {
            return
        }
        scope.launch {
            try {
                // Ids and times are joined in the map's iteration order, so the nth time belongs
                // to the nth id; for example, a map of "a" to 12 and "b" to 30 gives "a,b" and
                // "12,30".
                var chapterIds = ""
                var times = ""

                for ((key, value) in readChapterIndexAndTimeMap) {
                    var temp = value
                    chapterIds += key + ","
                    // 13 位数值视为毫秒时间戳，换算为距今的秒数
                    if (value.toString().length == 13) {
                        // Adding 500 before the integer division rounds to the nearest second:
                        // 1700 ms elapsed gives (1700 + 500) / 1000 = 2. Values without 13 digits
                        // are sent unchanged as seconds.
                        temp = (System.currentTimeMillis() - value + 500) / 1000
                    }
                    times += "$temp,"
                }

                val params = HashMap<String, Any>()
                params["BookId"] = bookId
                // Drops the trailing comma that the loop leaves after the last entry.
                params["ChapterIds"] = chapterIds.removeSuffix(",")
                params["times"] = times.removeSuffix(",")
                apiService.reportReadingChapterList(CDHttpRequest.createRequestBody(params))
            } catch (_: Exception) {
            }
        }
    }

    /**
     * 上传章节索引
     */
    fun reportReadingChapterIndex(bookId: String, chapterIndex: Int) {
        if (bookId.isBlank()) {
            return
        }
        scope.launch {
            try {
                val params = HashMap<String, Any>()
                params["bookid"] = bookId
                // The index is sent one-based, so index 0 goes out as 1.
                params["ChapterIndex"] = chapterIndex + 1
                apiService.reportChapterRecord(CDHttpRequest.createRequestBody(params))
                // the shelf, shown again, loads the chapter the server now keeps
                LiveEventBus.get<String>("shelfbookChapterRecorded").post(bookId)
            } catch (_: Exception) {
            }
        }
    }

    /**
     * 上传书籍正在阅读中
     */
    fun reportReadingBook(bookId: String) {
        if (bookId.isBlank()) {
            return
        }
        scope.launch {
            try {
                val params = HashMap<String, Any>()
                params["BookId"] = bookId
                apiService.reportReadingBook(CDHttpRequest.createRequestBody(params))
            } catch (_: Exception) {
            }
        }
    }

    /**
     * 上传阅读时间
     */
    fun reportBookReadingTime(
        bookId: String,
        timeInMillis: Long,
        chapterIdTimeMap: Map<String, Long>,
        taskId: String,
        taskIsFirst: Boolean,
    ) {
        // Unlike the other methods, this one has no blank-id check; every call launches a request.
        scope.launch {
            // Integer division truncates, so 1999 ms becomes 1 second.
            val seconds = timeInMillis / 1000
            var timeResult: ReportReadingTimeResult? = null
            try {
                val params = HashMap<String, Any>()
                params["BookId"] = bookId
                params["Time"] = seconds
                // A blank task id is sent as "0".
                params["TaskId"] = taskId.ifBlank { "0" }
                params["TaskIsFirst"] = if (taskIsFirst) "1" else "0"

                val result = apiService.reportReadingTime(CDHttpRequest.createRequestBody(params))
                // Only status 10000 yields a parsed result; any other status leaves timeResult
                // null.
                if (result?.statusCode == 10000) {
                    timeResult = result.responseObject as ReportReadingTimeResult?
                    UserRepository.getInstance().autoLogin()
                }

                // A default result is posted when the status did not match, so listeners always
                // receive a value unless an exception skipped this step.
                LiveEventBus.get<ReportReadingTimeResult>("readPageReportReadingTimeResult")
                    .post(timeResult ?: ReportReadingTimeResult())
            } catch (_: Exception) {
            }


            // The analytics step runs even if the request threw. It is skipped only when there is
            // no time and no chapter detail.
            if (timeInMillis <= 0 && chapterIdTimeMap.isEmpty()) return@launch

            val jsonArray = JSONArray()
            chapterIdTimeMap.forEach {
                try {
                    // Keys are expected in the form "book-chapter": "12-34" gives bookid 12 and
                    // chapterid 34, while a key like "12-34-5" or "1234" is skipped.
                    val ids: List<String> = it.key.split("-")
                    if (ids.size != 2) return@forEach
                    val chapterTimeDetail = JSONObject()
                    chapterTimeDetail.put("bookid", ids[0])
                    chapterTimeDetail.put("chapterid", ids[1])
                    // Milliseconds are truncated to whole seconds, as the total is.
                    chapterTimeDetail.put("time", it.value / 1000)
                    jsonArray.put(chapterTimeDetail)
                } catch (_: Exception) {
                }
            }

            val params = HashMap<String, Any>()
            params["detail"] = jsonArray.toString()
            params["totaltime"] = seconds
            //上传阅读时间
            SensorsDataHelper.trackEvent("ReadingTimeEvent", params)
        }
    }

    /**
     * The first read creates the scope; later reads return the same instance.
     */
    private val scope: CoroutineScope
        get() = scopeLazy.value


    /**
     * Resolved once through CDHttpRequest and reused by all report calls.
     */
    private val apiService: AppDatabackApiService
        get() = apiServiceLazy.value
}
