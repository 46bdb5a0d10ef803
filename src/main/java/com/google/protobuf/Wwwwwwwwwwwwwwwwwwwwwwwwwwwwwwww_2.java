/*
 * Gets a mutable copy of a FloatList with the given capacity by calling mutableCopyWithCapacity on
 * it.
 */
package com.google.protobuf;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
    public static Internal.ProtobufList Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Internal.FloatList floatList, int capacity) {
        return floatList.mutableCopyWithCapacity(capacity);
    }
}
