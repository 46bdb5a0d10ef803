package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

/**
 * A pair of {@link Expression}s.
 */
public abstract class Pair2 extends Expression {
    public final Expression first;
    public final Expression second;

    public Pair2(final Expression first, final Expression second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!super.equals(object)) return false;

        Pair2 pair = (Pair2) object;

        if (first != null ? !first.equals(pair.first) : pair.first != null) return false;
        return second != null ? second.equals(pair.second) : pair.second == null;

    }

    @Override
    public int hashCode() {
        int result = first != null ? first.hashCode() : 0;
        result = 31 * result + (second != null ? second.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return StringBuilderUtils.appendDecrypted(
                "5w==\n",
                "uluKqkB7cIs=\n",
                new StringBuilder().append(
                        first.toString()
                ).append(
                        StringFog.decrypt(
                                "",
                                "")
                ).append(
                        second.toString()
                )
        );
    }

}
