/*
 * Turns a FilePath into a FileHandle: it rejects null, normalizes the path and looks it up by its
 * string form.
 */
package app.io;

import app.fs.FilePath;
import app.lang.ParameterChecks;
import app.storage.FileHandle;
import app.storage.FileHandles;

public abstract class PathUtils {
    public static final FileHandle resolveFile(FilePath path) {
        ParameterChecks.checkNotNull(path, "path");
        return FileHandles.forPath(path.normalized().toString());
    }
}
