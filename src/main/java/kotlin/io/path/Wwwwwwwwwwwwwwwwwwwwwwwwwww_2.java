/*
 * Builds a FileSystemLoopException for the given file string and returns it without throwing it.
 */
package kotlin.io.path;

import java.nio.file.FileSystemLoopException;

public final class Wwwwwwwwwwwwwwwwwwwwwwwwwww_2 {
    public static FileSystemLoopException Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww(String file) {
        return new FileSystemLoopException(file);
    }
}
