/*
 * Passes straight through to the given HttpDataSource.Factory, returning whatever DataSource its
 * createDataSource call yields; a null factory throws NullPointerException.
 */
package com.applovin.exoplayer2.upstream;

public final class TrackSelectionUtil {
  /** See {@link HttpDataSource.Factory#createDataSource()}. */
  public static DataSource getFormat(HttpDataSource.Factory selection) {
    return selection.createDataSource();
  }
}
