/*
 * Returns the result of values_2 on a BiMap, typed as a plain Collection.
 */
package com.google.common.collect;

import java.util.Collection;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
  public static Collection Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(BiMap instance) {
    return instance.values_2();
  }
}
