/*
 * Returns the shared immutable empty map from Collections, whatever DataSource is passed in, null
 * included.
 */
package com.applovin.exoplayer2.upstream;

import java.util.Collections;
import java.util.Map;

public final class MetadataUtil {
  public static Map getEmptyMetadata(DataSource format) {
    return Collections.emptyMap();
  }
}
