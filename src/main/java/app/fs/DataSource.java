package app.fs;

/**
 * Where a stream's data comes from.
 */
public interface DataSource {
}
