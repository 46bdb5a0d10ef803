/*
 * Stores each key's values as files in one directory and records every change as a line in an
 * append-only journal, from which open rebuilds the entry map and total size. A write starts with
 * edit, which logs DIRTY, and ends with completeEdit, which renames dirty files to clean ones and
 * logs CLEAN with their lengths, or REMOVE; get logs READ. The access-ordered map keeps the least
 * recently used key first, and size tracks the bytes of clean files. Once size passes maxSize or
 * redundant lines pile up, the trim task is queued on a single background thread.
 */
package com.tormelin.component.webviewcache.lru;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A cache of files on disk, bounded by their total size: the least recently used entries are evicted
 * first. Each entry holds {@code valueCount} files; a journal ("CLEAN key lengths", "DIRTY key",
 * "REMOVE key", "READ key") keeps the entries across runs.
 */
public final class DiskLruCache implements Closeable {

    public static final OutputStream NULL_OUTPUT_STREAM = new NullOutputStream();

    public final File directory;
    public final int valueCount;
    /**
     * Public and writable: CDWebView.disk changes it and calls flush to apply it.
     */
    public long maxSize;
    /**
     * Sum of the recorded lengths of every value of every entry, in bytes.
     */
    public long size;
    /**
     * Journal lines beyond one per entry: each READ, completed edit and REMOVE adds one, and
     * journalRebuildRequired compares the count with the number of entries.
     */
    public int redundantOpCount;
    /**
     * Null once closed; checkNotClosed uses that as the closed flag.
     */
    public Writer journalWriter;
    /**
     * The true flag orders by access, so each lruEntries.get, even during journal replay, moves
     * that key to the end.
     */
    public final LinkedHashMap<String, DiskLruEntry> lruEntries = new LinkedHashMap<>(0, 0.75f, true);

    private final File journalFile;
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private final Callable<Object> cleanupCallable = new TrimToSizeCallable(this);

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
        this.journalFile = new File(directory, "journal");
    }

    /**
     * A journal that fails to parse wipes the directory and starts empty; either way, the journal
     * is then rewritten compactly and left open for appending.
     */
    public static DiskLruCache open(File directory, int valueCount, long maxSize) throws IOException {
        DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
        directory.mkdirs();
        if (cache.journalFile.exists()) {
            try {
                cache.readJournal();
            } catch (IOException | RuntimeException e) {
                Util.deleteContents(directory);
                cache.lruEntries.clear();
                cache.size = 0;
            }
        }
        cache.rebuildJournal();
        return cache;
    }

    private void readJournal() throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(journalFile), Util.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines split on single spaces, so keys must contain none; a blank line has no
                // second field and throws, which makes open wipe the cache.
                String[] parts = line.split(" ");
                String key = parts[1];
                if (parts[0].equals("REMOVE")) {
                    lruEntries.remove(key);
                    continue;
                }
                DiskLruEntry entry = lruEntries.get(key);
                if (entry == null) {
                    entry = new DiskLruEntry(this, key);
                    lruEntries.put(key, entry);
                }
                if (parts[0].equals("CLEAN")) {
                    entry.readable = true;
                    entry.currentEditor = null;
                    for (int i = 0; i < valueCount; i++) {
                        // Lengths follow the key: with two values, CLEAN k 120 45 gives lengths
                        // 120 and 45; a line with fewer fields throws, and open wipes the cache.
                        entry.lengths[i] = Long.parseLong(parts[2 + i]);
                    }
                } else if (parts[0].equals("DIRTY")) {
                    // A DIRTY with no later CLEAN or REMOVE leaves an editor set, which marks an
                    // interrupted edit.
                    entry.currentEditor = new DiskLruEditor(this, entry);
                }
            }
        }
        // An edit that never completed leaves files of no use: drop them.
        for (DiskLruEntry entry : new ArrayList<>(lruEntries.values())) {
            // Interrupted entries lose both their files; the rest add their lengths, so CLEAN a
            // 100 20 and CLEAN b 300 10 give a size of 430.
            if (entry.currentEditor != null) {
                entry.currentEditor = null;
                for (int i = 0; i < valueCount; i++) {
                    entry.getCleanFile(i).delete();
                    entry.getDirtyFile(i).delete();
                }
                lruEntries.remove(entry.key);
            } else {
                for (long length : entry.lengths) {
                    size += length;
                }
            }
        }
    }

    /** Writes a journal holding only the current entries, in place of the old one. */
    public synchronized void rebuildJournal() throws IOException {
        if (journalWriter != null) {
            journalWriter.close();
        }
        // Writing to a separate file and then renaming it keeps the old journal whole if writing
        // stops partway.
        File tmp = new File(directory, "journal.tmp");
        try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmp), Util.UTF_8))) {
            for (DiskLruEntry entry : lruEntries.values()) {
                // Entries under edit are written as DIRTY, so after a restart they are discarded
                // unless a CLEAN follows.
                writer.write(entry.currentEditor != null ? "DIRTY " + entry.key + '\n' : cleanLine(entry));
            }
        }
        if (!tmp.renameTo(journalFile)) {
            throw new IOException("cannot rename " + tmp);
        }
        journalWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFile, true), Util.UTF_8));
    }

    private String cleanLine(DiskLruEntry entry) {
        StringBuilder line = new StringBuilder("CLEAN ").append(entry.key);
        for (long length : entry.lengths) {
            line.append(' ').append(length);
        }
        return line.append('\n').toString();
    }

    /** Redundant lines are dropped once they reach 2000 and outnumber the entries. */
    public boolean journalRebuildRequired() {
        // For example, 2500 redundant lines with 300 entries returns true, while 2500 with 3000
        // entries returns false.
        return redundantOpCount >= 2000 && redundantOpCount >= lruEntries.size();
    }

    /** Returns a snapshot of the entry {@code key}, or null when it is absent or not readable. */
    public synchronized DiskLruSnapshot get(String key) throws IOException {
        checkNotClosed();
        DiskLruEntry entry = lruEntries.get(key);
        if (entry == null || !entry.readable) {
            return null;
        }
        InputStream[] streams = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                streams[i] = new FileInputStream(entry.getCleanFile(i));
            }
        } catch (FileNotFoundException e) {
            new DiskLruSnapshot(streams).close();
            return null;
        }
        // Unlike edit, the READ line is not flushed here; it reaches disk on the writer's next
        // flush.
        redundantOpCount++;
        journalWriter.append("READ ").append(key).append('\n');
        if (journalRebuildRequired()) {
            executorService.submit(cleanupCallable);
        }
        return new DiskLruSnapshot(streams);
    }

    /** Returns an editor for the entry {@code key}, or null when another edit is in progress. */
    public synchronized DiskLruEditor edit(String key) throws IOException {
        checkNotClosed();
        DiskLruEntry entry = lruEntries.get(key);
        // A new key joins the map at once but stays unreadable, so get returns null for it until a
        // successful completeEdit.
        if (entry == null) {
            entry = new DiskLruEntry(this, key);
            lruEntries.put(key, entry);
        } else if (entry.currentEditor != null) {
            return null;
        }
        DiskLruEditor editor = new DiskLruEditor(this, entry);
        entry.currentEditor = editor;
        // DIRTY is flushed before any value is written, so a crash mid-write leaves the entry
        // marked incomplete, and readJournal deletes its files.
        journalWriter.write("DIRTY " + key + '\n');
        journalWriter.flush();
        return editor;
    }

    public synchronized void completeEdit(DiskLruEditor editor, boolean success) throws IOException {
        DiskLruEntry entry = editor.entry;
        // An editor that is no longer the entry's current one, such as one already completed, is
        // rejected.
        if (entry.currentEditor != editor) {
            throw new IllegalStateException();
        }
        // A first edit that left out a value publishes nothing.
        if (success && !entry.readable) {
            // With two values and only value 0 written, success turns false: the dirty file is
            // deleted and the new entry removed. A readable entry instead keeps its old file for
            // any value left out.
            for (int i = 0; i < valueCount; i++) {
                if (!editor.written[i] || !entry.getDirtyFile(i).exists()) {
                    success = false;
                    break;
                }
            }
        }
        for (int i = 0; i < valueCount; i++) {
            File dirty = entry.getDirtyFile(i);
            if (success && dirty.exists()) {
                File clean = entry.getCleanFile(i);
                dirty.renameTo(clean);
                long newLength = clean.length();
                // Size changes by the difference: replacing an old length of 100 with 150 adds 50.
                size = size - entry.lengths[i] + newLength;
                entry.lengths[i] = newLength;
            } else {
                dirty.delete();
            }
        }
        redundantOpCount++;
        entry.currentEditor = null;
        // A readable entry survives a failed edit, with its old lengths logged again as CLEAN; an
        // entry that was never published is dropped with a REMOVE line.
        if (entry.readable || success) {
            entry.readable = true;
            journalWriter.write(cleanLine(entry));
        } else {
            lruEntries.remove(entry.key);
            journalWriter.write("REMOVE " + entry.key + '\n');
        }
        journalWriter.flush();
        // Trimming runs later on the executor thread, so size can stay above maxSize for a while.
        if (size > maxSize || journalRebuildRequired()) {
            executorService.submit(cleanupCallable);
        }
    }

    /** Drops the entry {@code key}; an entry under edit stays. */
    public synchronized boolean removeEntry(String key) throws IOException {
        checkNotClosed();
        DiskLruEntry entry = lruEntries.get(key);
        // False is returned, and nothing changes, for an unknown key or one under edit.
        if (entry == null || entry.currentEditor != null) {
            return false;
        }
        for (int i = 0; i < valueCount; i++) {
            entry.getCleanFile(i).delete();
            size -= entry.lengths[i];
            entry.lengths[i] = 0;
        }
        redundantOpCount++;
        journalWriter.append("REMOVE ").append(key).append('\n');
        lruEntries.remove(key);
        if (journalRebuildRequired()) {
            executorService.submit(cleanupCallable);
        }
        return true;
    }

    /** Evicts down to maxSize now and writes the journal out. */
    public synchronized void flush() throws IOException {
        checkNotClosed();
        try {
            // Runs the trim task on the calling thread, so eviction is done when flush returns;
            // its failures surface as IOException.
            cleanupCallable.call();
        } catch (Exception e) {
            throw new IOException(e);
        }
        journalWriter.flush();
    }

    private void checkNotClosed() {
        if (journalWriter == null) {
            throw new IllegalStateException("cache is closed");
        }
    }

    @Override
    public synchronized void close() throws IOException {
        if (journalWriter == null) {
            return;
        }
        // The values are copied because aborting a never-published entry removes it from the map
        // during the loop.
        for (DiskLruEntry entry : new ArrayList<>(lruEntries.values())) {
            if (entry.currentEditor != null) {
                completeEdit(entry.currentEditor, false);
            }
        }
        journalWriter.close();
        journalWriter = null;
    }

    /** Closes the cache and deletes all of its files. */
    public void delete() throws IOException {
        // Calling this on a closed cache still deletes the files, since close returns at once.
        close();
        Util.deleteContents(directory);
    }
}
