/*
 * Declares an empty final class with no members to call.
 */
package androidx.emoji2.text.flatbuffer;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
}
