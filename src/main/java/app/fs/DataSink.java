package app.fs;

/**
 * Where a stream's data goes.
 */
public interface DataSink {
}
