/*
 * Stores app-wide settings (privacy consent, chosen gender, language id, first-install flag) in
 * one preferences store named "settings". Each setter writes a key and its getter reads the same
 * key back, using a fallback when nothing was stored. The key constants are public, so other code
 * can reach the same entries.
 */
package com.tormelin.ereader.core.business.prefs

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.cache.SharedPrefsHelper

object SettingsPreferencesHelper {

    const val KEY_IS_AGREED_PRIVACY = "isAgreedPrivacy"
    const val DEF_IS_AGREED_PRIVACY = false

    const val KEY_CHOSEN_GENDER = "chosedGender"
    const val DEF_CHOSEN_GENDER = 0

    const val KEY_CURRENT_LANG_ID = "currentLangId"

    /**
     * Only the stored key strings persist, and this one differs from its constant name. Changing a
     * string would leave earlier values unreachable, and getters would return their defaults.
     */
    const val KEY_IS_FIRST_INSTALL = "isFirstLaunch"
    const val DEF_IS_FIRST_INSTALL: Boolean = true

    const val KEY_APP_VERSION_CODE="appVersionCode"
    const val KEY_APP_VERSION_NAME="appVersionName"

    private const val PREFS_NAME = "settings"

    /**
     * Built on first access, so CDApplication.appContext must already be set before any getter or
     * setter runs.
     */
    val settingsPrefs by lazy {
        SharedPrefsHelper(CDApplication.appContext, PREFS_NAME)
    }

    fun setChosenGender(chosenGender: Int) {
        settingsPrefs.putInt(KEY_CHOSEN_GENDER, chosenGender)
    }

    fun getChosenGender(): Int {
        return settingsPrefs.getInt(KEY_CHOSEN_GENDER, DEF_CHOSEN_GENDER)
    }

    fun setCurrentLangId(langId: Int) {
        settingsPrefs.putInt(KEY_CURRENT_LANG_ID, langId)
    }

    fun getCurrentLangId(): Int {
        // Returns -1 when no language id has been saved yet.
        return settingsPrefs.getInt(KEY_CURRENT_LANG_ID, -1)
    }

    fun setAgreedPrivacy(isAgreed: Boolean) {
        settingsPrefs.putBoolean(KEY_IS_AGREED_PRIVACY, isAgreed)
    }

    fun isAgreedPrivacy(): Boolean {
        return settingsPrefs.getBoolean(KEY_IS_AGREED_PRIVACY, DEF_IS_AGREED_PRIVACY)
    }

    fun setFirstInstall(isFirstInstall: Boolean) {
        settingsPrefs.putBoolean(KEY_IS_FIRST_INSTALL, isFirstInstall)
    }

    fun isFirstInstall(): Boolean {
        // Defaults to true, so a fresh install reads true until setFirstInstall(false) is written.
        return settingsPrefs.getBoolean(KEY_IS_FIRST_INSTALL, DEF_IS_FIRST_INSTALL)
    }
}
