package androidx.emoji2.text;

import j$.util.stream.IntStream;
import j$.util.stream.IntStream$VivifiedWrapper;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

    /**
     * chars() yields UTF-16 code units, so one surrogate pair becomes two values.
     */
    public static IntStream Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww( CharSequence charSequence) {
        return IntStream$VivifiedWrapper.convert(charSequence.chars());
    }

}
