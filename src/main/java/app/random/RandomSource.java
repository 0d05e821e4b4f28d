/*
 * Holds one process-wide RandomSource, obtained once from the platform's defaultRandom when the
 * class initializes, and exposes it through getInstance. The nested serializable subclass, also
 * kept as companion, forwards nextInt and nextIntBounded to that shared instance at call time, so
 * callers of either object draw from the same generator.
 */
package app.random;

import platform.PlatformSupport;
import app.lang.ConstructorMarker;

import java.io.Serializable;

public abstract class RandomSource
{
    public static final SerializableRandomSource companion = new SerializableRandomSource(null);

    public static final RandomSource instance;

    public static final RandomSource getInstance() { return instance; }

    public abstract int nextInt();

    public abstract int nextIntBounded(int bound);

    // Delegates every call to the shared default instance
    public static final class SerializableRandomSource extends RandomSource implements Serializable
    {
        public SerializableRandomSource(ConstructorMarker marker)
        {
            this();
        }

        @Override
        public int nextInt() { return RandomSource.getInstance().nextInt(); }

        @Override
        public int nextIntBounded(int bound)
        {
            return RandomSource.getInstance()
                               .nextIntBounded(bound);
        }

        public SerializableRandomSource()
        {
        }
    }

    /**
     * Runs after companion is created, because static initializers run in textual order; companion
     * reads instance only when its methods are called.
     */
    static
    {
        instance = PlatformSupport.implementations.defaultRandom();
    }
}
