/*
 * Callbacks an ad element view uses to report load, show and render errors, being shown and being
 * dismissed, passing itself each time.
 */
package io.bidmachine.rendering.internal.adform;

import io.bidmachine.rendering.model.Error;

public interface AdElementListener {

    void onLoadError(BaseAdElementView view, Error error);

    void onShown(BaseAdElementView view);

    void onShowError(BaseAdElementView view, Error error);

    void onRenderError(BaseAdElementView view, Error error);

    void onDismissed(BaseAdElementView view);

}
