/*
 * Callback pair through which a rendering controller reports either readiness or failure with an
 * Error.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.model.Error;

public interface RenderingControllerListener {

    void onControllerReady(RenderingController controller);

    void onControllerError(RenderingController controller, Error error);
}
