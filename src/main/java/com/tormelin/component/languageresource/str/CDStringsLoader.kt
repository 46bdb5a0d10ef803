/*
 * Acts as Restring's initial strings loader. It reports the locales from
 * CDLanguageResourceManager.supportedLocales and returns empty maps for strings, quantity strings
 * and string arrays, so nothing is preloaded.
 */
package com.tormelin.component.languageresource.str

import com.tormelin.component.languageresource.CDLanguageResourceManager
import dev.b3nedikt.restring.PluralKeyword
import dev.b3nedikt.restring.Restring
import java.util.Locale

object CDStringsLoader : Restring.StringsLoader {
    /**
     * Holds the same list object, read when this object is first initialized.
     */
    override val locales: ArrayList<Locale> = CDLanguageResourceManager.supportedLocales

    override fun getQuantityStrings(locale: Locale): Map<String, Map<PluralKeyword, CharSequence>> {
        return emptyMap<String, Map<PluralKeyword, CharSequence>>()
    }

    override fun getStringArrays(locale: Locale): Map<String, Array<CharSequence>> {
        return emptyMap<String, Array<CharSequence>>()
    }

    override fun getStrings(locale: Locale): Map<String, CharSequence> {
        return emptyMap<String, CharSequence>();
    }

}
