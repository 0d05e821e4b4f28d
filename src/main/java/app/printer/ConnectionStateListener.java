package app.printer;

/**
 * Callback for receiving connection state changes
 */
public interface ConnectionStateListener {
    /**
     * Called when the printer connection fails
     */
    void onConnectFailed();

    /**
     * Called when the printer connection is successful
     */
    void onConnected();

    /**
     * Called when the printer connection is closed.
     */
    void onDisconnected();
}
