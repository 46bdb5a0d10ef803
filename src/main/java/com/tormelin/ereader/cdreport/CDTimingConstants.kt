/*
 * Measures how long selected API requests take and reports each duration once to
 * SensorsDataHelper. Callers pass a request URL and its start time to reportTiming. The URL is
 * matched against trackedPaths, and a one-shot flag or a pending channel id decides whether that
 * path is reported. Each report consumes its flag or id, so a later call for the same path reports
 * nothing until the flag is set again.
 */
package com.tormelin.ereader.cdreport

import android.net.Uri
import com.tormelin.ereader.core.business.SensorsDataHelper

object CDTimingConstants {

    /**
     * Each flag arms one report for its path. reportTiming clears it when it reports, so only the
     * first matching request after arming is timed.
     */
    var bookshelfIndexFlag = false
    var langListFlag = false
    var bookCommentListFlag = false
    var bookDetailFlag = false
    var loginOrRegisterFlag = false
    var chapterListFlag = false
    var newBulkBuyInfoFlag = false
    var categoryFlag = false
    var rankFlag = false
    var bookListFlag = false
    var newCoinListFlag = false
    var chargeBonusFlag = false
    var chapterPurchaseHistoryFlag = false
    var doSearchFlag = false
    var getHotListFlag = false
    /**
     * Channel ids waiting for a channel-details timing report. Each id is removed once reported,
     * so it reports at most once.
     */
    private var pendingChannelIds = mutableSetOf<String>()

    /**
     * Returns the same set object typed read-only, so callers see later removals.
     */
    fun getPendingChannelIds(): Set<String> = pendingChannelIds

    /**
     * Matched with contains, and the first entry found wins. Matching is case-sensitive, so
     * "bookStore" and "bookstore" paths do not overlap.
     */
    internal val trackedPaths: List<String> = listOf(
        "c3/v1/bookshelf/index",
        "c3/v1/config/getLangList",
        "c3/v1/bookStore/bookDetail",
        "c3/v1/comment/bookCommentList",
        "c3/v1/book/chapterList",
        "c3/v1/book/getNewBulkBuyInfo",
        "c3/v1/bookstore/category",
        "c3/v1/bookstore/rank",
        "c3/v1/book/list",
        "c3/v1/user/loginOrRegister",
        "c3/v1/pay/getNewCoinList",
        "c3/v1/pay/getChargeBonus",
        "c3/v1/user/getChapterPurchaseHistory",
        "c3/v1/search/getHotList",
        "c3/v1/search/doSearch",
        "c3/v1/bookStore/getChannelDetails",
    )

    /**
     * startTime must be in milliseconds from System.currentTimeMillis, because the duration sent
     * is the current time minus it.
     */
    fun reportTiming(url: String, startTime: Long) {
        // An empty path means the URL matches no tracked path, so the call returns without
        // reporting.
        val path = trackedPaths.firstOrNull { url.contains(it) } ?: ""
        if (path.isNullOrBlank()) return

        // Zero means "nothing to report". A branch sets a nonzero event id only when its arming
        // condition holds.
        var event = 0L
        val map = hashMapOf<String, Any>()

        when (path) {
            "c3/v1/bookshelf/index" -> {
                if (bookshelfIndexFlag) {
                    bookshelfIndexFlag = false
                    event = 20000010L
                }
            }

            "c3/v1/pay/getNewCoinList" -> {
                if (newCoinListFlag) {
                    newCoinListFlag = false
                    event = 40000011L
                }
            }

            "c3/v1/pay/getChargeBonus" -> {
                if (chargeBonusFlag) {
                    chargeBonusFlag = false
                    event = 40000012L
                }
            }

            "c3/v1/config/getLangList" -> {
                if (langListFlag) {
                    langListFlag = false
                    event = 20000011L
                }
            }

            "c3/v1/user/getChapterPurchaseHistory" -> {
                if (chapterPurchaseHistoryFlag) {
                    chapterPurchaseHistoryFlag = false
                    event = 40000013L
                }
            }

            "c3/v1/bookStore/getChannelDetails" -> {
                // A parse failure yields "" and a missing parameter yields null, and both fail the
                // blank check below.
                val channelId = try {
                    Uri.parse(url).getQueryParameter("tmpChannelId")
                } catch (e: Exception) {
                    ""
                }
                // Reports only ids still pending and attaches the id as "channelid".
                if (!channelId.isNullOrBlank() && pendingChannelIds.contains(channelId)) {
                    event = 30030002L
                    pendingChannelIds.remove(channelId)
                    map.put("channelid", channelId)
                }
            }

            "c3/v1/bookstore/rank" -> {
                val channelId = try {
                    Uri.parse(url).getQueryParameter("tmpChannelId")
                } catch (e: Exception) {
                    ""
                }
                // For example, "…/c3/v1/bookstore/rank?tmpChannelId=5" with rankFlag set clears
                // the flag and sends the channel-details event id with channelid 5. Without that
                // parameter, the flag stays set for the next request.
                if (!channelId.isNullOrBlank() && rankFlag) {
                    rankFlag = false
                    event = 30030002L
                    map.put("channelid", channelId)
                }
            }

            "c3/v1/bookstore/category" -> {
                val channelId = try {
                    Uri.parse(url).getQueryParameter("tmpChannelId")
                } catch (e: Exception) {
                    ""
                }
                if (!channelId.isNullOrBlank() && categoryFlag) {
                    categoryFlag = false
                    event = 30030002L
                    map.put("channelid", channelId)
                }
            }

            "c3/v1/book/list" -> {
                if (bookListFlag) {
                    bookListFlag = false
                    event = 30000014L
                }
            }

            "c3/v1/bookStore/bookDetail" -> {
                if (bookDetailFlag) {
                    bookDetailFlag = false
                    event = 60000000L
                }
            }

            "c3/v1/user/loginOrRegister" -> {
                if (loginOrRegisterFlag) {
                    loginOrRegisterFlag = false
                    event = 40000010L
                }
            }

            "c3/v1/book/chapterList" -> {
                if (chapterListFlag) {
                    chapterListFlag = false
                    event = 60000013L
                }
            }

            "c3/v1/book/getNewBulkBuyInfo" -> {
                if (newBulkBuyInfoFlag) {
                    newBulkBuyInfoFlag = false
                    event = 60000015L
                }
            }

            "c3/v1/comment/bookCommentList" -> {
                if (bookCommentListFlag) {
                    bookCommentListFlag = false
                    event = 60000010L
                }
            }

            "c3/v1/search/getHotList" -> {
                if (getHotListFlag) {
                    getHotListFlag = false
                    event = 30000021L
                }
            }

            "c3/v1/search/doSearch" -> {
                if (doSearchFlag) {
                    doSearchFlag = false
                    event = 30000022L
                }
            }
        }

        // If startTime was 1200 ms ago, the event is tracked with duration 1200 and the map built
        // above.
        if (event > 0) {
            SensorsDataHelper.trackEvent(event, System.currentTimeMillis() - startTime, map)
        }
    }
}
