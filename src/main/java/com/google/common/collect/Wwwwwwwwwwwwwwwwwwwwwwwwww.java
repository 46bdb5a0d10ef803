/*
 * Static helpers return the four maps of a SortedMapDifference: entries differing, entries in
 * common, entries only on the left and entries only on the right. Each calls the matching _2
 * method and returns it as a plain Map.
 */
package com.google.common.collect;

import java.util.Map;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwww {

  public static Map Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SortedMapDifference instance) {
    return instance.entriesDiffering_2();
  }
  public static Map Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SortedMapDifference instance) {
    return instance.entriesInCommon_2();
  }
  public static Map Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SortedMapDifference instance) {
    return instance.entriesOnlyOnLeft_2();
  }
  public static Map Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(SortedMapDifference instance) {
    return instance.entriesOnlyOnRight_2();
  }

}
