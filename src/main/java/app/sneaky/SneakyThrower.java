/*
 * FailureHandler that never returns. It rethrows the given FailureException to the caller of
 * handle, whatever the exception's declared type.
 */
package app.sneaky;

import callback.ResultCallback;
import failure.FailureException;
import failure.FailureHandler;

public final class SneakyThrower implements FailureHandler {

    @Override
    public Object handle(FailureException failure, ResultCallback context) {
        // sneakyThrow always throws, so this outer throw never runs; it only lets handle end
        // without a return statement.
        throw sneakyThrow(failure);
    }

    // rethrows the throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
