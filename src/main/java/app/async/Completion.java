package app.async;

/**
 * Resumes the caller when an asynchronous step is done.
 */
public interface Completion {
}
