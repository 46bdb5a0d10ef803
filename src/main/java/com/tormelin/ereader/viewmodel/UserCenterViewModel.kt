/*
 * Backs the user center screens. Each public method starts a job through launchOnIO and calls
 * UserRepository, AppCommonRepository or PayBizManager. It then turns the RequestResult into a
 * ViewResult posted on one of the result fields, or into a toast. Many successful account changes
 * wait for autoLogin before posting, and logins and logoff also pass the change to
 * AppBizDataManager. Some calls share a result field, so an observer of userInfoResult,
 * loginResult or verificationCodeResult cannot tell which call produced a value.
 */
package com.tormelin.ereader.viewmodel

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.LiveData
import com.tormelin.ereader.base.ViewResult
import com.tormelin.ereader.core.architecture.MutableUnPeekLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.model.AppRatingPage
import com.tormelin.ereader.repository.AppCommonRepository
import com.tormelin.ereader.repository.PayBizManager
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.repository.biz.AppBizDataManager
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class UserCenterViewModel : BaseViewModel() {
    /**
     * Resolved on first use; refreshLogin, getAppRatingPage and checkUserCenterBenefitsPacket call
     * getInstance directly instead.
     */
    private val userRepository by lazy { UserRepository.getInstance() }
    /**
     * Exposes the same LiveData object that UserManager holds, so this view model does not own or
     * post to it.
     */
    val userObservable: LiveData<User> = UserManager.userObservable
    /**
     * Each result field is built only when first read, so a screen that never observes one costs
     * nothing.
     */
    val verifyEmailCodeResult by lazy { MutableUnPeekLiveData<ViewResult<Boolean>>() }
    val userInfoResult by lazy { MutableUnPeekLiveData<ViewResult<User>>() }
    val emailVerifyCodeResult by lazy { MutableUnPeekLiveData<ViewResult<String>>() }
    val resetPasswordResult by lazy { MutableUnPeekLiveData<ViewResult<String>>() }
    val receiveBindEmailRewardResult by lazy { MutableUnPeekLiveData<ViewResult<String>>() }
    val loginResult by lazy { MutableUnPeekLiveData<ViewResult<User>>() }
    /**
     * Carries a plain Boolean rather than a ViewResult: true after a successful logoff, false
     * after a failed one.
     */
    val logoffResult by lazy { MutableUnPeekLiveData<Boolean>() }
    val verificationCodeResult by lazy { MutableUnPeekLiveData<ViewResult<String>>() }
    /**
     * Receives the exact list passed to exposeRechargeCoinItemList, and only after the exposure
     * report succeeds.
     */
    val costKeys by lazy { MutableUnPeekLiveData<ArrayList<String>>() }
    val bindPhoneResult by lazy { MutableUnPeekLiveData<ViewResult<String>>() }
    val bindEmailResult by lazy { MutableUnPeekLiveData<ViewResult<String>>() }
    val appRatingPageResult by lazy { MutableUnPeekLiveData<ViewResult<AppRatingPage>>() }

    /**
     * On success autoLogin is awaited first, then the posted value says whether rewards can be
     * claimed, together with the server description.
     */
    fun verifyEmailCode(email: String, verifyCode: String) {
        launchOnIO {
            val requestResult = userRepository.verifyEmailCode(email, verifyCode)
            when(requestResult){
                is RequestResult.Success -> {
                    userRepository.autoLogin()
                    // A null value or a null canGetRewards both become false.
                    verifyEmailCodeResult.postValue(ViewResult.Success(requestResult.value?.canGetRewards?:false, requestResult.description))
                }
                is RequestResult.Error -> verifyEmailCodeResult.postValue(ViewResult.Error(requestResult.exception))
            }
        }
    }

    /**
     * Re-encodes the chosen image as JPEG and uploads the bytes, posting the outcome on
     * userInfoResult, the field updateUserInfo also uses.
     */
    fun uploadAvatar(contentResolver: ContentResolver, uri: Uri) {
        launchOnIO {
            try {
                val bitmapAvatar = BitmapFactory.decodeStream(contentResolver.openInputStream(uri))
                // An undecodable image ends the job here without posting anything, so the screen
                // gets no result for that attempt.
                if (bitmapAvatar == null || bitmapAvatar.isRecycled) {
                    return@launchOnIO
                }
                val baos = ByteArrayOutputStream()
                // Quality 100 is the highest JPEG setting; whatever format the source had, the
                // upload is JPEG.
                bitmapAvatar.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                val datas = baos.toByteArray()
                val requestResult = userRepository.uploadAvatar(datas)
                when (requestResult) {
                    is RequestResult.Success -> {
                        userInfoResult.postValue(ViewResult.Success(requestResult.value))
                    }
                    is RequestResult.Error -> {
                        userInfoResult.postValue(ViewResult.Error(requestResult.exception))
                    }
                }

            }  catch (e: Exception) {
                e.printStackTrace()
                userInfoResult.postValue(ViewResult.Error(e))
            }
        }
    }

    fun updateUserInfo(modifyUserInfoMap: HashMap<String, Any>) {
        launchOnIO {
            val requestResult = userRepository.updateUserInfo(modifyUserInfoMap)
            when (requestResult) {
                is RequestResult.Success -> {
                    userInfoResult.postValue(ViewResult.Success(requestResult.value))
                }
                is RequestResult.Error -> {
                    userInfoResult.postValue(ViewResult.Error(requestResult.exception))
                }
            }
        }
    }

    /**
     * Posts no LiveData; the user sees the outcome only through a toast, and only when the message
     * is not blank.
     */
    fun setLocalPushStatus(isOpen: Boolean) {
        launchOnIO {
            val requestResult = AppCommonRepository.updateLocalPushStatus(isOpen)
            when (requestResult) {
                is RequestResult.Success -> {
                    requestResult.description?.let {
                        if (it.isNotBlank()) {
                            // Toasts must be shown on the main thread, so the call switches there
                            // from the job's context.
                            withContext(Dispatchers.Main) {
                                ToastUtil.showToast(CDApplication.appContext, it)
                            }
                        }
                    }
                    // The user is only refreshed after a successful change
                    userRepository.autoLogin()
                }
                is RequestResult.Error -> {
                    requestResult.exception?.message?.let {
                        if (it.isNotBlank()) {
                            withContext(Dispatchers.Main) {
                                ToastUtil.showToast(CDApplication.appContext, it)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Success carries only the server description, not a value.
     */
    fun sendEmailVerifyCode(email: String) {
        launchOnIO {
            val requestResult = userRepository.sendEmailVerifyCode(email)
            when (requestResult) {
                is RequestResult.Success -> {
                    emailVerifyCodeResult.postValue(ViewResult.Success(requestResult.description))
                }
                is RequestResult.Error -> {
                    emailVerifyCodeResult.postValue(ViewResult.Error(requestResult.exception))
                }
            }
        }
    }

    /**
     * autoLogin is awaited before the success is posted, so the refresh is requested before the
     * screen reacts.
     */
    fun resetPassword(oldPassword: String, newPassword: String) {
        launchOnIO {
            val requestResult = userRepository.resetPassword(oldPassword, newPassword)
            when (requestResult) {
                is RequestResult.Success -> {
                    userRepository.autoLogin()
                    resetPasswordResult.postValue(ViewResult.Success(requestResult.description))
                }
                is RequestResult.Error -> {
                    resetPasswordResult.postValue(ViewResult.Error(requestResult.exception))
                }
            }
        }
    }

    /**
     * Fire-and-forget: nothing is posted, and any effect reaches screens only through whatever
     * autoLogin updates.
     */
    fun refreshLogin() {
        launchOnIO {
            UserRepository.getInstance().autoLogin()
        }
    }

    fun receiveBindEmailReward() {
        launchOnIO {
            val requestResult = userRepository.getBindEmailGift()
            when (requestResult) {
                is RequestResult.Success -> {
                    userRepository.autoLogin()
                    receiveBindEmailRewardResult.postValue(ViewResult.Success(requestResult.description))
                }
                is RequestResult.Error -> {
                    receiveBindEmailRewardResult.postValue(ViewResult.Error(requestResult.exception))
                }
            }
        }
    }

    /**
     * Shares loginResult with loginWithPassword.
     */
    fun phoneLogin(phone: String, verificationCode: String) {
        launchOnIO {
            val requestResult = userRepository.phoneLogin(phone, verificationCode)
            when (requestResult) {
                is RequestResult.Success -> {
                    // Business data is refreshed for the new account before the login result is
                    // posted; the login's session stays, so the refresh signs in the new account.
                    AppBizDataManager.afterUserChanged(UserManager.userSession)
                    loginResult.postValue(ViewResult.Success(requestResult.value))
                }
                is RequestResult.Error -> {
                    loginResult.postValue(ViewResult.Error(requestResult.exception))
                }
            }
        }
    }

    /**
     * Unlike the logins, afterUserChanged gets no session here.
     */
    fun logoffAccount() {
        launchOnIO {
            val requestResult = userRepository.logoff()
            when (requestResult) {
                is RequestResult.Success -> {
                    AppBizDataManager.afterUserChanged()
                    logoffResult.postValue(true)
                }
                is RequestResult.Error -> {
                    requestResult.exception?.message?.let {
                        if (it.isNotBlank()) {
                            withContext(Dispatchers.Main) {
                                ToastUtil.showToast(CDApplication.appContext, it)
                            }
                        }
                    }
                    // Posted after the toast, so false is reported even when no message was shown.
                    logoffResult.postValue(false)

                }
            }
        }
    }

    /**
     * Follows the same order as phoneLogin: AppBizDataManager is notified before loginResult is
     * posted.
     */
    fun loginWithPassword(account: String, password: String) {
        launchOnIO {
            val requestResult = userRepository.loginWithPassword(account, password)
            when (requestResult) {
                is RequestResult.Success -> {
                    AppBizDataManager.afterUserChanged(UserManager.userSession)
                    loginResult.postValue(ViewResult.Success(requestResult.value))
                }
                is RequestResult.Error -> {
                    loginResult.postValue(ViewResult.Error(requestResult.exception))
                }
            }
        }
    }

    /**
     * Shares verificationCodeResult with getBindPhoneVerificationCode.
     */
    fun getPhoneLoginVerificationCode(phone: String) {
        launchOnIO {
            val requestResult = userRepository.getPhoneLoginVerificationCode(phone)
            when (requestResult) {
                is RequestResult.Success -> {
                    verificationCodeResult.postValue(ViewResult.Success(requestResult.description))
                }
                is RequestResult.Error -> {
                    verificationCodeResult.postValue(ViewResult.Error(requestResult.exception))
                }
            }
        }
    }


    fun getBindPhoneVerificationCode(phone: String) {
        launchOnIO {
            val requestResult = userRepository.getBindPhoneVerificationCode(phone)
            when (requestResult) {
                is RequestResult.Success -> {
                    verificationCodeResult.postValue(ViewResult.Success(requestResult.description))
                }
                is RequestResult.Error -> {
                    verificationCodeResult.postValue(ViewResult.Error(requestResult.exception))
                }
            }
        }
    }

    /**
     * A successful reply is only passed on as Success when the page is marked to show.
     */
    fun getAppRatingPage() {
        launchOnIO {
            val requestResult = UserRepository.getInstance().getAppRatingPage(1)
            when (requestResult) {
                is RequestResult.Success -> {
                    if (requestResult.value?.isShow == true) {
                        appRatingPageResult.postValue(ViewResult.Success(requestResult.value))
                    } else {
                        // A null page or isShow false becomes an Error whose message is the server
                        // description, so observers treat "do not show" as failure.
                        appRatingPageResult.postValue(ViewResult.Error(Exception(requestResult.description)))
                    }
                }
                is RequestResult.Error -> {
                    appRatingPageResult.postValue(ViewResult.Error(requestResult.exception))
                }
            }
        }
    }

    /**
     * An empty list returns at once without starting a job or posting.
     */
    fun exposeRechargeCoinItemList(costKeys: ArrayList<String>) {
        if (costKeys.isEmpty()) {
            return
        }
        launchOnIO {
            // For example, ["a", "b"] is sent as "a,b".
            val rkeys = costKeys.joinToString(",")
            val fetchResult = PayBizManager.reportRechargeExposure(rkeys)
            if (fetchResult is RequestResult.Success) {
                // The qualifier is needed because the parameter costKeys shadows the field of the
                // same name; a failed report is dropped silently.
                this@UserCenterViewModel.costKeys.postValue(costKeys)
            }
        }
    }

    /**
     * Posts nothing; only what autoLogin updates changes.
     */
    fun checkUserCenterBenefitsPacket() {
        launchOnIO {
            // Refreshes the user four times, two seconds apart; any failure ends the loop
            try {
                // 0..3 runs four passes, and the delay also follows the last one, so the job lasts
                // about eight seconds plus request time.
                for (i in 0..3) {
                    UserRepository.getInstance().autoLogin()
                    delay((2000).toLong())
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Only the code is sent; no phone number is passed with it. On success autoLogin is awaited
     * before the description is posted.
     */
    fun bindPhone(verificationCode: String) {
        launchOnIO {
            val requestResult = userRepository.bindPhone(verificationCode)
            when (requestResult) {
                is RequestResult.Success -> {
                    userRepository.autoLogin()
                    bindPhoneResult.postValue(ViewResult.Success(requestResult.description))
                }
                is RequestResult.Error -> {
                    bindPhoneResult.postValue(ViewResult.Error(requestResult.exception))
                }
            }
        }
    }

    /**
     * Same order as bindPhone: autoLogin is awaited, then bindEmailResult receives the server
     * description or the error.
     */
    fun bindEmail(email: String) {
        launchOnIO {
            val requestResult = userRepository.bindEmail(email)
            when (requestResult) {
                is RequestResult.Success -> {
                    userRepository.autoLogin()
                    bindEmailResult.postValue(ViewResult.Success(requestResult.description))
                }
                is RequestResult.Error -> {
                    bindEmailResult.postValue(ViewResult.Error(requestResult.exception))
                }
            }
        }
    }

}
