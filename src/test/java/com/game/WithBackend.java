package com.game;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Tests of the program under Robolectric, the Lua side played by ShadowGameHelper, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGameHelper.class)
public abstract class WithBackend {
    /**
     * The same server as Start.server, so all classes share one backend and its URLs.
     */
    protected static standin.BackendServer server;

    @BeforeClass
    public static void backend() throws Exception {
        Start.startBackend();
        server = Start.server;
    }
}
