/*
 * Exposes CharSequence.chars(), which streams each UTF-16 char value as an int, leaving surrogate
 * pairs split.
 */
package androidx.emoji2.text;

import java.util.stream.IntStream;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

    public static IntStream Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww( CharSequence charSequence) {
        return charSequence.chars();
    }

}
