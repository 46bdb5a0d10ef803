/*
 * Exposes CharSequence.codePoints(), which joins each surrogate pair into one code point in the
 * stream.
 */
package androidx.emoji2.text;

import java.util.stream.IntStream;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

    public static IntStream Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww( CharSequence charSequence) {
        return charSequence.codePoints();
    }

}
