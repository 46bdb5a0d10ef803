/*
 * Backs the main screen with LiveData holders for user info, bottom tab items, a default deep
 * link, an app update rule, a popup ad or charge action, and tip and reminder flags. The request
 * and check methods each start their work inside launchOnIO, call a repository or manager, and
 * publish the outcome with postValue. Failed or empty results are usually dropped, so observers
 * keep their previous values. Flags in account and app preferences decide which tips and checks
 * fire, and several outcomes are written back so they do not repeat. deepLinkUrl is the only var
 * field: setDeepLinkUrl sets it and getDefaultDeepLink sends it.
 */
package com.tormelin.ereader.viewmodel

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.StateSet

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import coil3.Image
import coil3.request.SuccessResult

import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.business.user.UserMyInfo
import com.tormelin.ereader.core.imageloader.CDImageLoader
import com.tormelin.ereader.core.util.CipherUtil
import com.tormelin.ereader.core.util.NotificationUtil
import com.tormelin.ereader.model.AppUpdateRule
import com.tormelin.ereader.model.DefaultDeepLinkInfo
import com.tormelin.ereader.model.LocalBottomTabItem
import com.tormelin.ereader.model.MainBottomTabPage
import com.tormelin.ereader.model.PopupAd
import com.tormelin.ereader.model.PopupAdPage
import com.tormelin.ereader.repository.ActivitiesManager
import com.tormelin.ereader.repository.AppCommonRepository
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.repository.biz.AppBizDataManager
import com.tormelin.ereader.repository.biz.ReadBookDataManager
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper

import java.io.File
import java.io.FileInputStream
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.zip.ZipInputStream

import kotlinx.coroutines.delay

class MainActivityViewModel : BaseViewModel() {
    val userLiveData: LiveData<User> = UserManager.userObservable
    /**
     * The holder is created only on first access through the popupAd getter, and the charge and
     * deep link holders below work the same way.
     */
    private val popupAdLazy = lazy { MutableLiveData<PopupAd?>() }
    val popupAd: MutableLiveData<PopupAd?>
        get() = popupAdLazy.value
    private val chargeLiveDataLazy = lazy { MutableUnPeekLiveData<String?>() }
    val chargeLiveData: MutableUnPeekLiveData<String?>
        get() = chargeLiveDataLazy.value
    private val deepLinkLazy = lazy { MutableUnPeekLiveData<DefaultDeepLinkInfo?>() }
    val deepLinkLiveData: MutableUnPeekLiveData<DefaultDeepLinkInfo?>
        get() = deepLinkLazy.value
    /**
     * Stays empty until setDeepLinkUrl is called, and getDefaultDeepLink clears it after a
     * successful response.
     */
    private var deepLinkUrl: String = ""
    private val bottomTabItems = MutableLiveData<ArrayList<LocalBottomTabItem>>()
    private val notificationReminder = MutableUnPeekLiveData<Boolean>()
    private val inviteFriendTip = MutableLiveData<Boolean?>()
    private val myInfoLiveData = MutableLiveData<UserMyInfo?>()
    private val changeLanguageTip = MutableLiveData<Boolean?>()
    private val appUpdateRuleLiveData = MutableUnPeekLiveData<AppUpdateRule?>()

    fun removePopupAdObserver(observer: Observer<PopupAd?>) {
        popupAd.removeObserver(observer)
        // Clearing the value after detaching means an observer registered later does not receive
        // the already shown ad, since LiveData replays its last value to new observers.
        popupAd.value = null
    }

    /**
     * The work is handed to ReadBookDataManager, and nothing is posted from here.
     */
    fun requestReadBackgroundList() {
        launchOnIO { ReadBookDataManager.tryRequestOwnedReadBackgroundList() }
    }

    fun getMyInfo() {
        launchOnIO {
            val result: RequestResult<UserMyInfo?> = UserRepository.getInstance().getMyInfo()
            // A failed request or a null payload posts nothing, so observers keep the previous
            // info.
            if (result is RequestResult.Success) {
                val value: UserMyInfo? = result.value
                if (value != null) {
                    val link = value.inviteFriendsLink
                    if (link != null && !link.isBlank()) {
                        // The new-tip flag is set only when the invite link is non-blank, and it
                        // is true until changeInviteFriendClick records a tap. Otherwise
                        // showNewTip keeps the value the response carried.
                        value.showNewTip = !AppPreferencesHelper
                            .getAccountPrefs()
                            .getBoolean("hasClickInviteFriend", false)
                    }
                    myInfoLiveData.postValue(value)
                }
            }
        }
    }

    fun getMyInfoLiveData(): MutableLiveData<UserMyInfo?> {
        return myInfoLiveData
    }

    fun getInviteFriendTip(): MutableLiveData<Boolean?> {
        return inviteFriendTip
    }

    fun getChangeLanguageTip(): MutableLiveData<Boolean?> {
        return changeLanguageTip
    }

    /**
     * The path is recomputed on every read from the non-user data directory, and dynamic tab icons
     * are cached there as zip files.
     */
    private val bottomTabDir: String
        get() = AppBizDataManager.nonUserBizDirPath() + "/mainBottomTab/"

    fun getBottomTabItems(): MutableLiveData<ArrayList<LocalBottomTabItem>> {
        return bottomTabItems
    }

    fun getMainBottomTabInfo() {
        launchOnIO {
            val result: RequestResult<MainBottomTabPage?> =
                AppCommonRepository.getBottomTabPage()
            if (result is RequestResult.Success) {
                val page: MainBottomTabPage? = result.value
                if (page == null) return@launchOnIO
                val infos = page.bottomTabInfoList
                if (infos == null || infos.isEmpty()) return@launchOnIO

                val items =
                    ArrayList<LocalBottomTabItem>()
                // A single pixel size from resources is used for both the width and the height of
                // every icon.
                val size = CDApplication.appContext.getResources()
                    .getDimensionPixelSize(R.dimen.main_bottom_tab_item_icon_normal_size)
                for (info in infos) {
                    // 图标或颜色出错时跳过该项
                    try {
                        // loadTabIcon returns null when a dynamic download or Lottie parse fails,
                        // so the tab is still added with a null icon. Only thrown exceptions, for
                        // example from a malformed color string, drop that one tab.
                        val normalIcon = loadTabIcon(
                            info.normalIconIsDynamic,
                            info.normalIcon,
                            size, size
                        )
                        val selectedIcon = loadTabIcon(
                            info.selectedIconIsDynamic,
                            info.selectedIcon,
                            size, size
                        )
                        // States are matched in order: a selected tab takes titleSelectedColor,
                        // and WILD_CARD gives every other state titleDefaultColor.
                        // Color.parseColor accepts forms such as "#FF8800" and throws
                        // IllegalArgumentException on anything it cannot parse.
                        val colors = ColorStateList(
                            arrayOf<IntArray?>(
                                intArrayOf(android.R.attr.state_selected),
                                StateSet.WILD_CARD
                            ),
                            intArrayOf(
                                Color.parseColor(info.titleSelectedColor),  // 选中状态颜色
                                Color.parseColor(info.titleDefaultColor)
                            )
                        ) //默认状态颜色
                        items.add(
                            LocalBottomTabItem(
                                info.type,
                                info.title,
                                colors,
                                normalIcon,
                                selectedIcon
                            )
                        )
                    } catch (e: Exception) {
                    }
                }
                // An empty list is not posted, so tabs that are already shown stay in place.
                if (!items.isEmpty()) bottomTabItems.postValue(items)
            }
        }
    }

    /**
     * Dynamic icons are Lottie animations. The MD5 of the URL names a zip under bottomTabDir (for
     * example <md5>.zip), and the same MD5 serves as the Lottie cache key. A dynamic icon needs a
     * non-null url, because the non-null assertion throws otherwise and the caller's catch absorbs
     * it. The method returns null when the download fails or the zip yields no composition. Static
     * icons go through CDImageLoader at the requested size, with a null URL passed as an empty
     * string.
     */
    private suspend fun loadTabIcon(dynamic: Boolean, url: String?, width: Int, height: Int): Drawable? {
        if (dynamic) {
            val key = CipherUtil.getStringMd5(url!!)
            val path = bottomTabDir + key + ".zip"
            if (!ReaderHttpRequest.downloadFileSafe(url, path)) {
                return null
            }
            val composition = LottieCompositionFactory.fromZipStreamSync(
                ZipInputStream(
                    FileInputStream(
                        File(path)
                    )
                ), key
            ).value
            return if (composition != null) {
                LottieDrawable().apply {
                    setComposition(composition)
                }
            } else {
                null
            }
        } else {
            return CDImageLoader.downloadAsDrawable(
                CDApplication.appContext,
                url ?: "",
                width = width,
                height = height
            )
        }
    }

    fun getDeepLinkUrl(): String {
        return deepLinkUrl
    }

    fun setDeepLinkUrl(deepLinkUrl: String) {
        this.deepLinkUrl = deepLinkUrl
    }

    fun getDefaultDeepLink(isFirst: Boolean) {
        launchOnIO {
            val startTime = System.currentTimeMillis()

            val result = AppCommonRepository.getDefaultDeepLink(
                false,
                isFirst, deepLinkUrl
            )
            // The holder is posted exactly once per call: it receives an empty DefaultDeepLinkInfo
            // when the request fails or the link is blank, and the received info otherwise.
            var data: DefaultDeepLinkInfo? = DefaultDeepLinkInfo()
            if (result is RequestResult.Success) {
                // The pending URL is cleared only on success, so after a failure the next call
                // sends it again.
                deepLinkUrl = ""
                val info: DefaultDeepLinkInfo? = result.value
                if (info != null && info.link != null && !info.link!!.isBlank()) {
                    data = info
                    val usedTime = System.currentTimeMillis() - startTime
                    // For type 0, the post is held until waitOpenSeconds have passed since the
                    // request started. With waitOpenSeconds 3 and a 1200 ms request, it waits a
                    // further 1800 ms, and duration then records about 3000 ms.
                    if (info.type == 0 && info.waitOpenSeconds * 1000 > usedTime) delay((info.waitOpenSeconds * 1000 - usedTime))
                    info.duration = System.currentTimeMillis() - startTime
                }
            }
            deepLinkLiveData.postValue(data)
        }
    }

    fun getAppUpdateRuleLiveData(): MutableUnPeekLiveData<AppUpdateRule?> {
        return appUpdateRuleLiveData
    }

    fun checkAppUpdate() {
        launchOnIO {
            val lastCheckUpdateTime = AppPreferencesHelper
                .getAppBizConfigs().getString("lastCheckUpdateTime", "")
            // The check runs at most once per calendar day: when the stored string equals today's
            // yyyy-MM-dd string, the task ends before any request is made.
            val simpleDateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd")
            val currentDateTime = simpleDateFormat.format(Date())
            if (currentDateTime == lastCheckUpdateTime) {
                return@launchOnIO
            }
            val result: RequestResult<AppUpdateRule?> =
                ActivitiesManager.getActivitiesRepository().getAppUpdateRule()
            if (result is RequestResult.Success) {
                if (result.value != null) {
                    // Today is recorded only when a rule arrives, so a failed or empty response
                    // lets the check run again on the same day.
                    AppPreferencesHelper
                        .getAppBizConfigs()
                        .putString("lastCheckUpdateTime", currentDateTime)
                    getAppUpdateRuleLiveData().postValue(result.value)
                }
            }
        }
    }

    /**
     * Preloads the ad image and returns true only when the loader gives back a SuccessResult with
     * an image. Every other result counts as a failure.
     */
    private suspend fun downloadPopupAdImage(url: String?): Boolean {
        val popupAdImage: Image? = (CDImageLoader.downloadImage(CDApplication.appContext, url ?: "") as? SuccessResult)?.image
        return popupAdImage != null
    }

    /**
     * Exposes the same holder as notificationReminder, so it emits the flag posted by
     * checkNotificationReminder.
     */
    val popupAdCheck: MutableUnPeekLiveData<Boolean>
        get() = notificationReminder

    fun checkNotificationReminder() {
        launchOnIO {
            val firstRunTime = AppPreferencesHelper.getAppBizConfigs().getLong(
                "lastNotificationPermissionTime",
                -1
            )
            if (firstRunTime == -1L) { //第一次打开
                AppPreferencesHelper.getAppBizConfigs()
                    .putLong("lastNotificationPermissionTime", System.currentTimeMillis())
                // The first run only records the start time, so no reminder can fire until 30 days
                // later.
                return@launchOnIO
            }
            // 30 * 24 * 60 * 60 * 1000L is 2,592,000,000 ms, or 30 days, and the trailing L makes
            // the last multiplication Long so the value does not overflow Int. The timestamp is
            // reset whether or not the reminder fires, so the next check is another 30 days away.
            if (System.currentTimeMillis() - firstRunTime >= 30 * 24 * 60 * 60 * 1000L) {
                AppPreferencesHelper.getAppBizConfigs()
                    .putLong("lastNotificationPermissionTime", System.currentTimeMillis())
                if (!NotificationUtil.areNotificationsEnabled2(CDApplication.appContext)) notificationReminder.postValue(
                    true
                )
            }
        }
    }

    fun checkChangeLanguageTip() {
        launchOnIO {
            val user = UserManager.getUser()
            // A null user counts as 0, which ends the task without posting.
            val showChangeLanguage = if (user == null) 0 else user.showChangeLanguage
            if (showChangeLanguage != 1) return@launchOnIO
            val hasClickUnUse =
                AppPreferencesHelper.getAccountPrefs()
                    .getBoolean("userCenterHasClickChangeLanguage", false)
            // Posts true unless the change-language entry was already tapped, which
            // changeLanguageTipClick persists.
            changeLanguageTip.postValue(showChangeLanguage == 1 && !hasClickUnUse)
        }
    }

    fun changeLanguageTipClick() {
        launchOnIO {
            // The flag is persisted in account prefs, so later checkChangeLanguageTip calls post
            // false.
            AppPreferencesHelper.getAccountPrefs()
                .putBoolean("userCenterHasClickChangeLanguage", true)
            changeLanguageTip.postValue(false)
        }
    }

    fun changeInviteFriendClick() {
        launchOnIO {
            // getMyInfo reads this flag, so later fetches set showNewTip to false.
            AppPreferencesHelper.getAccountPrefs()
                .putBoolean("hasClickInviteFriend", true)
            inviteFriendTip.postValue(false)
        }
    }

    fun checkPopupAd() {
        launchOnIO {
            // Waits 10 s on a first install run and 3 s otherwise before requesting the popup
            // page.
            if (CDConfigs.isFirstInstallRun) delay((10 * 1000).toLong())
            else delay((3 * 1000).toLong())

            val result: RequestResult<PopupAdPage?> =
                ActivitiesManager.getActivitiesRepository().getPopupAdPage()
            if (result !is RequestResult.Success) return@launchOnIO
            val page: PopupAdPage? = result.value
            if (page == null) return@launchOnIO

            val adList = page.adList
            // 先检查充值广告
            if (page.chargeNdaction != null && !page.chargeNdaction!!.isBlank()) {
                // A non-blank charge action takes precedence over every ad: it is posted, and no
                // ad is examined.
                chargeLiveData.postValue(page.chargeNdaction)
                return@launchOnIO
            }
            // 加载
            if (adList == null || adList.isEmpty()) return@launchOnIO
            // Ads are tried in list order, and the first one whose image downloads is posted, so
            // each call produces at most one popup.
            for (ad in adList) {
                if (ad.type == 0) { //未展示过时弹一次
                    val shown = ActivitiesManager.isShown(ad.id)
                    if (shown) continue

                    // A type 0 ad is marked as shown only after its image downloads, so a failed
                    // download lets it be tried again on a later call.
                    if (downloadPopupAdImage(ad.imgUrl)) {
                        // 标记广告已展示过
                        ActivitiesManager.markAsShown(ad.id)
                        popupAd.postValue(ad)
                        return@launchOnIO
                    }
                } else { //每次都弹
                    // No shown record is kept for these ads, so the same ad can appear again on
                    // every call.
                    if (downloadPopupAdImage(ad.imgUrl)) {
                        popupAd.postValue(ad)
                        return@launchOnIO
                    }
                }
            }
        }
    }
}
