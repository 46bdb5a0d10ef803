/*
 * Passes an Internal.BooleanList and a capacity to the list's mutableCopyWithCapacity and returns
 * the resulting ProtobufList.
 */
package androidx.datastore.preferences.protobuf;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
    public static Internal.ProtobufList Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Internal.BooleanList list , int capacity) {
        return list.mutableCopyWithCapacity(capacity);
    }

}
