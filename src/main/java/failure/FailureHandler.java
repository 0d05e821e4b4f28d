/*
 * Lets a handler turn a FailureException into a result, given the caller's ResultCallback.
 */
package failure;

import callback.ResultCallback;

public interface FailureHandler {
    Object handle(FailureException failure, ResultCallback context);
}
