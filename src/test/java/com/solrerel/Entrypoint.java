package com.solrerel;

/** Runs the mod's client entrypoint once in the test JVM, as the loader does when the game starts. */
public final class Entrypoint {

    private static boolean started;

    private Entrypoint() {}

    public static synchronized void runOnce() {
        if (started) return;
        started = true;
        new Solrerel().onInitializeClient();
    }
}
