// Stand-in for Restring (dev.b3nedikt.restring:restring), which Maven Central does not serve:
// strings set at run time (a language pack) replace the app's string resources, by resource name,
// in every context it wraps, for the locale it is set to.
package dev.b3nedikt.restring

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import java.util.Locale
import kotlin.concurrent.thread

object Restring {
    private var currentLocale: Locale = Locale.getDefault()
    private var stringRepository: StringRepository? = null

    /** Where the strings come from at start; the repository then keeps them. */
    interface StringsLoader {
        val locales: List<Locale>
        fun getStrings(locale: Locale): Map<String, CharSequence>
        fun getQuantityStrings(locale: Locale): Map<String, Map<PluralKeyword, CharSequence>>
        fun getStringArrays(locale: Locale): Map<String, Array<CharSequence>>
    }

    fun init(context: Context, config: RestringConfig) {
        val repository = config.stringRepository ?: return
        stringRepository = repository
        val loader = config.stringsLoader ?: return
        val load = {
            for (locale in loader.locales) {
                loader.getStrings(locale).takeIf { it.isNotEmpty() }?.let { repository.setStrings(locale, it) }
                loader.getQuantityStrings(locale).takeIf { it.isNotEmpty() }?.let { repository.setQuantityStrings(locale, it) }
                loader.getStringArrays(locale).takeIf { it.isNotEmpty() }?.let { repository.setStringArrays(locale, it) }
            }
        }
        if (config.loadAsync) thread { load() } else load()
    }

    fun getLocale(): Locale = currentLocale

    fun setLocale(locale: Locale) {
        currentLocale = locale
    }

    fun setStrings(locale: Locale, strings: Map<String, CharSequence>) {
        stringRepository?.setStrings(locale, strings)
    }

    fun wrapContext(base: Context): Context = object : ContextWrapper(base) {
        private val wrapped by lazy { RestringResources(base.resources) }
        override fun getResources(): Resources = wrapped
    }

    /** A string set for the current locale under the resource's name, or null. */
    internal fun stringFor(resources: Resources, id: Int): CharSequence? = try {
        stringRepository?.getString(currentLocale, resources.getResourceEntryName(id))
    } catch (e: Resources.NotFoundException) {
        null
    }

    @Suppress("DEPRECATION")
    private class RestringResources(private val base: Resources) :
        Resources(base.assets, base.displayMetrics, base.configuration) {
        // getString(id) and getString(id, args) read getText(id)
        override fun getText(id: Int): CharSequence = stringFor(base, id) ?: base.getText(id)
    }
}
