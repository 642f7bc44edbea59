package com.garrobex.mobilegrid;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's last-resort crash handler: Android's runtime always has one, which the app's own handler
 * hands on to; Robolectric's JVM has none until this sets one, before the app is created.
 */
public class HostCrashHandler implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        // A handler set earlier is kept. This one only prints the trace.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        }
    }
}
