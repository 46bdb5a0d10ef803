package com.ironsource.adqualitysdk.sdk.internal;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class StepSequence extends ExpressionNode {
    public final Step[] steps;

    public StepSequence(ArrayList list, byte depth) {
        super(depth);
        this.steps = new Step[list.size()];
        list.toArray(this.steps);
    }

    @Override
    public final ResultValue execute(final AdSettings c, final Dispatcher2 session) {
        ResultValue result = new ResultValue(null);
        AdSettings newContext = new AdSettings(new HashMap(), c, false);
        int index = c.index;
        c.index = 0;
        // Runs the steps in order, stopping early on a flagged result; the caller's index is restored either way
        for (Step step : this.steps) {
            result = step.evaluate(newContext, session);
            if (result.cacheHit || result.numeric || result.stop) {
                c.index = index;
                return result;
            }
            c.index++;
        }
        c.index = index;
        return result;
    }

    @Override
    public final int offsetOf(AdSettings context) {
        int contextSize = 1;
        for (int i = 0; i < context.index; i++) {
            contextSize += this.steps[i].sizeOf();
        }
        return contextSize;
    }

    @Override
    public final int sizeOf() {
        int size = 2;
        for (Step step : this.steps) {
            size += step.sizeOf();
        }
        return size;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        return Arrays.equals(this.steps, ((StepSequence) obj).steps);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.steps);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(StringFog.decrypt("", ""));
        for (Step step : this.steps) {
            int i = 0;
            while (i < this.depth) {
                sb.append("  ");
                i++;
            }
            sb.append(step.toString());
            sb.append("\n");
        }
        for (int i = 0; i < this.depth - 1; i++) {
            sb.append("  ");
        }
        sb.append(StringFog.decrypt("", ""));
        return sb.toString();
    }
}
