/*
 * Passes an Internal.FloatList and a capacity to the list's mutableCopyWithCapacity and returns
 * that ProtobufList.
 */
package androidx.datastore.preferences.protobuf;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww {


    public static Internal.ProtobufList Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(Internal.FloatList list , int capacity) {
        return list.mutableCopyWithCapacity(capacity);
    }


}
