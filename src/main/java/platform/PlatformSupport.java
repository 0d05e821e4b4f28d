package platform;

import app.random.RandomSource;
import app.random.ThreadLocalRandomProvider;

/**
 * The platform's implementations of the library's services.
 */
public class PlatformSupport {

    public static final PlatformSupport implementations = new PlatformSupport();

    public RandomSource defaultRandom() {
        return new ThreadLocalRandomProvider();
    }
}
