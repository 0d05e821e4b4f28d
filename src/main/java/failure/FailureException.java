package failure;

/**
 * A failure that a FailureHandler deals with.
 */
public class FailureException extends Exception {

    public FailureException(String message) {
        super(message);
    }
}
