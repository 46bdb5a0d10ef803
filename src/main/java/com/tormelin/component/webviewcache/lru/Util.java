package com.tormelin.component.webviewcache.lru;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class Util {
    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    private Util() {
    }

    /** Deletes the contents of {@code dir}, recursively; a missing dir has nothing to delete. */
    public static void deleteContents(File dir) {
        // listFiles gives null when dir is missing, is not a directory or cannot be read; then
        // there is nothing to delete.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // A directory must be emptied first, since delete does not remove a non-empty one.
                deleteContents(file);
            }
            file.delete();
        }
    }
}
