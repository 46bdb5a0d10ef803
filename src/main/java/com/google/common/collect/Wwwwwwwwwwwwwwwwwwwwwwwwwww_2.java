/*
 * Static helpers pass replaceValues, removeAll, get and entries calls on a SetMultimap to
 * replaceValues_2, removeAll_2, get_2 and entries_2, returning each result typed as a plain
 * Collection. Arguments are passed through unchanged.
 */
package com.google.common.collect;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Collection;

import javax.annotation.CheckForNull;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

  @CanIgnoreReturnValue
  public static Collection Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SetMultimap instance, @ParametricNullness Object key, Iterable values){
    return instance.replaceValues_2(key, values);
  }

  @CanIgnoreReturnValue
  public static Collection Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SetMultimap instance, @CheckForNull Object key){
    return instance.removeAll_2(key);
  }

  public static Collection Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SetMultimap instance, @ParametricNullness Object key){
    return instance.get_2(key);
  }

  public static Collection Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SetMultimap instance){
    return instance.entries_2();
  }

}
