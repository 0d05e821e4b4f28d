package callback;

/**
 * Where a result of a call goes.
 */
public interface ResultCallback {
}
