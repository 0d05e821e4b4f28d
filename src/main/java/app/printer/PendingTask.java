package app.printer;

/**
 * A task that waits for the printer's answer; PrinterManager has none pending.
 */
public interface PendingTask {
}
