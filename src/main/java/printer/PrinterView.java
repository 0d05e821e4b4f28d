package printer;

/**
 * The screen that PrinterPresenter drives.
 */
public interface PrinterView {

    void showLoading();

    void hideLoading();

    /**
     * Called on the UI thread with the outcome of a connect.
     */
    void onConnectResult(boolean success);
}
