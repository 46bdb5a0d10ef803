package androidx.emoji2.text;

import j$.util.stream.IntStream;
import j$.util.stream.IntStream$VivifiedWrapper;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

    /**
     * codePoints() merges each surrogate pair into one value; unpaired surrogates pass through
     * alone.
     */
    public static IntStream Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww( CharSequence charSequence) {
        return IntStream$VivifiedWrapper.convert(charSequence.codePoints());
    }

}
