// Stand-in for Restring (dev.b3nedikt.restring): replaces an app's string resources at run time. A context
// from wrapContext answers getText/getString/getStringArray with the repository's string for the current
// locale and the resource's entry name, where it has one, else with the APK's.
package dev.b3nedikt.restring

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import java.util.Locale

object Restring {
    interface StringsLoader {
        val locales: List<Locale>
        fun getStrings(locale: Locale): Map<String, CharSequence>
        fun getQuantityStrings(locale: Locale): Map<String, Map<PluralKeyword, CharSequence>>
        fun getStringArrays(locale: Locale): Map<String, Array<CharSequence>>
    }

    @Volatile
    private var locale: Locale = Locale.getDefault()
    private var repository: StringRepository? = null

    fun init(context: Context, config: RestringConfig) {
        val repository = config.stringRepository ?: return
        this.repository = repository
        val loader = config.stringsLoader ?: return
        val load = Runnable {
            for (locale in loader.locales) {
                loader.getStrings(locale).takeIf { it.isNotEmpty() }?.let { repository.setStrings(locale, it) }
                loader.getQuantityStrings(locale).takeIf { it.isNotEmpty() }?.let { repository.setQuantityStrings(locale, it) }
                loader.getStringArrays(locale).takeIf { it.isNotEmpty() }?.let { repository.setStringArrays(locale, it) }
            }
        }
        if (config.loadAsync) Thread(load).start() else load.run()
    }

    fun getLocale(): Locale = locale

    fun setLocale(locale: Locale) {
        this.locale = locale
    }

    fun setStrings(locale: Locale, strings: Map<String, CharSequence>) {
        repository?.setStrings(locale, strings)
    }

    fun wrapContext(context: Context): Context = object : ContextWrapper(context) {
        private val resources by lazy { RestringResources(context.resources) }
        override fun getResources(): Resources = resources
    }

    /**
     * getQuantityText is not overridden, so plurals stored through setQuantityStrings still come
     * from the APK, unlike Restring, which also serves quantity strings.
     */
    @Suppress("DEPRECATION")
    private class RestringResources(private val base: Resources) :
        Resources(base.assets, base.displayMetrics, base.configuration) {
        private fun key(id: Int): String? = try {
            base.getResourceEntryName(id)
        } catch (e: NotFoundException) {
            null
        }

        private fun text(id: Int): CharSequence? = key(id)?.let { repository?.getString(locale, it) }

        private fun textArray(id: Int): Array<CharSequence>? = key(id)?.let { repository?.getStringArray(locale, it) }

        override fun getText(id: Int): CharSequence = text(id) ?: base.getText(id)

        override fun getText(id: Int, def: CharSequence?): CharSequence? = text(id) ?: base.getText(id, def)

        override fun getTextArray(id: Int): Array<CharSequence> = textArray(id) ?: base.getTextArray(id)

        override fun getStringArray(id: Int): Array<String> =
            textArray(id)?.map { it.toString() }?.toTypedArray() ?: base.getStringArray(id)
    }
}
