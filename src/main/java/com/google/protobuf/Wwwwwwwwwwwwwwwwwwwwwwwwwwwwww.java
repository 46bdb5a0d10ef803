/*
 * Gets a mutable copy of a LongList with the given capacity by calling mutableCopyWithCapacity on
 * it.
 */
package com.google.protobuf;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww {
	public static Internal.ProtobufList Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Internal.LongList longList, int capacity) {
		return longList.mutableCopyWithCapacity(capacity);
	}
}
