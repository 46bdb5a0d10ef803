// Stand-in for Restring's string store (dev.b3nedikt.restring, not served on Maven Central):
// the strings, plurals and arrays set at run time, by locale and resource name.
package dev.b3nedikt.restring;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

public interface StringRepository {
    Set<Locale> getSupportedLocales();

    CharSequence getString(Locale locale, String key);

    Map<String, CharSequence> getStrings(Locale locale);

    void setString(Locale locale, String key, CharSequence value);

    void setStrings(Locale locale, Map<String, ? extends CharSequence> strings);

    Map<PluralKeyword, CharSequence> getQuantityString(Locale locale, String key);

    Map<String, Map<PluralKeyword, CharSequence>> getQuantityStrings(Locale locale);

    void setQuantityString(Locale locale, String key, Map<PluralKeyword, ? extends CharSequence> quantityString);

    void setQuantityStrings(Locale locale, Map<String, ? extends Map<PluralKeyword, ? extends CharSequence>> quantityStrings);

    CharSequence[] getStringArray(Locale locale, String key);

    Map<String, CharSequence[]> getStringArrays(Locale locale);

    void setStringArray(Locale locale, String key, CharSequence[] stringArray);

    void setStringArrays(Locale locale, Map<String, CharSequence[]> stringArrays);
}
