/*
 * Wraps the Android RouteDiscoveryPreference.Builder constructor, passing the raw list of
 * preferred features and the active-scan flag straight through unchanged.
 */
package com.google.android.gms.internal.ads;

import android.media.RouteDiscoveryPreference;

import java.util.List;

public final class Kkkkkkkkkkkkkkkkkk {

  public static RouteDiscoveryPreference.Builder Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(
      List preferredFeatures, boolean activeScan) {
    return new RouteDiscoveryPreference.Builder(preferredFeatures, activeScan);
  }
}
