package app.printer;

/**
 * Where a command buffer's bytes go.
 */
public interface PrinterOutput {
}
