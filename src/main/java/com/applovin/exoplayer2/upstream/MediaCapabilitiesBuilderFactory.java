/*
 * Supplies a single static factory that returns a new ApplicationMediaCapabilities.Builder on
 * every call, without setting any capabilities on it.
 */
package com.applovin.exoplayer2.upstream;

import android.media.ApplicationMediaCapabilities;

public final class MediaCapabilitiesBuilderFactory {
  /** See {@link ApplicationMediaCapabilities.Builder}. */
  public static ApplicationMediaCapabilities.Builder createBuilder() {
    return new ApplicationMediaCapabilities.Builder();
  }
}
