/*
 * Converts a boolean into a numeric score, 1.0 for true and 0.0 for false, through one stateless
 * shared INSTANCE.
 */
package io.bidmachine.rendering.internal.detector.brokencreative;

public final class BooleanScoreConverter {

    public static final BooleanScoreConverter INSTANCE = new BooleanScoreConverter();

    private BooleanScoreConverter() { }


    public final double toScore(boolean value) {
        return value ? 1.0 : 0.0;
    }
}
