package app.storage;

import java.io.File;

/**
 * A handle to the file at a path.
 */
public final class FileHandle {

    public final File file;

    public FileHandle(File file) {
        this.file = file;
    }
}
