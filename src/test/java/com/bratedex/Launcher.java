/*
 * Launches the app from its launcher entry and waits for it to settle. It then taps each view id
 * listed in the tap system property, settling after every tap, and saves the final screen.
 */
package com.bratedex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): launches the app from its launcher activity against the stand-in
 * server and writes what the screen shows to target/start/screen.png and screen.txt. With
 * -Dtap=id1,id2 it taps those views in turn first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        AppRun run = AppRun.launch(null).settle();
        // Splitting an empty property gives one empty string, which the isEmpty check skips, so
        // without -Dtap only the launch screen is saved.
        for (String id : System.getProperty("tap", "").split(",")) {
            if (!id.isEmpty()) {
                run.tap(id).settle();
            }
        }
        run.save(new File("target/start/screen.png"));
    }
}
