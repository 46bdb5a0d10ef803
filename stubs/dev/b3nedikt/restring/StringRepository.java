// Stand-in for Restring (dev.b3nedikt.restring): where the replacement strings are kept, per locale and
// resource entry name.
package dev.b3nedikt.restring;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

public interface StringRepository {
    Set<Locale> getSupportedLocales();

    void setString(Locale locale, String key, CharSequence value);

    void setStrings(Locale locale, Map<String, ? extends CharSequence> strings);

    CharSequence getString(Locale locale, String key);

    Map<String, CharSequence> getStrings(Locale locale);

    void setQuantityString(Locale locale, String key, Map<PluralKeyword, ? extends CharSequence> quantityString);

    void setQuantityStrings(Locale locale, Map<String, ? extends Map<PluralKeyword, ? extends CharSequence>> quantityStrings);

    Map<PluralKeyword, CharSequence> getQuantityString(Locale locale, String key);

    Map<String, Map<PluralKeyword, CharSequence>> getQuantityStrings(Locale locale);

    void setStringArray(Locale locale, String key, CharSequence[] stringArray);

    void setStringArrays(Locale locale, Map<String, CharSequence[]> stringArrays);

    CharSequence[] getStringArray(Locale locale, String key);

    Map<String, CharSequence[]> getStringArrays(Locale locale);
}
