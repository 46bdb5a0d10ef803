package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

public final class ChainedMatcher extends Step {
    public final Expression first;
    public final Step second;

    public ChainedMatcher(final Expression first, final Step second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final ResultValue doEvaluate(final AdSettings settings, final Dispatcher2 bus) {
        while (this.first.evaluate(settings, bus).asBoolean()) {
            final ResultValue inner = this.second.evaluate(settings, bus);

            if (inner.numeric) {
                break;
            }
            if (inner.cacheHit) {
                return inner;
            }
        }

        return new ResultValue(null);
    }

    @Override
    public final int priority(AdSettings settings) {
        return 0;
    }

    @Override
    public final int depth() {
        return this.second.depth();
    }

    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!super.equals(o)) {
            return false;
        } else {
            ChainedMatcher that = (ChainedMatcher) o;
            if (this.first != null ? !this.first.equals(that.first) : that.first != null) {
                return false;
            } else {
                return this.second != null ? this.second.equals(that.second) : that.second == null;
            }
        }
    }

    public final int hashCode() {
        int result = this.first != null ? this.first.hashCode() : 0;
        result = 31 * result + (this.second != null ? this.second.hashCode() : 0);
        return result;
    }

    public final String toString() {
        return StringFog.decrypt("", "") + this.first
                + StringFog.decrypt("", "") + this.second;
    }
}
