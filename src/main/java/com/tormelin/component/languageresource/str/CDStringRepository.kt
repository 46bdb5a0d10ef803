/*
 * Keeps per-locale overrides for strings, plural strings and string arrays in memory and serves
 * them through Restring's StringRepository interface. Every setter first creates the locale's
 * inner map and records the locale as supported, so a locale appears there once anything is stored
 * for it and is never removed. getString follows "@string/" references between stored strings.
 * getStringArray builds arrays from the app's array resources, substitutes stored strings for
 * referenced items, and caches the outcome per key.
 */
package com.tormelin.component.languageresource.str

import android.content.Context
import android.util.TypedValue
import dev.b3nedikt.restring.PluralKeyword
import dev.b3nedikt.restring.StringRepository
import java.util.Locale

class CDStringRepository(private val context: Context) : StringRepository {

    companion object {
        const val STRING_PREFIX = "@string/"
    }

    private val strings: MutableMap<Locale, MutableMap<String, CharSequence>> = mutableMapOf()
    private val quantityStrings: MutableMap<Locale, MutableMap<String, Map<PluralKeyword, CharSequence>>> =
        mutableMapOf()
    /**
     * Besides real arrays, this holds empty arrays that getStringArray stores to mark keys it has
     * already resolved.
     */
    private val stringArrays: MutableMap<Locale, MutableMap<String, Array<CharSequence>>> =
        mutableMapOf()

    private val _supportedLocales = mutableSetOf<Locale>()

    override fun getSupportedLocales(): Set<Locale> {
        return _supportedLocales
    }

    private fun initLocales(locale: Locale) {
        if (supportedLocales.contains(locale).not()) {
            _supportedLocales.add(locale)
        }
    }

    private fun initQuantityStringsAndLocales(locale: Locale) {
        if (quantityStrings.containsKey(locale).not()) {
            quantityStrings[locale] = mutableMapOf()
        }
        initLocales(locale)
    }

    private fun initStringArraysAndLocales(locale: Locale) {
        if (stringArrays.containsKey(locale).not()) {
            stringArrays[locale] = mutableMapOf()
        }
        initLocales(locale)
    }

    private fun initStringsAndLocales(locale: Locale) {
        if (strings.containsKey(locale).not()) {
            strings[locale] = mutableMapOf()
        }
        initLocales(locale)
    }

    /**
     * Only the string-array cache for the locale is emptied, so getStringArray rebuilds those
     * arrays on next use; strings and quantity strings stay, and the locale stays recorded as
     * supported.
     */
    fun clear(locale: Locale) {
        setStringArrays(locale, hashMapOf())
    }

    override fun getQuantityString(
        locale: Locale,
        key: String
    ): Map<PluralKeyword, CharSequence>? {
        return quantityStrings[locale]?.get(key)
    }

    override fun getQuantityStrings(locale: Locale): Map<String, Map<PluralKeyword, CharSequence>> =
        quantityStrings[locale]?.toMap() ?: emptyMap()

    // Follows "@string/<name>" references until a plain value is reached.
    override fun getString(locale: Locale, key: String): CharSequence? {
        // A cycle of "@string/" references ends this loop once a key repeats; the catch only
        // covers thrown exceptions.
        return try {
            // Example: with "a" -> "@string/b" and "b" -> "Hi", the loop reads "a", moves to "b"
            // and returns "Hi". If "b" is absent it returns null. With "b" -> "@string/a" it stops
            // on the repeated "a" and returns "@string/a".
            var thekey: String? = key;
            var ss: CharSequence? = null;
            val visited = mutableSetOf<String>()
            while (thekey != null && visited.add(thekey)) {
                ss = strings[locale]?.get(thekey)
                if (ss != null && ss.toString().startsWith(STRING_PREFIX))
                    thekey = ss.toString().substring(STRING_PREFIX.length)
                else
                    thekey = null
            }
            ss
        } catch (_: Exception) {
            strings[locale]?.get(key)

        }
    }

    override fun getStringArray(locale: Locale, key: String): Array<CharSequence>? {
        // A cached empty array means an earlier call found no stored string to substitute, so null
        // is returned without reading resources again.
        var outArray = getStringArrays(locale)[key]
        if (outArray != null) {
            return if (outArray.isEmpty()) null else outArray;
        }

        var hasNewString = false
        try {
            val resources = context.resources
            // getIdentifier yields 0 for an unknown name, and obtainTypedArray then throws; the
            // catch turns that into a cached empty array and a null result.
            val resId = resources.getIdentifier(key, "array", context.packageName)
            val typedArray = resources.obtainTypedArray(resId)
            val value = TypedValue()
            val array = mutableListOf<CharSequence>()
            val length = typedArray.length()
            for (key in 0 until length)
                if (typedArray.getValue(key, value)) {

                    // Items without a resource id are literal text. Referenced items are looked up
                    // in this repository by entry name: an item "@string/ok" with a stored "ok" ->
                    // "Okay" yields "Okay" and sets hasNewString.
                    val valNow = if (value.resourceId <= 0) {
                        value.string
                    } else {
                        var iString = getString(
                            locale, resources.getResourceEntryName(value.resourceId)
                        )
                        if (iString == null) {
                            value.string
                        } else {
                            hasNewString = true
                            iString
                        }
                    }
                    // Items whose value.string is null are dropped, so the result can be shorter
                    // than the resource array.
                    if (valNow != null) {
                        array.add(valNow)
                    }
                }

            if (array.isNotEmpty()) {
                outArray = array.toTypedArray()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            hasNewString = false
        }
        // An empty array is cached to mark the key as already resolved without overrides.
        if (hasNewString && outArray != null && outArray.isNotEmpty()) {
            setStringArray(locale, key, outArray)
        } else {
            setStringArray(locale, key, arrayOf())
        }
        // The first call returns the array built from resources even when the empty marker was
        // cached, while later calls for that key return null.
        return outArray
    }

    /**
     * Returns the stored map itself rather than a copy, empty marker arrays included.
     */
    override fun getStringArrays(locale: Locale): Map<String, Array<CharSequence>> {
        return stringArrays[locale] ?: emptyMap()
    }

    override fun getStrings(locale: Locale): Map<String, CharSequence> =
        strings[locale]?.toMap() ?: emptyMap()

    /**
     * Adds or replaces the key in the locale's map; other keys for that locale are kept.
     */
    override fun setQuantityString(
        locale: Locale,
        key: String,
        quantityString: Map<PluralKeyword, CharSequence>
    ) {
        initQuantityStringsAndLocales(locale)
        quantityStrings[locale]?.run {
            put(key, quantityString)
        }
    }

    override fun setQuantityStrings(
        locale: Locale,
        quantityStrings: Map<String, Map<PluralKeyword, CharSequence>>
    ) {
        initQuantityStringsAndLocales(locale)
        // The parameter shadows the field, hence "this."; all existing entries for the locale are
        // replaced.
        this.quantityStrings[locale]?.run {
            clear()
            putAll(quantityStrings)
        }
    }

    override fun setString(locale: Locale, key: String, value: CharSequence) {
        initStringsAndLocales(locale)
        strings[locale]?.run {
            put(key, value)
        }
    }

    /**
     * Adds or replaces the key in this locale's map; arrays stored for other keys are kept.
     */
    override fun setStringArray(locale: Locale, key: String, stringArray: Array<CharSequence>) {
        initStringArraysAndLocales(locale)
        stringArrays[locale]?.run {
            put(key, stringArray)
        }
    }

    override fun setStringArrays(
        locale: Locale,
        stringArrays: Map<String, Array<CharSequence>>
    ) {
        initStringArraysAndLocales(locale)
        this.stringArrays[locale]?.run {
            clear()
            putAll(stringArrays)
        }
    }

    override fun setStrings(locale: Locale, strings: Map<String, CharSequence>) {
        initStringsAndLocales(locale)
        this.strings[locale]?.run {
            clear()
            putAll(strings)
        }
    }
}
