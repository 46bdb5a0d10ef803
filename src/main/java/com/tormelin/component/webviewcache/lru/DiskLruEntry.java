package com.tormelin.component.webviewcache.lru;

import java.io.File;

public final class DiskLruEntry {

    public final DiskLruCache cache;

    public final String key;

    // True if this entry has ever been published.
    public boolean readable;

    // The ongoing edit or null if this entry is not being edited.
    public DiskLruEditor currentEditor;

    public DiskLruEntry(DiskLruCache diskLruCache, String key) {
        this.cache = diskLruCache;
        this.key = key;
        // One length per value index, sized from valueCount when the entry is created.
        this.lengths = new long[diskLruCache.valueCount];
    }

    /**
     * Lengths of this entry's files.
     */
    public final long[] lengths;

    /**
     * Returns the file for {@code index} in this file's clean state.
     */
    public final File getCleanFile(int index) {
        // The key is used verbatim in the file name. For example, key "abc", index 0 gives
        // "abc.0", and "abc.0.tmp" for the dirty file.
        return new File(this.cache.directory, this.key + "." + index);
    }

    /**
     * Returns the file for {@code index} in this file's dirty state.
     */
    public final File getDirtyFile(int index) {
        return new File(this.cache.directory, this.key + "." + index + ".tmp");
    }
}
