/*
 * Gives each thread its own Random, created on that thread's first get.
 */
package app.random;

import java.util.Random;

/**
 * One Random a thread.
 */
public final class RandomThreadLocal extends ThreadLocal<Random> {

    @Override
    protected Random initialValue() {
        return new Random();
    }
}
