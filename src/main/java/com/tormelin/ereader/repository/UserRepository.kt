/*
 * Wraps the reader's user-related HTTP calls in one repository shared across the process. Most
 * suspend methods put body fields into a HashMap and turn it into a request body with
 * CDHttpRequest.createRequestBody. They then run the UserApiService call inside
 * ReaderHttpRequest.httpExecute and return its RequestResult without touching local state. A few
 * methods instead hand off to helpers that run on Dispatchers.IO. Login state flows through
 * UserManager: autoLogin stores the returned user, and updateUserInfo calls autoLogin after a
 * successful edit so the stored user matches the server.
 */
package com.tormelin.ereader.repository

import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.CDConfigs
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.business.user.UserConfig
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.business.user.UserMyInfo
import com.tormelin.ereader.core.business.user.VerifyEmailCodeResult
import com.tormelin.ereader.core.util.DESAlgorithm
import com.tormelin.ereader.model.AppRatingPage
import com.tormelin.ereader.model.AppRatingRefreshTagPage
import com.tormelin.ereader.model.PurchaseAutoSubscriptionPage
import com.tormelin.ereader.model.PurchaseHistoryPage
import com.tormelin.ereader.model.ReadHistoryPage
import com.tormelin.ereader.model.RewardHistoryPage
import com.tormelin.ereader.push.base.PushManager
import com.tormelin.ereader.repository.httpapi.UserApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The private constructor forces access through getInstance, so every caller shares one repository
 * and one lazily built API service.
 */
class UserRepository private constructor() : BaseRepository() {
    companion object {
        /**
         * Marked volatile so that an instance published inside the synchronized block is visible
         * to threads that read it without the lock in getInstance.
         */
        @Volatile
        private var sharedInstance: UserRepository? = null

        private fun createUserApiService() =
            CDHttpRequest.getApiService(UserApiService::class.java)

        fun getInstance(): UserRepository {
            // Double-checked locking: the unlocked read covers the common case. The second check
            // inside synchronized stops two threads that both saw null from building two
            // instances.
            return sharedInstance ?: synchronized(this) {
                sharedInstance ?: UserRepository().also { sharedInstance = it }
            }
        }
    }

    /**
     * Built on the first getApi call rather than at construction; SYNCHRONIZED mode makes
     * createUserApiService run once even if several threads call first at the same time.
     */
    private val apiServiceLazy = lazy(
        LazyThreadSafetyMode.SYNCHRONIZED
    ) { createUserApiService() }

    fun getApi() = apiServiceLazy.value

    /**
     * tagList goes out unchanged as one string under tagIds; no splitting or joining happens here.
     */
    suspend fun writeAppComment(score: Double, comment: String, tagList: String): RequestResult<Unit> {
        val requestBodyParams = HashMap<String, Any>()
        requestBodyParams["score"] = score
        requestBodyParams["content"] = comment
        requestBodyParams["tagIds"] = tagList
        return ReaderHttpRequest.httpExecute {
            getApi().writeAppEvaluate(
                CDHttpRequest.createRequestBody(requestBodyParams)
            )
        }
    }

    suspend fun verifyEmailCode(email: String, verifyCode: String): RequestResult<VerifyEmailCodeResult> {
        val requestBodyParams = HashMap<String, Any>()
        requestBodyParams["Email"] = email
        requestBodyParams["VerifyCode"] = verifyCode
        // getBindEmailGift sends the same IsCommentBind value of 1.
        requestBodyParams["IsCommentBind"] = 1
        return ReaderHttpRequest.httpExecute {
            getApi().verifyCode(
                CDHttpRequest.createRequestBody(requestBodyParams)
            )
        }
    }

    suspend fun uploadAvatar(avatarByteArray: ByteArray): RequestResult<User> {
        // Runs the upload helper on Dispatchers.IO, off the caller's dispatcher.
        return withContext(Dispatchers.IO) { uploadAvatarRequest(avatarByteArray) }
    }

    suspend fun updateUserInfo(modifiedUserInfoMap: HashMap<String, Any>): RequestResult<User> {
        // The map is sent as given. On Success, autoLogin is awaited before this returns, so
        // callers get the result only after UserManager holds the refreshed user. A failed edit
        // returns without any refresh.
        return ReaderHttpRequest.httpExecute {
            getApi().modifyInfo(
                CDHttpRequest.createRequestBody(modifiedUserInfoMap)
            )
        }.also { if (it is RequestResult.Success) { autoLogin() } }
    }

    suspend fun sendEmailVerifyCode(email: String): RequestResult<*> {
        val requestBodyParams = HashMap<String, Any>()
        requestBodyParams["Email"] = email
        return ReaderHttpRequest.httpExecute {
            getApi().sendVerifyCode(
                CDHttpRequest.createRequestBody(requestBodyParams)
            )
        }
    }

    suspend fun resetPassword(oldPassword: String, newPassword: String): RequestResult<*> {
        val requestBodyParams = HashMap<String, Any>()
        // Both passwords are encrypted through DESAlgorithm with the same key string before they
        // enter the body, so plain text is never sent by this method.
        requestBodyParams["oldpwd"] = DESAlgorithm.getInstance().encrypt("YOUR_DES_KEY", oldPassword)
        requestBodyParams["Pwd"] = DESAlgorithm.getInstance().encrypt("YOUR_DES_KEY", newPassword)
        return ReaderHttpRequest.httpExecute {
            getApi().resetPassword(
                CDHttpRequest.createRequestBody(requestBodyParams)
            )
        }
    }

    suspend fun removeReadHistory(type: Int, bookId: String): RequestResult<Unit> {
        // The swapped arguments pick the overload that takes the book id first, so this is not
        // recursion. That call runs on Dispatchers.IO.
        return withContext(Dispatchers.IO) { removeReadHistory(bookId, type) }
    }

    suspend fun refreshUserConfig(): RequestResult<UserConfig> {
        return ReaderHttpRequest.httpExecute {
            getApi().getConfig(CDHttpRequest.createRequestBody())
        }
    }

    suspend fun refreshAppRatingTag(refreshToken: Int): RequestResult<AppRatingRefreshTagPage> {
        val requestBodyParams = HashMap<String, Any>()
        requestBodyParams["index"] = refreshToken
        return ReaderHttpRequest.httpExecute {
            getApi().getAppEvaluateTagList(
                CDHttpRequest.createRequestBody(requestBodyParams)
            )
        }
    }

    suspend fun phoneLogin(phone: String, verificationCode: String): RequestResult<User> {
        val requestBodyParams = HashMap<String, Any>()
        requestBodyParams["Phone"] = phone
        requestBodyParams["SMSCode"] = verificationCode
        return ReaderHttpRequest.httpExecute {
            getApi().loginWithPhoneCode(
                CDHttpRequest.createRequestBody(requestBodyParams)
            )
        }
    }

    suspend fun logoff(): RequestResult<*> {
        return ReaderHttpRequest.httpExecute {
            getApi().logout(CDHttpRequest.createRequestBody())
        }
    }

    suspend fun loginWithPassword(account: String, password: String): RequestResult<User> {
        val requestBodyParams = HashMap<String, Any>()
        requestBodyParams["Account"] = account
        // Uses the same DESAlgorithm call and key string as resetPassword, so both paths send
        // passwords in the same encrypted form.
        requestBodyParams["pwd"] = DESAlgorithm.getInstance().encrypt("YOUR_DES_KEY", password)
        return ReaderHttpRequest.httpExecute {
            getApi().loginWithPassword(
                CDHttpRequest.createRequestBody(requestBodyParams)
            )
        }
    }

    /**
     * True unless a user is stored and its flag is exactly false. No stored user and a null flag
     * both count as needing binding.
     */
    fun needEmailBinding(): Boolean {
        return UserManager.getUser()?.isEmailNeedBound != false
    }

    /**
     * When CDConfigs.enableRealName is off, every user passes. When it is on, only a stored user
     * whose hasRealName is true passes, so a missing user fails.
     */
    fun passesRealNameVerification(): Boolean {
        return !CDConfigs.enableRealName || UserManager.getUser()?.hasRealName == true
    }

    suspend fun getRewardHistoryList(targetPageIndex: Int): RequestResult<RewardHistoryPage> {
        val requestBodyParams = HashMap<String, Any>()
        requestBodyParams["pi"] = targetPageIndex
        // A fixed page size of 20 goes under ps with the caller's index under pi.
        // getPurchaseHistory sends the same pair, so page 3 asks for items 41 to 60 if indexing
        // starts at 1.
        requestBodyParams["ps"] = 20
        return ReaderHttpRequest.httpExecute {
            getApi().getGiftRewardRecord(
                CDHttpRequest.createRequestBody(requestBodyParams)
            )
        }
    }

    suspend fun getReadHistory(targetPageIndex: Int): RequestResult<ReadHistoryPage> {
        return withContext(Dispatchers.IO) { getReadHistoryRequest(targetPageIndex) }
    }

    suspend fun getPurchaseHistory(targetPageIndex: Int): RequestResult<PurchaseHistoryPage> {
        val requestBodyParams = HashMap<String, Any>()
        requestBodyParams["pi"] = targetPageIndex
        requestBodyParams["ps"] = 20
        return ReaderHttpRequest.httpExecute {
            getApi().getChapterPurchaseHistory(
                CDHttpRequest.createRequestBody(requestBodyParams)
            )
        }
    }

    suspend fun getPurchaseAutoSubscription(): RequestResult<PurchaseAutoSubscriptionPage> {
        return ReaderHttpRequest.httpExecute { getApi().getAutoBulkBuyBookList(CDHttpRequest.createRequestBody()) }
    }

    suspend fun getPhoneLoginVerificationCode(phone: String): RequestResult<*> {
        val requestBodyParams = HashMap<String, Any>()
        requestBodyParams["Phone"] = phone
        return ReaderHttpRequest.httpExecute {
            getApi().getLoginPhoneCode(
                CDHttpRequest.createRequestBody(requestBodyParams)
            )
        }
    }

    suspend fun getMyInfo(): RequestResult<UserMyInfo> {
        return ReaderHttpRequest.httpExecute { getApi().getMyInfo(CDHttpRequest.createRequestBody()) }
    }

    suspend fun getBindPhoneVerificationCode(phone: String): RequestResult<*> {
        val requestBodyParams = HashMap<String, Any>()
        requestBodyParams["Phone"] = phone
        // Sends an empty account when no user is stored; bindPhone uses the same fallback.
        requestBodyParams["account"] = UserManager.getUser()?.account ?: ""
        return ReaderHttpRequest.httpExecute {
            getApi().getBindPhoneCode(
                CDHttpRequest.createRequestBody(requestBodyParams)
            )
        }
    }

    suspend fun getBindEmailGift(): RequestResult<*> {
        val requestBodyParams = HashMap<String, Any>()
        requestBodyParams["IsCommentBind"] = 1
        return ReaderHttpRequest.httpExecute {
            getApi().getBindEmailGift(
                CDHttpRequest.createRequestBody(requestBodyParams)
            )
        }
    }

    suspend fun getAppRatingPage(type: Int): RequestResult<AppRatingPage> {
        val requestBodyParams = HashMap<String, Any>()
        requestBodyParams["type"] = type
        return ReaderHttpRequest.httpExecute {
            getApi().getAppEvaluate(
                CDHttpRequest.createRequestBody(requestBodyParams)
            )
        }
    }

    suspend fun bindPhone(verificationCode: String): RequestResult<*> {
        val requestBodyParams = HashMap<String, Any>()
        requestBodyParams["smsCode"] = verificationCode
        requestBodyParams["account"] = UserManager.getUser()?.account ?: ""
        return ReaderHttpRequest.httpExecute {
            getApi().bindPhone(
                CDHttpRequest.createRequestBody(requestBodyParams)
            )
        }
    }

    suspend fun bindEmail(email: String): RequestResult<*> {
        val requestBodyParams = HashMap<String, Any>()
        requestBodyParams["EMail"] = email
        return ReaderHttpRequest.httpExecute {
            getApi().bindEmail(
                CDHttpRequest.createRequestBody(requestBodyParams)
            )
        }
    }

    /**
     * Asks the server to log in or register with an empty body, then syncs local state in order:
     * store the user, refresh the push and analytics identity when needed, then fetch real-name
     * status if that feature is enabled.
     */
    suspend fun autoLogin(isFirstRequestLogin: Boolean = false) {
        val requestResult = ReaderHttpRequest.httpExecute {
            getApi().loginOrRegister(CDHttpRequest.createRequestBody())
        }
        // Any non-Success result, or a Success with a null value, leaves the stored user and push
        // registration untouched.
        if (requestResult !is RequestResult.Success) {
            return
        }
        val loginResult = requestResult.value ?: return
        // Read before setUser overwrites it. With no stored user the old account is empty, so any
        // non-empty returned account counts as a change.
        val oldAccount = UserManager.getUser()?.account ?: ""
        val isAccountChanged = loginResult.account != oldAccount //切换登录场景
        UserManager.setUser(loginResult)
        // The push token and analytics user id are refreshed only on the first login request or
        // when the account switches, not on every silent re-login.
        if (isFirstRequestLogin || isAccountChanged) {
            PushManager.tryRegisterToken()
            SensorsDataHelper.setUserId(loginResult.userId.toString())
        }

        // With the real-name feature off, the user stored above is final and no extra request is
        // made.
        if (!CDConfigs.enableRealName) {
            return
        }
        // The user is already stored at this point, so a failure here only leaves hasRealName as
        // the login response set it. Exceptions are printed and swallowed so autoLogin does not
        // throw from this step.
        try {
            ReaderHttpRequest.httpExecute {
                fetchRealNameResult()
            }.also {
                if (it is RequestResult.Success) {
                    // Only a Success with a non-null value updates the flag. The login response
                    // object is changed and passed to setUser again so the stored user carries the
                    // new flag.
                    it.value?.also { realNameResult ->
                        loginResult.hasRealName = realNameResult.hasRealName
                        UserManager.setUser(loginResult)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
