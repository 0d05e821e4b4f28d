/*
 * Declares three untyped operations that take a default value, read from a DataSource and write a
 * value to a DataSink, each with a Completion.
 */
package app.io;

import app.async.Completion;
import app.fs.DataSink;
import app.fs.DataSource;

public interface StreamHandler {
    Object getDefaultValue();

    Object handle(DataSource source, Completion completion);

    Object process(Object value, DataSink sink, Completion completion);
}
