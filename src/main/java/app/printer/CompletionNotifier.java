/*
 * Runnable that tells the SearchRunner's outer listener the search is complete; SearchRunner posts
 * it to the UI thread.
 */
package app.printer;

public class CompletionNotifier implements Runnable {
    public final SearchRunner searchRunner;

    public CompletionNotifier(SearchRunner searchRunner) {
        this.searchRunner = searchRunner;
    }

    @Override
    public void run() {
        this.searchRunner.listener.onSearchCompleted();
    }
}
