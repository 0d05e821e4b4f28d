/*
 * Starts MainActivity under Robolectric once PrinterContentProvider exists. It checks that the
 * activity doesn't finish and that PrinterContentProvider.context is set.
 */
package com.fenrivio.clothes;

import static org.junit.Assert.assertFalse;

import com.prideza.sdk2.PrinterContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherActivityStartsWithTheSdkContext() {
        // The system creates the manifest's provider at start; Robolectric does it on request.
        Robolectric.setupContentProvider(PrinterContentProvider.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        org.junit.Assert.assertNotNull(PrinterContentProvider.context);
    }
}
