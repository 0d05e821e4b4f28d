/*
 * Checks several small library pieces in isolation. It covers the default random source and its
 * bound, how SettingsTable.merge copies slots, and the message of StreamResetException. It also
 * covers SneakyThrower rethrowing the very failure it gets, and PathUtils.resolveFile normalizing
 * paths and rejecting null.
 */
package app.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.fs.FilePath;
import app.io.PathUtils;
import app.protocol.SettingsTable;
import app.protocol.StreamErrorCode;
import app.protocol.StreamResetException;
import app.random.RandomSource;
import app.random.ThreadLocalRandomProvider;
import app.sneaky.SneakyThrower;
import failure.FailureException;

import org.junit.Test;

public class LibraryPiecesTest {

    @Test
    public void randomNumbersStayBelowTheBound() {
        // getInstance must yield the thread-local provider; it and companion are each drawn 100
        // times with bound 10, and every result must lie in 0 to 9.
        assertTrue(RandomSource.getInstance() instanceof ThreadLocalRandomProvider);
        for (int i = 0; i < 100; i++) {
            int a = RandomSource.getInstance().nextIntBounded(10);
            int b = RandomSource.companion.nextIntBounded(10);
            assertTrue(a >= 0 && a < 10 && b >= 0 && b < 10);
        }
    }

    @Test
    public void settingsMergeCopiesOnlySetSlots() {
        SettingsTable table = new SettingsTable().set(1, 5).set(4, 6);
        // After the merge, slot 1 keeps 5, slot 4 takes 7 from the other table and slot 7 gains 8;
        // the asserted size of 3 means slot 10's value adds nothing.
        table.merge(new SettingsTable().set(4, 7).set(7, 8).set(10, 9));
        assertEquals(5, table.getSlot1());
        assertEquals(7, table.getSlot4());
        assertEquals(8, table.getSlot7());
        assertEquals(3, table.size());
        assertFalse(table.isSet(5));
        assertEquals("stream was reset: CANCEL", new StreamResetException(StreamErrorCode.CANCEL).getMessage());
    }

    @Test
    public void sneakyThrowerRethrowsTheFailureItself() {
        FailureException failure = new FailureException("boom");
        try {
            // fail() throws if handle returns; assertSame then checks that the caught object is
            // the same instance, not a wrapper.
            new SneakyThrower().handle(failure, null);
            fail();
        } catch (Throwable thrown) {
            assertSame(failure, thrown);
        }
    }

    @Test
    public void resolveFileNormalizesThePath() {
        // "a/./b/../c" collapses to "a/c": the dot segment drops and the double dot cancels b.
        assertEquals("a/c", PathUtils.resolveFile(new FilePath("a/./b/../c")).file.getPath());
        try {
            PathUtils.resolveFile(null);
            fail();
        } catch (NullPointerException expected) {
            // The null-pointer message must name the path.
            assertTrue(expected.getMessage().contains("path"));
        }
    }
}
