package com.caldara.versos;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test starts from the app's own start, with the host prepared as AppHost says. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    @Before
    public void prepareHost() {
        AppHost.prepare();
    }

    @After
    public void finishHost() throws Exception {
        AppHost.finish();
    }
}
