package com.obvanex.appcloud;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start command: runs RunApp (AppMain under Robolectric, the stand-in server beside it) through JUnitCore. */
public class Launcher {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // JUnitCore.run prints nothing itself, so failure traces are printed here.
        Result result = new JUnitCore().run(RunApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric's main thread is not a daemon: without exit, exec:java never returns
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
