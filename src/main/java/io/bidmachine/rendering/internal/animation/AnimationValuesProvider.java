/*
 * Supplies the target animation values for a possibly null view and an event type, either resolved
 * or default, and may return null.
 */
package io.bidmachine.rendering.internal.animation;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.rendering.model.AnimationEventType;

public interface AnimationValuesProvider {

    @Nullable
    AdAnimationValues resolveValues(@Nullable View view,
                                    @NonNull AnimationEventType eventType);

    @Nullable
    AdAnimationValues resolveDefaultValues(@Nullable View view,
                                           @NonNull AnimationEventType eventType);

}
