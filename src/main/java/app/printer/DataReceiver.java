package app.printer;

/**
 * Receives what a printer sends back over its connection.
 */
public interface DataReceiver<T> {
    void onReceive(T data);
}
