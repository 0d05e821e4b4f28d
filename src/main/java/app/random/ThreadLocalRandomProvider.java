package app.random;

import app.lang.ParameterChecks;

import java.util.Random;

public final class ThreadLocalRandomProvider extends RandomSupplier
{
    public final RandomThreadLocal holder = new RandomThreadLocal();

    /**
     * Returns whatever holder yields, checked for null and cast to Random.
     */
    @Override
    public Random getRandom()
    {
        Object obj = holder.get();
        ParameterChecks.checkNotNull(obj, "get(...)");
        return (Random) obj;
    }
}
