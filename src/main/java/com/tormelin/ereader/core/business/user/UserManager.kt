/*
 * Keeps the signed-in user, the session string and the device identifiers for the whole process,
 * stored in two prefs files: "cdid" holds the session and ids, and "account" holds the user as
 * JSON. init() loads all of them, so it must run before the fields are read. After that, setUser
 * and the userSession setter write each change back to prefs and push it to CDComponent. Observers
 * get each non-null user through userObservable.
 */
package com.tormelin.ereader.core.business.user

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormelin.component.core.CDComponent
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.cache.SharedPrefsHelper
import com.tormelin.ereader.core.util.AppUtil
import com.tormelin.ereader.core.util.GsonUtil
import java.util.UUID

object UserManager {
    /**
     * Each prefs helper is built on first use, so appContext is read only then, not when the
     * object loads.
     */
    private val cdidPrefsLazy = lazy { SharedPrefsHelper(CDApplication.appContext, "cdid") }
    private val accountPrefsLazy = lazy { SharedPrefsHelper(CDApplication.appContext, "account") }
    val cdidPrefs by cdidPrefsLazy
    val accountPrefs by accountPrefsLazy

    var androidId = ""
    var guid = ""
    var xguid = ""
    var uuid = ""

    val userLiveData = MutableLiveData<User>()
    private var currentUser: User? = null

    val userObservable: LiveData<User>
        get() = userLiveData

    // Backing value of userSession; init() restores it without pushing it to the component or prefs
    private var session: String = ""

    /**
     * The setter updates the backing value and sends it to CDComponent, ignoring any exception
     * from that call. It then saves the value under "userSession" so init() can restore it.
     */
    var userSession: String
        get() = session
        set(value) {
            session = value
            try {
                CDComponent.getInstance().setSid(value)
            } catch (e: Exception) {
            }
            cdidPrefs.putString("userSession", value)
        }

    val userGroupType: Int
        get() = currentUser?.userGroupType ?: 0

    fun init() {
        session = cdidPrefs.getString("userSession", "")
        guid = cdidPrefs.getString("guid", "")
        xguid = cdidPrefs.getString("xguid", "")
        androidId = cdidPrefs.getString("androidId", "")
        uuid = cdidPrefs.getString("uuid", "")
        // A blank stored uuid gets a fresh random one each time init() runs.
        if (uuid.isNullOrBlank()) uuid = UUID.randomUUID().toString()
        // Fallback order: the stored androidId, then the device id, then uuid. For example, a
        // blank stored id and a blank device id leave androidId equal to uuid.
        if (androidId.isNullOrBlank()) {
            val deviceAndroidId = AppUtil.getAndroidId(CDApplication.appContext)
            androidId = if (deviceAndroidId.isNullOrBlank()) uuid else deviceAndroidId
        }
        currentUser = GsonUtil.fromJson2(accountPrefs.getString("user", ""), User::class.java)
        // A null parsed user is not posted, so userLiveData stays unset.
        currentUser?.let { userLiveData.postValue(it) }
    }

    fun updateUserInfoToComponent() {
        // With no user, every field goes out as "", which blanks the component's user data.
        val userId = currentUser?.userId?.toString() ?: ""
        val account = currentUser?.account ?: ""
        val nickname = currentUser?.nickname ?: ""
        val headUrl = currentUser?.headImgUrl ?: ""
        val frameUrl = currentUser?.headFrameUrl ?: ""
        CDComponent.getInstance().setUserId(userId)
        CDComponent.getInstance().setUserAccountName(account)
        CDComponent.getInstance().setUserNickname(nickname)
        CDComponent.getInstance().setUserHeadUrl(headUrl)
        CDComponent.getInstance().setUserHeadFrameUrl(frameUrl)
        CDComponent.getInstance().setSid(userSession)
        SensorsDataHelper.reportUserInfo()
    }

    fun getUser(): User? {
        return currentUser
    }

    fun setUser(user: User?) {
        // Stamps the time before the user is serialized, so the saved JSON includes it.
        user?.lastUpdateTime = System.currentTimeMillis()
        currentUser = user
        // Null is not posted, so userLiveData keeps the previous user while the component is
        // blanked.
        user?.let { userLiveData.postValue(user) }
        updateUserInfoToComponent()
        // A null user saves "" in place of JSON.
        if (user == null) {
            accountPrefs.putString("user", "")
        } else {
            accountPrefs.putString("user", GsonUtil.toJson2(currentUser))
        }
    }
}
