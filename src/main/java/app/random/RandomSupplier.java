package app.random;

import java.util.Random;

/**
 * A RandomSource that draws from the Random that getRandom gives.
 */
public abstract class RandomSupplier extends RandomSource {

    public abstract Random getRandom();

    @Override
    public int nextInt() {
        return getRandom().nextInt();
    }

    @Override
    public int nextIntBounded(int bound) {
        return getRandom().nextInt(bound);
    }
}
