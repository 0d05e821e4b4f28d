package app.lang;

/**
 * Marks the synthetic constructors that take it; never instantiated.
 */
public final class ConstructorMarker {

    private ConstructorMarker() {
    }
}
