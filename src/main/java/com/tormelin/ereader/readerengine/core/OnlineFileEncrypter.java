package com.tormelin.ereader.readerengine.core;

import java.io.File;

/**
 * The chapter-file cipher that BaseTxtFileReader asks about. The cipher itself is not in the
 * sources: chapters are served in plain form, so no file counts as encrypted and none is decoded.
 */
public class OnlineFileEncrypter {

    /**
     * Always false, whatever the name.
     */
    public static boolean isEncrypted(String name) {
        return false;
    }

    /** The key hidden in the file's tail; -1 when none is found. */
    public static int findKey(File file, int tailCount, int searchLength) {
        // Always -1, so no key is ever found.
        return -1;
    }

    public static void decrypt(int key, byte[] buffer, int offset, int length, int filePosition) {
        // Every call throws, whatever the arguments.
        throw new UnsupportedOperationException("chapter cipher not available");
    }
}
