/*
 * Passes an Internal.IntList and a capacity to the list's mutableCopyWithCapacity and returns the
 * result as a ProtobufList.
 */
package androidx.datastore.preferences.protobuf;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwww {
    public static Internal.ProtobufList Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Internal.IntList list , int capacity) {
        return list.mutableCopyWithCapacity(capacity);
    }

}
