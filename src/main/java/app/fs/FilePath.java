package app.fs;

import java.nio.file.Paths;

/**
 * A file system path.
 */
public final class FilePath {

    public final String path;

    public FilePath(String path) {
        this.path = path;
    }

    /**
     * The same path without "." and with each "name/.." removed.
     */
    public FilePath normalized() {
        return new FilePath(Paths.get(path).normalize().toString());
    }

    @Override
    public String toString() {
        return path;
    }
}
