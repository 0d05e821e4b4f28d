/*
 * Wraps a path string, unchanged, in a FileHandle over a new File.
 */
package app.storage;

import java.io.File;

public abstract class FileHandles {

    public static FileHandle forPath(String path) {
        return new FileHandle(new File(path));
    }
}
