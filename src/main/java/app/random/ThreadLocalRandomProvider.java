/*
 * Supplies a java.util.Random taken from a per-provider RandomThreadLocal holder, passing it
 * through ParameterChecks.checkNotNull before returning it.
 */
package app.random;

import app.lang.ParameterChecks;

import java.util.Random;

public final class ThreadLocalRandomProvider extends RandomSupplier
{
    public final RandomThreadLocal holder = new RandomThreadLocal();

    /**
     * Returns whatever holder yields, checked for null.
     */
    @Override
    public Random getRandom()
    {
        Random random = holder.get();
        ParameterChecks.checkNotNull(random, "get(...)");
        return random;
    }
}
