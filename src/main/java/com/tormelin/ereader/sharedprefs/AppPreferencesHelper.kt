/*
 * Gathers the app's SharedPrefsHelper stores behind one singleton so callers reach each store by
 * one getter. The settings and account stores come from other managers. The search, reading, pay
 * and business-config stores are each built by their create method on the first read of the lazy's
 * value, and that instance is reused afterwards. The history store name depends on the current
 * language, and the comment-privacy flag is one boolean in the business-config store.
 */
package com.tormelin.ereader.sharedprefs

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.business.prefs.SettingsPreferencesHelper
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.cache.SharedPrefsHelper

object AppPreferencesHelper {
    /**
     * Read once, when this object is first initialized, unlike the four lazily created stores
     * below.
     */
    @JvmField
    val settingsPrefs = SettingsPreferencesHelper.settingsPrefs

    @JvmField
    val searchPrefsLazy = lazy { createSearchPrefs() }
    @JvmField
    val readingPrefsLazy = lazy { createReadingPrefs() }
    @JvmField
    val payPrefsLazy = lazy { createPayPrefs() }
    @JvmField
    val appBizConfigsLazy = lazy{ createAppBizConfigs() }


    @JvmStatic
    fun createSearchPrefs() = SharedPrefsHelper(CDApplication.appContext, "search")

    @JvmStatic
    fun createReadingPrefs() = SharedPrefsHelper(CDApplication.appContext, "readingPrefs")

    @JvmStatic
    fun createPayPrefs() = SharedPrefsHelper(CDApplication.appContext, "payPrefs")

    @JvmStatic
    fun createAppBizConfigs() =
        SharedPrefsHelper(CDApplication.appContext, "appBizConfigs")

    fun setHasAgreedCommentPrivacy() {
        // The key spelling differs from the method names, so the setter and the reader below must
        // keep using this exact string.
        getAppBizConfigs().putBoolean("hasAgreeCommentPrivacy", true)
    }

    fun hasAgreedCommentPrivacy(): Boolean {
        // Returns false until setHasAgreedCommentPrivacy has stored true; nothing here ever sets
        // it back to false.
        return getAppBizConfigs().getBoolean("hasAgreeCommentPrivacy", false)
    }

    /** The signed-in account's file, the one UserManager keeps the user in. */
    fun getAccountPrefs(): SharedPrefsHelper = UserManager.accountPrefs

    fun getSettingsPrefs(): SharedPrefsHelper {
        return settingsPrefs
    }

    fun getAppBizConfigs(): SharedPrefsHelper {
        return appBizConfigsLazy.value
    }


    fun getHistoryPrefsName(): String {
        val langId = CDLanguageBizManager.currentLangId
        // The built-in language keeps the plain name "history", and any other language gets its id
        // appended: an id of 3 gives "history3", so each language has its own history file.
        return if (langId == CDLanguageBizManager.builtInLangId) {
            "history"
        } else {
            "history$langId"
        }
    }

    fun getReadingPrefs(): SharedPrefsHelper {
        return readingPrefsLazy.value
    }

    fun getPayPrefs(): SharedPrefsHelper {
        return payPrefsLazy.value
    }

    fun getSearchPrefs(): SharedPrefsHelper {
        return searchPrefsLazy.value
    }


}
