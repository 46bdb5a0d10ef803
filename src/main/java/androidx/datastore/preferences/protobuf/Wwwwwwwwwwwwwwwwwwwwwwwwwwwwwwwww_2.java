/*
 * Passes an Internal.DoubleList and a capacity to the list's mutableCopyWithCapacity and returns
 * the resulting ProtobufList.
 */
package androidx.datastore.preferences.protobuf;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {

    public static Internal.ProtobufList Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Internal.DoubleList list , int capacity) {
        return list.mutableCopyWithCapacity(capacity);
    }

}
