package app.protocol;

import app.lang.ParameterChecks;

import java.io.IOException;

/**
 * An IOException that carries the StreamErrorCode and builds its message from that code. The null
 * check runs after super because Java requires the super call to come first.
 */
public final class StreamResetException extends IOException {
    public final StreamErrorCode errorCode;

    public StreamResetException(StreamErrorCode errorCode) {
        super(ParameterChecks.concat("stream was reset: ", errorCode));
        ParameterChecks.checkNotNull(errorCode, "errorCode");
        this.errorCode = errorCode;
    }
}
